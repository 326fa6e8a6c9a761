// Stand-in for Google Play services' maps PolylineOptions (com.google.android.gms:play-services-maps):
// a line MapsActivity asks the map to draw.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Points, width and colour of a line.
 */
public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private float width = 10;
    private int color = 0xff000000;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    @Override
    public String toString() {
        return "PolylineOptions{points=" + points + ", width=" + width + ", color=#" + Integer.toHexString(color) + "}";
    }
}
