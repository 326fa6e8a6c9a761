// Stand-in for Google Play services' GooglePlayServicesRepairableException
// (com.google.android.gms:play-services-basement), declared by AdvertisingIdClient.getAdvertisingIdInfo.
package com.google.android.gms.common;

/**
 * Thrown when the Play services host needs an update the user can make; the stand-in host never
 * does.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
