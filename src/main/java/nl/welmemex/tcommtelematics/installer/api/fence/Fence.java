/*
 * Holds one geofence as a string id and a name, and plugs into the fetch layer through an
 * identifier that the layer can set and read. Fences are ordered by the numeric value of their id.
 */
package nl.welmemex.tcommtelematics.installer.api.fence;

import android.support.annotation.NonNull;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

/**
 * Fence model with id and name.
 */

public class Fence implements FetchResult, Comparable<Fence> {
    public static final String EMPTY = "empty_fence";

    /**
     * Fence id.
     */
    public String id;

    /**
     * Fence name.
     */
    public String name;

    /**
     * Stays null until setIdentifier is called, because neither constructor sets it, so isEmpty is
     * false for a fresh fence.
     */
    private String identifier = null;


    /**
     * Fence constructor.
     *
     * @param id Fence id.
     */
    public Fence(String id) {
        this.id = id;
    }


    /**
     * Fence constructor.
     *
     * @param id   Fence id.
     * @param name Fence name.
     */
    public Fence(String id, String name) {
        this.id = id;
        this.name = name;
    }


    @Override
    public String getIdentifier() {
        return identifier;
    }


    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }


    @Override
    public int compareTo(@NonNull Fence another) {
        // Both ids are parsed as integers, so "9" sorts before "10", where string order would put
        // "10" first. A null or non-numeric id makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(this.id).compareTo(Integer.valueOf(another.id));
    }


    @Override
    public String toString() {
        return "Fence{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", identifier='" + identifier + '\'' +
                '}';
    }


    public boolean isEmpty() {
        return identifier != null && identifier.equals(EMPTY);
    }
}
