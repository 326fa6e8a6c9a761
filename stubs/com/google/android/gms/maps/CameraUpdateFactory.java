// Stand-in for Google Play services' maps CameraUpdateFactory (com.google.android.gms:play-services-maps),
// as MapsActivity calls it to fit a track.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
