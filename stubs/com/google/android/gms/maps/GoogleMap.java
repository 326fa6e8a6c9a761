// Stand-in for Google Play services' GoogleMap (com.google.android.gms:play-services-maps). The
// map host is not on these machines: this map draws nothing, but keeps the lines, markers and
// camera it is given and logs each (tag "GoogleMap"), so what a screen asked to show can be seen.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment.
 */
public final class GoogleMap {

    private static final String TAG = "GoogleMap";

    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap() {
    }

    /**
     * Returns nothing, where Play services returns the Polyline it drew.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        Log.d(TAG, "addPolyline " + options);
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        Log.d(TAG, "addMarker " + options);
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
        Log.d(TAG, "animateCamera " + update);
    }
}
