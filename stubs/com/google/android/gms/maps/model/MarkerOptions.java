// Stand-in for Google Play services' maps MarkerOptions (com.google.android.gms:play-services-maps):
// a marker MapsActivity asks the map to draw.
package com.google.android.gms.maps.model;

/**
 * Position and icon of a marker.
 */
public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    @Override
    public String toString() {
        return "MarkerOptions{position=" + position + ", icon=" + icon + "}";
    }
}
