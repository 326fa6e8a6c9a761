// Stand-in for Google Play services' maps CameraUpdate (com.google.android.gms:play-services-maps):
// a camera move, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Moves the camera to show a box with padding around it, in pixels.
 */
public final class CameraUpdate {

    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    @Override
    public String toString() {
        return "CameraUpdate{bounds=" + bounds + ", padding=" + padding + "}";
    }
}
