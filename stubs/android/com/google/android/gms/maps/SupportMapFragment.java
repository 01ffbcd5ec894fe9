// Stand-in for the Google Maps SupportMapFragment (android.support): no map rendering and no
// Play services here. Its view is a TextView where the GoogleMap stand-in writes its markers and
// camera target; getMapAsync() hands that GoogleMap over, posted to the main thread, once the
// view exists. getMap() gives it to tests.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending) {
            deliver(callback);
        }
        pending.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pending.add(callback);
        } else {
            deliver(callback);
        }
    }

    /** For tests: the map shown by this fragment, or null before its view exists. */
    public GoogleMap getMap() {
        return map;
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap ready = map;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(ready);
            }
        });
    }
}
