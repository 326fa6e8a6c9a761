package mobi.valterex.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

import mobi.valterex.sdk.common.DebugLog;
import mobi.valterex.sdk.detection.services.ValterexService;

/**
 * Registers or removes Activity Recognition updates, which are delivered
 * to {@link ValterexService}.
 */

public class ActivityRecognitionClient implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private Context context;
    private GoogleApiClient client;
    private PendingIntent pendingIntent;
    private boolean requestingUpdates ;

    /**
     * Instantiates a new ActivityRecognitionClient.
     */
    public ActivityRecognitionClient(Context context, boolean requestingUpdates) {
        this.context = context;
        this.requestingUpdates = requestingUpdates;
    }

    public void start() {

        getClient().connect();

    }

    /**
     * Called from onConnected, so the client is connected here; the request is issued and the
     * client is then disconnected straight away.
     */
    private void requestUpdates() {
        // Default of 3000 ms applies when recognition is disabled in settings or reading the
        // setting throws.
        long delay = 3000L;

        try {
            if (SettingsStore.getInstance(context).isActivityRecognitionEnabled()) {
                // Settings hold seconds; e.g. 30 becomes 30000 ms.
                delay = SettingsStore.getInstance(context).getActivityRecognitionIntervalSeconds() * 1000L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("Activity Recog. started with " + delay + " milli secs delay.");
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(client, delay, getPendingIntent());
        
        if (getClient().isConnected()) {
            getClient().disconnect();
        }

    }

    /**
     * Removal needs the same PendingIntent that was registered, which getPendingIntent keeps in a
     * field.
     */
    private void removeUpdates() {
        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(client, getPendingIntent());
        if (getClient().isConnected()) {
            getClient().disconnect();
        }
    }

    /**
     * Gets a PendingIntent to be sent for each activity detection.
     */
    protected PendingIntent getPendingIntent() {

        if (pendingIntent == null) {
            // Created once and then reused.
            Intent intent = new Intent(context, ValterexService.class);
            intent.setAction("mobi.valterex.sdk.ACTION_ACTIVITY_RECOGNITION");
            // Request code 104 and the action string identify this PendingIntent;
            // FLAG_UPDATE_CURRENT reuses a matching one instead of creating a second.
            pendingIntent = PendingIntent.getService(context, 
                    104, intent, 
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    protected synchronized GoogleApiClient getClient() {
        if (client == null) {
            // Create a new GoogleApiClient instance.
            client = new GoogleApiClient.Builder(context)
                        .addApi(ActivityRecognition.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
        }
        return client;
    }

    /*
     * Called by Location Services once the client is connected.
     *
     * Continue by requesting or removing activity updates.
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        // Request or remove activity recognition updates
        if (requestingUpdates) {

            this.requestUpdates();

        } else {

            this.removeUpdates();
        }
    }

    /*
     * Called by Location Services if the connection to the client is suspended.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /*
     * Called by Location Services if the attempt to connect fails.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // A failed connection is reported to the trip controller, pending locations are flushed,
        // and the settings store records the failure.
        TripController.getInstance().onConnectionError(context, connectionResult.getErrorCode());

        TrackerController.flushLocations(context);

        SettingsStore.getInstance(context).onActivityRecognitionFailed();
    }


}
