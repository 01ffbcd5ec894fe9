/*
 * Represents one column of a journey report, a server key plus a display name, and orders columns
 * by a fixed table of key positions. compareTo looks both keys up case-insensitively in that
 * table, which the first getSortList call builds and every instance then shares. Listed keys come
 * first by position and unlisted ones after. The id is kept apart from key and name: the id
 * constructor or setIdentifier sets it, and isEmpty reports whether it equals EMPTY.
 */
package nl.welmemex.tcommtelematics.installer.api.journey;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

public class JourneyColumn implements FetchResult, Comparable<JourneyColumn> {
    @SuppressWarnings("WeakerAccess")
    public static final String EMPTY = "empty_column";

    /**
     * Shared by all columns; null until getSortList builds it.
     */
    private static ArrayList<JourneySort> journeySorts;

    /**
     * Stays null for columns built from key and name unless setIdentifier is called, so those
     * columns never count as empty.
     */
    private String id = null;
    public String key;
    public String name;

    /**
     * Leaves key null; such a column matches no sort entry and sorts among the unlisted ones.
     */
    public JourneyColumn(String id) {
        this.id = id;
    }

    public JourneyColumn(String key, String name) {
        this.key  = key;
        this.name = name;
    }

    @Override
    public String getIdentifier() {
        return id;
    }

    @Override
    public void setIdentifier(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "JourneyColumn{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public boolean isEmpty() {
        return id != null && id.equals(EMPTY);
    }

    /**
     * Columns whose key is in the sort list come first, ordered by position; unlisted keys sort
     * after them. When neither key is listed this returns 0.
     */
    @Override
    public int compareTo(@NonNull JourneyColumn o) {
        // Example: "Date" against "temp_1" finds positions 1 and 8 and returns a negative value;
        // "speed" against an unlisted "battery" returns -1.
        JourneySort s1 = getJourneySort(key);
        JourneySort s2 = getJourneySort(o.key);
        if (s1 != null && s2 != null) {
            return s1.position.compareTo(s2.position);
        } else if (s1 != null) {
            return -1;
        } else {
            return s2 != null ? 1 : 0;
        }
    }

    /**
     * Linear scan that returns the first entry whose key matches ignoring case; a null key never
     * matches, since equalsIgnoreCase(null) is false.
     */
    private static JourneySort getJourneySort(String key) {
        for (JourneySort sort : getSortList()) {
            if (sort.key.equalsIgnoreCase(key)) {
                return sort;
            }
        }
        return null;
    }

    /**
     * Returns the same mutable list on every call, so an entry a caller adds or removes changes
     * the order of all later comparisons.
     */
    public static ArrayList<JourneySort> getSortList() {
        if (journeySorts == null) {
            journeySorts = new ArrayList<>();
            journeySorts.add(new JourneySort("date", 1));
            journeySorts.add(new JourneySort("time", 2));
            journeySorts.add(new JourneySort("truck_id", 3));
            journeySorts.add(new JourneySort("location", 4));
            journeySorts.add(new JourneySort("fence", 5));
            journeySorts.add(new JourneySort("koelmachine aan/uit status", 6));
            journeySorts.add(new JourneySort("setpoint_1", 7));
            journeySorts.add(new JourneySort("temp_1", 8));
            journeySorts.add(new JourneySort("temp_2", 9));
            journeySorts.add(new JourneySort("defrost_1", 10));
            journeySorts.add(new JourneySort("setpoint_2", 11));
            journeySorts.add(new JourneySort("temp_3", 12));
            journeySorts.add(new JourneySort("temp_4", 13));
            journeySorts.add(new JourneySort("defrost_2", 14));
            journeySorts.add(new JourneySort("setpoint_3", 15));
            journeySorts.add(new JourneySort("temp_5", 16));
            journeySorts.add(new JourneySort("temp_6", 17));
            journeySorts.add(new JourneySort("defrost_3", 18));
            journeySorts.add(new JourneySort("door_1", 19));
            journeySorts.add(new JourneySort("door_2", 20));
            journeySorts.add(new JourneySort("speed", 21));
            journeySorts.add(new JourneySort("hanger_id", 22));
            journeySorts.add(new JourneySort("temp_h1", 23));
            journeySorts.add(new JourneySort("temp_h2", 24));
            journeySorts.add(new JourneySort("temp_h3", 25));
            journeySorts.add(new JourneySort("doorh", 26));
        }
        return journeySorts;
    }
}
