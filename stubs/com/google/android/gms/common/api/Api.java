// Stand-in for Google Play services' Api (com.google.android.gms:play-services-base): names a
// service of the host that a GoogleApiClient is built for (LocationServices.API, ActivityRecognition.API).
package com.google.android.gms.common.api;

/**
 * A service of the Play services host.
 */
public final class Api {
}
