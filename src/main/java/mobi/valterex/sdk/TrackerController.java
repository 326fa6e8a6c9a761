/*
 * Static entry points that turn tracking on, off and between levels by coordinating SettingsStore
 * flags, the cell, location and geofence managers, activity recognition, alarms and the trip
 * recorder. startTracking checks prerequisites, stores the settings and starts what the license
 * and device allow; resumeTracking later rebuilds the same state from those stored settings.
 * pauseTracking stops the running parts but keeps the settings, while stopTracking also clears
 * them and cancels the license alarm. A running ValterexCellManager service is taken as the sign
 * that tracking is live.
 */
package mobi.valterex.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import mobi.valterex.sdk.app.test.TestAppLog;
import mobi.valterex.sdk.app.triprecorder.TripRecorder;
import mobi.valterex.sdk.common.AlarmScheduler;
import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.BroadcastHelper;
import mobi.valterex.sdk.common.DebugLog;
import mobi.valterex.sdk.common.DeviceUtils;
import mobi.valterex.sdk.detection.services.ValterexCellManager;
import mobi.valterex.sdk.detection.services.ValterexComService;
import mobi.valterex.sdk.detection.services.ValterexLocationManager;
import mobi.valterex.sdk.detection.services.ValterexService;

public class TrackerController {

    public static final String PACKAGE_NAME = "mobi.valterex.sdk";

    /**
     * Throws before anything is stored if Play Services is unavailable or any required dangerous
     * permission is missing, naming that permission in the message. autoCork is stored as the
     * full-precision flag.
     */
    protected static void startTracking(Context context, boolean autoCork, boolean buildMobility)
            throws Exception {

        // Ensure that Google Play Services is available
        if (!isPlayServicesAvailable(context))
            throw new Exception("Google Play Services Error");

        // Ensure that dangerous permissions are granted by the user
        for(String p : Valterex.getAllRequiredDangerousPermissions())
            if(!DeviceUtils.isPermissionGranted(context, p))
                throw new Exception(p + " is not granted by user. " +
                        "It must be granted to start ValteRex tracker.");

        // Store the tracking settings
        SettingsStore settings = SettingsStore.getInstance(context);
        // Stored even when the device is unsupported or tracking is restricted, so a later
        // resumeTracking can try again from these values.
        settings.setTrackingOn(true);
        settings.setFullPrecision(autoCork);
        settings.setBuildMobility(buildMobility);


        //If SDK is already licensed start normal tracking
        if(settings.isLicensed()) {

            // Only start when the device is supported and tracking isn't restricted
            if(DeviceUtils.isDeviceSupported(context) && !DeviceUtils.isTrackingRestricted(context)) {
                // Start the cell manager
                ValterexCellManager.start(context);
                // Full precision starts recording at once; otherwise only the cell manager runs.
                if(autoCork) {
                    // Start recording if AutoCork is ON.
                    startRecording(context);
                }
            }
        } else {
            // Not licensed yet: request a license check
            Intent licenseIntent = new Intent(context, ValterexComService.class);
            licenseIntent.setAction("mobi.valterex.sdk.ACTION_LICENSE_CHECK.");
            context.getApplicationContext().startService(licenseIntent);
        }
        // Schedule the license check alarm, interval is set to 12 hours
        AlarmScheduler.startLicenseCheck(context, 12 * 3600000, 12 * 3600000);
    }

    /**
     * Unlike pauseTracking, this also wipes the stored settings and cancels the license check
     * alarm.
     */
    public static void stopTracking(Context context) {
        // Pause tracking by stopping all managers and services.
        pauseTracking(context);
        // Clear the stored tracker settings
        SettingsStore.getInstance(context).clear();
        // Cancel the license check alarm
        AlarmScheduler.cancelLicenseCheck(context);
    }

    /**
     * Stops activity recognition, flushes geofence locations, cancels the parking, usage, battery
     * and device-specific alarms, stops both managers and pauses the trip recorder; stored
     * settings and the license alarm stay, so resumeTracking can restart from them.
     */
    public static void pauseTracking(Context context) {
        stopActivityRecognition(context, "Paused");
        // Flush locations
        flushLocations(context);
        AlarmScheduler.cancelParkingConfirmation(context);
        AlarmScheduler.cancelDeviceUsageCheck(context);
        AlarmScheduler.cancelBatteryStatusUpdates(context);
        ValterexLocationManager.stop(context);
        ValterexCellManager.stop(context);
        if (DeviceUtils.isSonyDevice())
            AlarmScheduler.cancelSonyStaminaCheck(context);

        TripRecorder.getInstance().pauseTripRecorder(context);
        // Update AppState
        AppState.getInstance().setTrackerState(context, "Paused");
    }

    /**
     * The value is stored first and applied to components only if the cell manager service is
     * running; a stopped tracker reads it on its next start.
     */
    protected static void setFullPrecision(Context context, boolean fullPrecision) {

        SettingsStore.getInstance(context).setFullPrecision(fullPrecision);
        if (isServiceRunning(context)) {
            // Turning it on starts recording and flushes locations unless geofence mode is
            // enabled. Failures are printed, not thrown, so the stored value stays even if
            // applying it fails.
            if (fullPrecision) {
                try {
                    TrackerController.startRecording(context);
                    if (!SettingsStore.getInstance(context).isGeofenceModeEnabled())
                        TrackerController.flushLocations(context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Turning it off stops activity recognition and the location manager, then
                // refreshes the geofences.
                try {
                    stopActivityRecognition(context, "FullPrecisionOff");
                    ValterexLocationManager.stop(context);
                    GeofenceManager.refreshGeofences(context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Only stores the build-mobility flag; running components are left as they are.
     */
    public static void setTrackingEnabled(Context context, boolean enable) {
        SettingsStore.getInstance(context).setBuildMobility(enable);
    }

    /**
     * Returns true only when the device is supported, tracking isn't restricted and the stored
     * level is above 0; an unlicensed SDK still returns true, with only the license alarm
     * scheduled.
     */
    public static boolean resumeTracking(Context context) {

        boolean apiSupport = DeviceUtils.isDeviceSupported(context);

        boolean isRunning = !DeviceUtils.isTrackingRestricted(context);
        if (apiSupport && isRunning) {
            DebugLog.debug("<<<>>> Resume <<<>>> ");
            // Determine tracker state
            int trackerState = TrackerController.getTrackingLevel(context);
            // Level 1 starts the cell manager, plus geofences when parked or in geofence mode;
            // level 2 also starts recording.
            if (trackerState > 0) {

                // Start tracking only if the SDK is licensed
                if (SettingsStore.getInstance(context).isLicensed()) {
                    ValterexCellManager.start(context);
                    SettingsStore settingsStore = SettingsStore.getInstance(context);
                    if (settingsStore.isParked() || settingsStore.isGeofenceModeEnabled()) {
                        GeofenceManager.refreshGeofences(context);
                    }
                    if (trackerState > 1) {
                        TrackerController.startRecording(context);
                    }
                }

                // Schedule the license check alarm, first run after 2 minutes, then every 12 hours
                AlarmScheduler.startLicenseCheck(context, 2 * 60000, 12 * 3600000);

                AppState.getInstance().setPauseTime(0L);
                return true;
            }
        } else {
            // Only the unsupported or restricted case records this state; a stored level of 0
            // falls through without it.
            AppState.getInstance().setTrackerState(context, "Un-Successful Resume");
        }
        // Both failure paths reach this and schedule a wake-up when a positive sleeping time is
        // stored; a failure here is printed and false is still returned.
        try {
            long sleepingTime = SettingsStore.getInstance(context).getSleepingTime();
            if (sleepingTime > 0) {
                DeviceUtils.scheduleWakeUp(context, sleepingTime);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Starts activity recognition, then the location manager only when full precision is off.
     */
    public static void startRecording(Context context) {

        ActivityRecognitionClient client =
                new ActivityRecognitionClient(context, true);

        client.start();

        if (!SettingsStore.getInstance(context).isFullPrecision())
            // Start the location manager
            ValterexLocationManager.start(context,
                    "STARTING_POINT");
    }

    /**
     * Builds the same client type with false instead of true and runs it.
     */
    public static void stopActivityRecognition(Context context, String message) {
        ActivityRecognitionClient client =
                new ActivityRecognitionClient(context, false);

        client.start();
    }

    /**
     * Adds a circular geofence around the location whose id is the time as decimal text, e.g. 42
     * becomes "42".
     */
    public static void sendLocation(Context context, Location location, long time) {

        GeofenceManager geofenceManager =
                new GeofenceManager(context);

        geofenceManager.addCircularGeofence(location, String.valueOf(time));

        geofenceManager.start();
    }

    /**
     * Same as sendLocation, but the event type string is the geofence id.
     */
    public static void sendLocationEvent(Context context,
                                         Location location, String eventType) {

        GeofenceManager geofenceManager =
                new GeofenceManager(context);

        geofenceManager.addCircularGeofence(location, eventType);

        geofenceManager.start();
    }

    /**
     * A new GeofenceManager is asked for removal and then run.
     */
    public static void flushLocations(Context context) {
        GeofenceManager geofenceManager =
                new GeofenceManager(context);

        geofenceManager.requestRemoval();
        geofenceManager.start();
    }

    public static int getLaunchCount(Context context) {
        return AppState.getInstance().getLaunchCount();
    }

    public static int getTrackingLevel(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);

        // 0 when tracking is off, 1 when on without full precision, 2 when on with it; full
        // precision is ignored while tracking is off.
        return settings.isTrackingOn() ? settings.isFullPrecision() ? 2 : 1 : 0;
    }

    public static boolean isDetecting(Context context) {
        SettingsStore settingsStore = SettingsStore.getInstance(context);

        // Both the enabled setting and the running flag must be true.
        return settingsStore.isDetectionEnabled()
                && settingsStore.isDetectionRunning();
    }

    public static boolean isTripActive(Context context) {
        SettingsStore settingsStore = SettingsStore.getInstance(context);

        // Trip recording must be enabled and a trip started.
        return settingsStore.isTripRecordingEnabled()
                && settingsStore.isTripStarted();
    }

    public static boolean isDrivingNow(Context context) {
        // Short-circuits, so the driving state is read only when a trip is active; a paused trip
        // recorder counts as not driving.
        return isTripActive(context) &&
                TripController.getInstance().getDrivingState().isDriving() && !TripRecorder.getInstance().isPaused();
    }

    public static boolean isServiceRunning(Context context) {
        // This check gates setFullPrecision.
        return DeviceUtils.isServiceRunning(context, ValterexCellManager.class);
    }

    private static boolean isPlayServicesAvailable(Context context) {

        int status = GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(context);

        // Any status other than SUCCESS, such as missing or needing an update, counts as
        // unavailable.
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Logs the Sony stamina mode state and pauses tracking while it is active.
     */
    public static void logStaminaMode(Context context) {
        DebugLog.debug("In Service Sony Stamina mode is " + (AppState.getInstance().isSonyStaminaActive() ? " Activated" : " De-Activated") + " - and device charging is " + DeviceUtils.isCharging(context));
        // While the stamina mode is active, tracking is paused and ValterexComService is told
        // through its action; nothing here resumes tracking when the mode is off.
        if (AppState.getInstance().isSonyStaminaActive()){
            TrackerController.pauseTracking(context);
            Intent serviceIntent = new Intent(context, ValterexComService.class);
            serviceIntent.setAction("mobi.valterex.sdk.ACTION_SONY_STAMINA_ACTIVE_STATUS");
            context.startService(serviceIntent);
        }
    }

    public static void sendTransportPrediction(Context context, TrackerStates.TrackerState stmpMode) {
        try {
            SettingsStore settingsStore = SettingsStore.getInstance(context);
            // Runs only when the server flag is set, which defaults to false when absent; the
            // state enum is added to the broadcast as a Serializable extra.
            if (settingsStore.getBoolean("server_transport_mode_prediction_enabled", false)) {
                TestAppLog.sendLog("Transport Mode Prediction started for " + EventFormatter.format(stmpMode), TestAppLog.LOGGING_DETAIL);

                DebugLog.info("STMP Starting for " + stmpMode + ", TripRecording=" + TrackerController.isTripActive(context) + ", VacatedFired=" + TripController.getInstance().isVacatedFired());
                Intent intent = new Intent("mobi.valterex.sdk.LBA_START_STMP");
                intent.putExtra("mobi.valterex.sdk.LBA_START_STMP_EXTRA_EVENT", stmpMode);
                BroadcastHelper.sendBroadcast(context, intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void stopTransportPrediction(Context context) {
        try {
            // Sent every time, without the flag check that gates starting.
            BroadcastHelper.sendAction(context, "mobi.valterex.sdk.LBA_STOP_STMP");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void onAppStart(Application application) {
        try {
            // When the SDK is disabled, this return also skips the resume step at the end.
            if (!Valterex.getInstance(application).isEnabled())
                return;
            long lastActiveTime = AppState.getLastActiveTime(application);
            // -1 means no last active time is stored, so nothing is reported. Otherwise, e.g.,
            // 90,500 ms since last active gives 90 seconds.
            if (lastActiveTime != -1) {
                long secondsSinceLastActive = ((System.currentTimeMillis() - lastActiveTime)/1000);
                AppState.setSecondsSinceLastActive(application, secondsSinceLastActive);
                DebugLog.debug(">> AppController.onCreate after secs," + secondsSinceLastActive);
                String lastSeenActivity = AppState.getLastSeenActivity(application);
                boolean sendSecondsSinceLastActive = SettingsStore.getInstance(application).getBoolean("server_seconds_since_last_active_enabled", false);
                // The recreated event is sent when the elapsed seconds are non-zero, or even at 0
                // when the server flag asks for it.
                if (secondsSinceLastActive != 0 || sendSecondsSinceLastActive) {
                    Intent recreatedIntent = new Intent(application, ValterexService.class);
                    recreatedIntent.putExtra("last_seen_activity", lastSeenActivity);
                    recreatedIntent.putExtra("seconds_since_last_active", secondsSinceLastActive);
                    recreatedIntent.setAction("mobi.valterex.sdk.ACTION_APP_RECREATED_EVENT");
                    application.startService(recreatedIntent);
                }
            }

        } catch (Exception ex) {

        }
        // Reached even if the reporting above failed; resumes only when the tracker isn't already
        // running.
        if (!Valterex.getInstance(application).isTrackerRunning()){
            resumeTracking(application);
        }

    }

    /**
     * Lighter than pauseTracking: records the reset state, cancels the parking and device usage
     * alarms and stops the location manager, leaving the cell manager, activity recognition,
     * battery alarm and trip recorder untouched.
     */
    public static void resetTracker(Context context) {
        AppState.getInstance().setTrackerState(context, "Tracker_Reset");
        AlarmScheduler.cancelParkingConfirmation(context);
        AlarmScheduler.cancelDeviceUsageCheck(context);
        ValterexLocationManager.stop(context);
        if (DeviceUtils.isSonyDevice()) {
            AlarmScheduler.cancelSonyStaminaCheck(context);
        }
    }
}
