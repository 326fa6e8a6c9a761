// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms:play-services-base).
// The host program is not on these machines; this stand-in plays it, so it is always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Tells whether the Play services host can be used; the stand-in host always can.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; the real check reports missing or outdated Play services.
        return ConnectionResult.SUCCESS;
    }

    /**
     * Nothing can be installed or updated for the stand-in host, so no error is one the user can
     * resolve.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * A plain dialog naming the error; requestCode is unused, as no resolution screen exists.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
