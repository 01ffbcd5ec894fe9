/*
 * Adds no members of its own, giving FetchContext's three callbacks a second type name.
 */
package nl.welmemex.tcommtelematics.installer.lib.fetch;

public interface FetchActivity extends FetchContext {

}
