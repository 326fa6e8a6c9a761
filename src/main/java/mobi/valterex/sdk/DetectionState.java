/*
 * Base class for the states of the parking state machine. Each state overrides the hooks for
 * detected activities, transitions, entry and location fixes, and the defaults here do nothing.
 * Subclasses share three helpers: requestLocation either stops or asks for location updates,
 * onLocation ends detection once a fix is accurate enough, and resumeDetection moves the machine
 * toward a vacated state and then restores the last location from the parking history.
 */
package mobi.valterex.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.location.DetectedActivity;

import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.DebugLog;
import mobi.valterex.sdk.common.DeviceUtils;
import mobi.valterex.sdk.common.ParkingHistory;
import mobi.valterex.sdk.detection.services.DetectionService;
import mobi.valterex.sdk.detection.services.ValterexLocationManager;

abstract class DetectionState {

    /**
     * Subclasses treat an activity as confident only when its confidence is strictly above this
     * value, so 60 passes and 59 does not.
     */
    public static final int MIN_CONFIDENCE = 59;

    public void onActivityDetected(ParkingStateMachine stateMachine, Context context, DetectedActivity activity) {
    }

    public void onTransition(ParkingStateMachine stateMachine, Context context) {

    }

    public void requestLocation(Context context, String purpose) {
        // The searching flag is cleared before either branch runs. A null purpose would throw on
        // the equals call below.
        AppState.getInstance().setSearching(false);

        DebugLog.log("Get Location " + purpose + " isSearchOn " + TrackerController.isDetecting(context));
        // An ENDING_POINT request made while detection is running asks for no new fix. The vehicle
        // state records whether the location manager was still active, and only then are updates
        // stopped. Every other purpose asks for a fresh fix.
        if (TrackerController.isDetecting(context) && purpose.equals("ENDING_POINT")) {
            AppState.getInstance().setVehicleState(ValterexLocationManager.isActive());
            ValterexLocationManager.stopLocationUpdates(context);
        } else {

            ValterexLocationManager.requestLocation(context, purpose);
        }
    }

    public void onEnter(Context context) {

    }

    /**
     * @return the name of the state
     */
    public String getName() {
        // Returns null here; each subclass returns its own name, such as "IDLE".
        return null;
    }

    public void onLocation(Context context, DetectionService service, Location location, Handler handler, String purpose)
    {
        // Location accuracy is in meters. A fix of 12.0 with purpose STARTING_POINT stops
        // detection, but the same fix with SEARCH keeps it running. Pending handler messages are
        // removed first so that no queued callbacks run after the stop.
        if (location.getAccuracy() < 15.0F && !purpose.equals("SEARCH")) {

            handler.removeCallbacksAndMessages(null);
            service.stopDetection();

        }
    }

    protected void resumeDetection(Context context) {

        SettingsStore settings = SettingsStore.getInstance(context);
        AppState appState = AppState.getInstance();

        boolean transPortModePredictionEnabled = SettingsStore.getInstance(context).getBoolean("server_transport_mode_prediction_enabled", false);
        if (settings.isActivityRecognitionEnabled()) {
            // Applies only while activity recognition is enabled. If prediction is not both
            // enabled and supported, the state goes straight to vacated-confirmed; otherwise a
            // VACATED prediction is sent instead.
            if(!(transPortModePredictionEnabled  && DeviceUtils.isTransportModeSupported(context)))
                ParkingStateMachine.getInstance().changeState(context, ParkingStateMachine.STATE_VACATED_CONFIRMED, true);
            else
            {
                TrackerController.sendTransportPrediction(context, TrackerStates.TrackerState.VACATED);
            }
        }

        Location nearestParking = ParkingHistory.getNearestParkingLocation(context);

        // Runs whatever the settings are, so the nearest parking location always replaces the last
        // location.
        appState.setLastLocation(nearestParking);
    }
}
