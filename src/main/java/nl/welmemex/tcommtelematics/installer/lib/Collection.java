package nl.welmemex.tcommtelematics.installer.lib;

import java.util.List;

/**
 * A fetch result that holds a list of items.
 */
public interface Collection {
    List<?> getCollection();
}
