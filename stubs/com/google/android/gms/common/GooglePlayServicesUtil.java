// Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms:play-services-base),
// called by smartlocation's LocationGooglePlayServicesWithFallbackProvider to pick its provider.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Older static form of the availability check.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
