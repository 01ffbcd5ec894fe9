/*
 * Adds no members of its own, giving FetchContext's three callbacks another type name.
 */
package nl.welmemex.tcommtelematics.installer.lib.fetch;

public interface FetchFragment extends FetchContext {

}
