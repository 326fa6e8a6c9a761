// Stand-in for Google Play services' maps LatLng (com.google.android.gms:play-services-maps): a
// point in degrees. Made by MapsActivity, the SDK's ParkingCluster and android-maps-utils' PolyUtil.decode.
package com.google.android.gms.maps.model;

/**
 * Latitude and longitude in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Not clamped or wrapped, unlike Google's.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
