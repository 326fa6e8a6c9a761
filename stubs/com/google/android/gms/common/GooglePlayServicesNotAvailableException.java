// Stand-in for Google Play services' GooglePlayServicesNotAvailableException
// (com.google.android.gms:play-services-basement), declared by AdvertisingIdClient.getAdvertisingIdInfo.
package com.google.android.gms.common;

/**
 * Thrown when the Play services host is missing; the stand-in host never is.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
