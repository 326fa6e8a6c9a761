// Stand-in for Google Play services' maps BitmapDescriptorFactory (com.google.android.gms:play-services-maps),
// as MapsActivity calls it for its marker icons.
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
