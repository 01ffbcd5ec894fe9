/*
 * Callback target for a fetch, with one success path and two error paths: a general error and an
 * expired session.
 */
package nl.welmemex.tcommtelematics.installer.lib.fetch;

public interface FetchContext {

	void onSuccess(FetchResult result);

	void onError(FetchError error);

	void onSessionExpired(FetchError error);

}
