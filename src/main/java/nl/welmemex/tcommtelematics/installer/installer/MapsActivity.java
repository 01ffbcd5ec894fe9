package nl.welmemex.tcommtelematics.installer.installer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import nl.welmemex.tcommtelematics.installer.R;

/**
 * Map Activity with exact location marker
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    public static final String EXTRA_LAT_LONG = "ex_lat_long";

    GoogleMap mMap;

    private LatLng mCoordinates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Saved state takes precedence over the launching intent's extras.
        Bundle extras = savedInstanceState;

        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        }

        if (extras == null) {
            // An empty bundle makes the getParcelable below return null instead of throwing on a
            // null bundle.
            extras = new Bundle();
        }

        mCoordinates = extras.getParcelable(EXTRA_LAT_LONG);

        if (mCoordinates == null) {
            // finish() does not return from onCreate, so the map is still requested with null
            // coordinates. onMapReady then catches the failure.
            finish();
        }


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called asynchronously once the map is available.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_LAT_LONG, mCoordinates);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * A marker is placed at the given coordinates and the camera is moved there.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Any failure here, including null coordinates, closes the activity.
        try {
            mMap = googleMap;
            mMap.addMarker(new MarkerOptions().position(mCoordinates));
            // The camera is centred on the marker at zoom level 12.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCoordinates, 12));
        } catch (Exception e) {
            finish();
        }


    }
}
