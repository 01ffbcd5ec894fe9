// Stand-in for the Google Maps GoogleMap: no map rendering and no Play services here. It keeps
// its markers and camera target (getMarkers(), getCameraTarget(), getCameraZoom()) and shows
// them as plain text in the fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
    private final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        show();
    }

    /** For tests: the markers added, in order. */
    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** For tests: where the last moveCamera went, or null. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** For tests: the zoom of the last moveCamera. */
    public float getCameraZoom() {
        return cameraZoom;
    }

    private void show() {
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append(String.format(Locale.US, "Marker: %.6f, %.6f\n",
                    marker.getPosition().latitude, marker.getPosition().longitude));
        }
        if (cameraTarget != null) {
            text.append(String.format(Locale.US, "Camera: %.6f, %.6f zoom %.1f",
                    cameraTarget.latitude, cameraTarget.longitude, cameraZoom));
        }
        view.setText(text);
    }
}
