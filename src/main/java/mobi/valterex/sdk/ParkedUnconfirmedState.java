/*
 * Tentative parked state, which waits to confirm or cancel parking. An in-vehicle activity cancels
 * the pending confirmation, can request a SEARCH fix, and returns to vacated-confirmed. An on-foot
 * activity marks the user on foot if the confidence is high enough; if no tentative parking has
 * started yet, it cancels the suspected-parking and usage alarms and schedules a confirmation. A
 * location fix can also schedule the confirmation when the user was recently on foot with high
 * confidence and the stored location is accurate.
 */
package mobi.valterex.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.location.DetectedActivity;

import mobi.valterex.sdk.app.test.TestAppLog;
import mobi.valterex.sdk.common.AlarmScheduler;
import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.DebugLog;
import mobi.valterex.sdk.detection.services.DetectionService;
import mobi.valterex.sdk.detection.services.ValterexLocationManager;

public class ParkedUnconfirmedState extends DetectionState {

    @Override
    public String getName() {
        return "PARKED_UNCONFIRMED";
    }

    @Override
    public void onActivityDetected(ParkingStateMachine stateMachine, Context context, DetectedActivity activity) {
        AppState appState = AppState.getInstance();

        if (activity.getType() == DetectedActivity.IN_VEHICLE) {

            SettingsStore settings = SettingsStore.getInstance(context);
            if (settings.isUsageTrackingEnabled())
                AlarmScheduler.startDeviceUsageCheck(context);
            // Cancelled so that a confirmation scheduled earlier on foot does not fire after the
            // vehicle moves again.
            AlarmScheduler.cancelParkingConfirmation(context);

            DebugLog.log("VEHICLE_STARTED_AGAIN isSearchOn " + TrackerController.isDetecting(context)
                    + " ValterexLocationManager active " + ValterexLocationManager.active);
            if (TrackerController.isDetecting(context) && !ValterexLocationManager.active) {
                // SEARCH is used so that the base onLocation does not stop detection when an
                // accurate fix arrives.
                requestLocation(context, "SEARCH");
            }
            appState.setUserOnFoot(false);
            stateMachine.changeState(context, ParkingStateMachine.STATE_VACATED_CONFIRMED, false);

        }
        else if (activity.getType() == DetectedActivity.ON_FOOT) {

            // Confidence 60 sets the on-foot flag and 59 does not. The scheduling below runs
            // either way.
            if (activity.getConfidence() > MIN_CONFIDENCE) {
                appState.setUserOnFoot(true);
            }


            // User is on foot, but we haven't yet started a tentative parking attempt.
            if (!appState.isTentativeParkingStarted()) {

                // Cancel any pending suspected parking alarm
                AlarmScheduler.cancelSuspectedParking(context);

                AlarmScheduler.cancelDeviceUsageCheck(context);

                // Schedule the parking confirmation
                AlarmScheduler.scheduleParkingConfirmation(context, 60000L, false);
                // The usage check is cancelled before the confirmation is scheduled with 60000, so
                // both alarms are not pending together.
                TestAppLog.sendLog("TENTATIVE_PARKED_DETECTED_DEVICE_STILL_THAN_USER_ON_FOOT.", TestAppLog.LOGGING_ACTIVITY_RECOGNITION);
            }
        }

    }

    @Override
    public void onLocation(Context context, DetectionService service, Location location, Handler handler, String purpose) {
        try {
            AppState appState = AppState.getInstance();
            // Refreshed on every fix from whether the location manager is active.
            appState.setVehicleState(ValterexLocationManager.isActive());

            if (appState.isOnFootHighConfidence() && appState.isOnFootRecently()) {

                // Checks the last location stored in AppState, not the fix passed in. A null
                // stored location throws, and the exception is caught and logged below.
                if (appState.getLastLocation().getAccuracy() < 15.0f) {


                    AlarmScheduler.cancelSuspectedParking(context);

                    AlarmScheduler.cancelDeviceUsageCheck(context);

                    // Scheduled with 1 rather than the 60000 used on the on-foot path.
                    AlarmScheduler.scheduleParkingConfirmation(context, 1L, false);

                    DebugLog.log("STATE_PARKED_UNCONFIRMED User on foot " + "OnFootHighConfidence"
                            + "=" + appState.isOnFootHighConfidence());

                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        // Sits outside the try, so the base accuracy check still runs when the block above throws.
        super.onLocation(context, service, location,handler, purpose);
    }
}
