/*
 * Receives activity recognition results, geofence events and the SDK's alarms as intents, and
 * routes each by its action to ParkingStateMachine, TripController, TripRecorder,
 * TrackerController or ServerCalls. The IntentService queue runs these handlers one after another
 * on a single worker thread, so no two of them overlap inside this service. A geofence exit
 * restores the last location, may start recording, and then asks the state machine for a parking
 * check. The Sony stamina check schedules its own next run every time, so once ValterexCellManager
 * schedules the first one the checks repeat every 15 minutes (900000 ms).
 */
package mobi.valterex.sdk.detection.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import mobi.valterex.sdk.ParkingStateMachine;
import mobi.valterex.sdk.ServerCalls;
import mobi.valterex.sdk.SettingsStore;
import mobi.valterex.sdk.TrackerController;
import mobi.valterex.sdk.TripController;
import mobi.valterex.sdk.app.triprecorder.TripRecorder;
import mobi.valterex.sdk.common.AlarmScheduler;
import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.DebugLog;
import mobi.valterex.sdk.common.DeviceUtils;

/**
 * Handles, one at a time and off the main thread, what the activity recognition, the geofences
 * and the SDK's alarms send.
 */
public class ValterexService extends IntentService {

    /**
     * How often Sony's stamina mode is looked at.
     */
    public static final long SONY_STAMINA_CHECK_INTERVAL_MS = 15 * 60 * 1000;

    /**
     * The name is given to the worker thread.
     */
    public ValterexService() {
        super("ValterexService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null action would make the switch throw, so such intents are ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Context context = getApplicationContext();
        switch (intent.getAction()) {
            case "mobi.valterex.sdk.ACTION_ACTIVITY_RECOGNITION":
                // An intent with this action but no recognition result is skipped; only the most
                // probable activity is passed on.
                if (ActivityRecognitionResult.hasResult(intent)) {
                    ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                    ParkingStateMachine.getInstance().onActivityDetected(context, result.getMostProbableActivity());
                }
                break;
            case "mobi.valterex.sdk.ACTION_GEOFENCE":
                onGeofenceEvent(context, GeofencingEvent.fromIntent(intent));
                break;
            case "mobi.valterex.sdk.ACTION_PARKING_CONFIRMED":
                TripController.getInstance().onParkingConfirmed(context);
                break;
            case "mobi.valterex.sdk.ACTION_PARKING_SUSPECTED_CONFIRMED":
                TripController.getInstance().onParkingSuspected(context);
                break;
            case "mobi.valterex.sdk.ACTION_USER_DEVICE_USAGE_CHECK":
                TripController.getInstance().checkDeviceUsage(context);
                break;
            case "mobi.valterex.sdk.ACTION_TRIP_RECORDER_PAUSE":
                TripRecorder.getInstance().pauseTripRecorder(context);
                break;
            case "mobi.valterex.sdk.ACTION_ALARM_STMP_CALL_WAIT_OVER":
                TrackerController.stopTransportPrediction(context);
                break;
            case "mobi.valterex.sdk.ACTION_APP_RECREATED_EVENT":
                // A missing seconds extra is sent as 0 and a missing activity name as null.
                ServerCalls.getInstance(context).logAppRecreated(intent.getLongExtra("seconds_since_last_active", 0),
                        intent.getStringExtra("last_seen_activity"));
                break;
            case "mobi.valterex.sdk.SONY_STAMINA_CHECK":
                onSonyStaminaCheck(context);
                break;
        }
    }

    /**
     * Leaving the parking spot's fence: the state machine checks whether the vehicle left, and
     * without continuous activity recognition, recognition starts now to see whether it drives.
     */
    private void onGeofenceEvent(Context context, GeofencingEvent event) {
        // Errors and every transition other than exit are ignored.
        if (event.hasError() || event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_EXIT) {
            return;
        }
        DebugLog.log("Parking geofence exited");
        TripController.restoreLastLocation(context);
        // With continuous activity recognition off, nothing would notice driving away, so
        // recording is started here.
        if (!SettingsStore.getInstance(context).isActivityRecognitionEnabled()) {
            TrackerController.startRecording(context);
        }
        ParkingStateMachine.getInstance().onParkingCheck(context);
    }

    /**
     * Stamina mode shows as the power-save mode of a Sony device; while it is on, tracking
     * pauses, and it resumes when the mode goes off. The checks go on while paused.
     */
    private void onSonyStaminaCheck(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        AppState appState = AppState.getInstance();
        boolean wasActive = appState.isSonyStaminaActive();
        // isPowerSaveMode exists only from API 21 on; the && short-circuit keeps it from being
        // called on older versions or on devices that are not Sony, which count as inactive.
        appState.setSonyStaminaActive(DeviceUtils.isSonyDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && power.isPowerSaveMode());
        // The mode is logged on each check, whether or not it changed.
        TrackerController.logStaminaMode(context);
        // Tracking resumes only when the mode goes from on to off. Example: true before and false
        // now resumes; false before and false now does nothing.
        if (wasActive && !appState.isSonyStaminaActive()) {
            TrackerController.resumeTracking(context);
        }
        // Rescheduled on every check, whether tracking is paused or not, so the chain never stops
        // here.
        AlarmScheduler.scheduleSonyStaminaCheck(context, SONY_STAMINA_CHECK_INTERVAL_MS);
    }
}
