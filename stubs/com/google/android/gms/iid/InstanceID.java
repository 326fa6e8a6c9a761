// Stand-in for Google Play services' InstanceID (com.google.android.gms:play-services-gcm), for
// the app's GCM token request. Tokens come only from Google's servers, which cannot be reached
// from here: every request fails as it does offline.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * The instance id of the app, which asks for push tokens.
 */
public class InstanceID {

    private static InstanceID instance;

    private InstanceID() {
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
