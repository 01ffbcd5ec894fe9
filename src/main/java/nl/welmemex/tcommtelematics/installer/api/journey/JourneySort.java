/*
 * Pairs a column key with its position in the column order; lower positions sort first in
 * JourneyColumn.
 */
package nl.welmemex.tcommtelematics.installer.api.journey;

public class JourneySort {
    public String key;
    public Integer position;

    public JourneySort(String key, Integer position) {
        this.key = key;
        this.position = position;
    }
}
