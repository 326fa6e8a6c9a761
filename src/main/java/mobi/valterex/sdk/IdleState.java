/*
 * Idle state of the parking state machine. It waits for an in-vehicle activity. That activity
 * starts a trip, resets the app state, rebuilds the clusters and then picks a vacated state from
 * the recognition and prediction settings. With recognition disabled, other activities arriving
 * more than two minutes after the last activity shut down location and activity tracking. On entry
 * it calls resumeDetection, and each location fix is stored as the last location before the base
 * accuracy check.
 */
package mobi.valterex.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.Queue;

import mobi.valterex.sdk.app.test.TestAppLog;
import mobi.valterex.sdk.common.AlarmScheduler;
import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.DebugLog;
import mobi.valterex.sdk.common.DeviceUtils;
import mobi.valterex.sdk.common.ParkingHistory;
import mobi.valterex.sdk.common.ParkingRecord;
import mobi.valterex.sdk.detection.services.DetectionService;
import mobi.valterex.sdk.detection.services.ValterexLocationManager;

public class IdleState extends DetectionState {

    @Override
    public String getName() {
        return "IDLE";
    }

    @Override
    public void onActivityDetected(ParkingStateMachine stateMachine, Context context, DetectedActivity activity) {

        AppState appState = AppState.getInstance();
        SettingsStore settings = SettingsStore.getInstance(context);

        boolean transPortModePredictionEnabled = SettingsStore.getInstance(context).getBoolean("server_transport_mode_prediction_enabled", false);
        if (activity.getType() == DetectedActivity.IN_VEHICLE) {

            // State passed to the state machine: 1 unless neither recognition nor prediction applies, then 2
            int nextState = ParkingStateMachine.STATE_VACATED_UNCONFIRMED;
            TripController.getInstance().startTrip();
            appState.reset();
            // Runs after reset, so this vehicle flag is the value left in place.
            appState.setVehicleState(true);

            if (settings.isUsageTrackingEnabled())
                AlarmScheduler.startDeviceUsageCheck(context);

            // Update the clusters, so that we have the most recent home / work clusters set correctly.
            updateClusters(context);

            // With recognition enabled, a STARTING_POINT fix is requested, the vacated time is
            // stamped and the state stays unconfirmed. With prediction enabled and supported, a
            // VACATED prediction is sent and the state also stays unconfirmed. Otherwise the state
            // is confirmed at once.
            if (settings.isActivityRecognitionEnabled()) {

                TestAppLog.sendLog("VACATED_DETECTED_BY_ACTIVITY_RECOGNITION.", TestAppLog.LOGGING_ACTIVITY_RECOGNITION);

                requestLocation(context, "STARTING_POINT");
                appState.setVacatedTime(System.currentTimeMillis());

            }else if (transPortModePredictionEnabled && DeviceUtils.isTransportModeSupported(context))
                TrackerController.sendTransportPrediction(context, TrackerStates.TrackerState.VACATED);
            else
                nextState = ParkingStateMachine.STATE_VACATED_CONFIRMED;

            stateMachine.changeState(context, nextState, true);
        }
        else if (System.currentTimeMillis() - appState.getLastActivityTime() > 120000L
                && !settings.isActivityRecognitionEnabled()) {
            // If the last activity was 150000 ms ago with recognition disabled, then 150000 >
            // 120000 and location updates and recognition stop; at 100000 ms nothing happens. With
            // recognition enabled this branch never runs.
            ValterexLocationManager.stopLocationUpdates(context);
            TrackerController.stopActivityRecognition(context, "Activity Could not be Identified");
        }
    }

    @Override
    public void onLocation(Context context, DetectionService service, Location location, Handler handler, String purpose) {
        try {
            // Stored before the base check, so a fix that ends detection is still kept as the last
            // location. Exceptions are logged and not rethrown.
            AppState.getInstance().setLastLocation(location);
            super.onLocation(context, service,location,handler, purpose);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Clusters the parking history records and stores the result in AppState. LocationClusterer
     * drops clusters with fewer than three records.
     */
    private void updateClusters(Context context) {
        // Clusters are rebuilt only when a Valterex instance exists.
        if (Valterex.getInstance(context) != null) {
            Queue<ParkingRecord> sortedLocations = ParkingHistory.getInstance(context).getRecords();
            ArrayList<ParkingCluster> clusters = LocationClusterer.cluster(sortedLocations);
            AppState.getInstance().setClusters(clusters);
        }
    }



    @Override
    public void onEnter(Context context) {

        // Entering idle reuses the shared resume logic from DetectionState.
        resumeDetection(context);

    }
}
