// Stand-in for Google Play services' location LocationListener (com.google.android.gms:play-services-location):
// receives the locations that FusedLocationApi requests.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives location updates from the fused location API.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
