// Stand-in for Google Play services' ResultCallback (com.google.android.gms:play-services-base),
// implemented by smartlocation's LocationGooglePlayServicesProvider.
package com.google.android.gms.common.api;

/**
 * Receives the result of a PendingResult.
 */
public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
