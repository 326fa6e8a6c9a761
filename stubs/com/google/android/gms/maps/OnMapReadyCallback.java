// Stand-in for Google Play services' maps OnMapReadyCallback (com.google.android.gms:play-services-maps),
// implemented by MapsActivity.
package com.google.android.gms.maps;

/**
 * Called with the map once it can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
