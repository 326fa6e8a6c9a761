// Stand-in for Google Play services' maps BitmapDescriptor (com.google.android.gms:play-services-maps):
// the image a marker is drawn with, made by BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

/**
 * A marker image, named by its drawable resource.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resource=0x" + Integer.toHexString(resourceId) + "}";
    }
}
