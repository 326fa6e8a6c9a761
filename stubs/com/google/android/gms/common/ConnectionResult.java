// Stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-base):
// the outcome of connecting to the Play services host. Members called by the app, the SDK and
// smartlocation only.
package com.google.android.gms.common;

/**
 * Result of a connection attempt; SUCCESS when the host is reachable.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
