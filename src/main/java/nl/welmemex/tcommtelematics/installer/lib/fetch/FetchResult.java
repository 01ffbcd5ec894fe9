/*
 * Value handed to onSuccess; its only members get and set an identifier string.
 */
package nl.welmemex.tcommtelematics.installer.lib.fetch;

public interface FetchResult {

	void setIdentifier(String id);
	String getIdentifier();

}
