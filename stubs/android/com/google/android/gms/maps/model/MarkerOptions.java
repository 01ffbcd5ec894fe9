// Stand-in for the Google Maps model MarkerOptions: only the marker's position. No Play
// services here.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    /** A marker needs a position: null is refused, as MapsActivity.onMapReady expects. */
    public MarkerOptions position(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        this.position = latLng;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
