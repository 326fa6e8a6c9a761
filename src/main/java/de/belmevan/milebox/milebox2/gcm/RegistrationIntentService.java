package de.belmevan.milebox.milebox2.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

import java.io.IOException;

/**
 * Asks Play services for the push token and keeps it under "gsm_token", where
 * UserManager.sendRegistrationToBackend reads it; then broadcasts REGISTRATION_COMPLETE locally.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.d(TAG, "GCM Registration Token: " + token);
            MGPrefsCacheManager.getInstance().putInCashe("gsm_token", token);
        } catch (IOException e) {
            // Offline or no Play services: the token kept from an earlier run, if any, stays.
            Log.d(TAG, "Failed to complete token refresh", e);
            // Only the failure path writes this flag; a successful run leaves it as it was.
            MGPrefsCacheManager.getInstance().putInCashe(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false);
        }
        // Sent after success and failure alike, so receivers must not assume a fresh token exists.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
