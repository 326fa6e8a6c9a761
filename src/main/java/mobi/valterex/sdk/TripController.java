package mobi.valterex.sdk;

import android.app.KeyguardManager;
import android.content.Context;
import android.location.Location;
import android.os.PowerManager;

import mobi.valterex.sdk.app.parkybot.PBRecorder;
import mobi.valterex.sdk.app.triprecorder.TripDetails;
import mobi.valterex.sdk.app.triprecorder.TripRecorder;
import mobi.valterex.sdk.common.AlarmScheduler;
import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.DeviceUtils;
import mobi.valterex.sdk.common.ParkingHistory;
import mobi.valterex.sdk.common.ParkingRecord;
import mobi.valterex.sdk.detection.recievers.UsagePatternReceiver;
import mobi.valterex.sdk.detection.services.ValterexLocationManager;

/**
 * Starts, pauses and ends trips, and tells the app's listener and the server about them. Only
 * trips that TripValidator counts are reported as parked; a reported start whose trip does not
 * count is cancelled.
 */
public class TripController {

    public enum DrivingState {
        DRIVING, PAUSED, STOPPED;

        public boolean isDriving() {
            return this == DRIVING;
        }
    }

    private static TripController instance;

    private TripDetails currentTrip;
    /**
     * Whether this trip's start was reported; it gates the suspected report, the cancel and the
     * trip recorder's callback.
     */
    private boolean vacatedFired;
    /**
     * STOPPED between trips, DRIVING from a start, PAUSED only from DRIVING.
     */
    private DrivingState drivingState = DrivingState.STOPPED;
    private final DeviceUsageMonitor deviceUsageMonitor = new DeviceUsageMonitor();
    private UsagePatternReceiver usageReceiver;

    public static synchronized TripController getInstance() {
        if (instance == null) {
            instance = new TripController();
        }
        return instance;
    }

    /**
     * A vehicle was seen moving: a new trip is recorded, not yet reported.
     */
    public void startTrip() {
        currentTrip = new TripDetails();
        // A new trip stays unreported until startTrip(Context).
        vacatedFired = false;
        drivingState = DrivingState.DRIVING;
    }

    /**
     * The vehicle has left its parking spot: the trip's start goes to the app and the server. It
     * starts at the last known location, at the vacated time if one was set.
     */
    public void startTrip(Context context) {
        // An unreported trip already under way is kept, along with what it has collected.
        if (currentTrip == null) {
            startTrip();
        }
        // Must run before the location is read, so after a restart the trip starts at the last
        // parking spot.
        restoreLastLocation(context);
        AppState appState = AppState.getInstance();
        // AppState's last location comes first; the location manager's is used only when that is
        // null.
        Location start = firstKnown(appState.getLastLocation(), ValterexLocationManager.getLastLocation());
        // 0 means unset; a vacated time set earlier is kept.
        if (appState.getVacatedTime() == 0) {
            appState.setVacatedTime(System.currentTimeMillis());
        }
        appState.setStartLocation(start);
        vacatedFired = true;
        drivingState = DrivingState.DRIVING;
        SettingsStore settings = SettingsStore.getInstance(context);
        // Persisted, so the parked and started state survives a restart.
        settings.setParked(false);
        settings.setTripStarted(true);

        currentTrip.vacatedTimeStamp = appState.getVacatedTime();
        currentTrip.vacatedBatteryLvl = DeviceUtils.getBatteryLevel(context);
        currentTrip.vacatedPredictedVehicle = appState.getPredictedVehicle().getValue();
        currentTrip.recordingStartLocation = start;
        if (start != null) {
            currentTrip.vacatedLat = start.getLatitude();
            currentTrip.vacatedLon = start.getLongitude();
        }

        TransportMode mode = appState.getPredictedTransportMode();
        ValterexInterface listener = Valterex.getInstance(context).getListener();
        // The app's listener hears first, then the server.
        if (listener != null) {
            listener.vacatedParking(start, appState.getVacatedTime(), mode);
        }
        ServerCalls.getInstance(context).logVacated(start, appState.getVacatedTime(), mode.getValue());
    }

    /**
     * Tracking or trip recording paused: the trip stops counting device usage until a new one
     * starts.
     */
    public void pause(Context context) {
        // A stopped trip stays STOPPED.
        if (drivingState == DrivingState.DRIVING) {
            drivingState = DrivingState.PAUSED;
        }
        // currentTrip may be null; the monitor then finishes with no trip data.
        stopDeviceUsageMonitor(context, currentTrip);
    }

    public void onConnectionError(Context context, int errorCode) {
        ValterexInterface listener = Valterex.getInstance(context).getListener();
        if (listener != null) {
            listener.activationFailed(errorCode);
        }
    }

    public boolean isVacatedFired() {
        return vacatedFired;
    }

    public DrivingState getDrivingState() {
        return drivingState;
    }

    public TripDetails getCurrentTrip() {
        return currentTrip;
    }

    /**
     * A fix while the driver looks for a place: the first one of a trip is reported as searching.
     */
    public void onSearching(Context context, Location location) {
        // Every fix goes to the predictor, also when there is no trip or after the first report.
        SearchPredictor.getInstance().onSearchLocation(location);
        // A non-zero timestamp means this trip was already reported as searching.
        if (currentTrip == null || currentTrip.searchingTimeStamp != 0) {
            return;
        }
        currentTrip.searchingTimeStamp = System.currentTimeMillis();
        currentTrip.searchingLat = location.getLatitude();
        currentTrip.searchingLon = location.getLongitude();
        currentTrip.searchingBatteryLvl = DeviceUtils.getBatteryLevel(context);
        ValterexInterface listener = Valterex.getInstance(context).getListener();
        if (listener != null) {
            listener.lookingForParking(location);
        }
        // The server gets the trip's start together with the first searching fix.
        ServerCalls.getInstance(context).logSearching(AppState.getInstance().getStartLocation(), location);
    }

    /**
     * The device-usage alarm (every 30 s while driving): starts collecting the trip's usage
     * figures, and counts one usage when the phone is on and unlocked.
     */
    public void checkDeviceUsage(Context context) {
        // The first alarm of a trip starts the monitor; its receivers use the application context,
        // matching the unregister in stopDeviceUsageMonitor.
        if (!deviceUsageMonitor.isActive()) {
            deviceUsageMonitor.start(context, System.currentTimeMillis());
            usageReceiver = deviceUsageMonitor.registerReceivers(context.getApplicationContext());
        }
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Counted only while the screen is on and no lock screen is shown.
        if (power.isScreenOn() && !keyguard.inKeyguardRestrictedInputMode()) {
            AppState.getInstance().addDeviceUsage();
        }
    }

    public DeviceUsageMonitor getDeviceUsageMonitor() {
        return deviceUsageMonitor;
    }

    /**
     * The 4-minute check of a user standing still: the parking is reported as suspected when the
     * trip so far counts.
     */
    public void onParkingSuspected(Context context) {
        // Nothing is suspected for a trip whose start was not reported.
        if (!vacatedFired) {
            return;
        }
        AppState appState = AppState.getInstance();
        // Unlike the start, the end prefers the location manager's newest fix.
        Location parking = firstKnown(ValterexLocationManager.getLastLocation(), appState.getLastLocation());
        appState.setEndLocation(parking);
        ValterexInterface listener = Valterex.getInstance(context).getListener();
        // The trip goes on; only onParkingConfirmed ends it.
        if (classify(context, appState) == TripValidator.TripResult.VALID_TRIP && listener != null) {
            listener.vehicleParkedSuspected(parking, System.currentTimeMillis(), appState.getParkingStartTime(),
                    appState.getPredictedTransportMode());
        }
    }

    /**
     * The parking-confirmation alarm: the trip ends at the last fix. A trip that counts is
     * reported as parked, added to the parking history and fenced; a reported start whose trip
     * does not count is cancelled. The machine goes back to idle.
     */
    public void onParkingConfirmed(Context context) {
        ParkingStateMachine.getInstance().onParkingStarted(context);
        AppState appState = AppState.getInstance();
        long now = System.currentTimeMillis();
        Location parking = firstKnown(ValterexLocationManager.getLastLocation(), appState.getLastLocation());
        appState.setEndLocation(parking);
        appState.setParkedTime(now);
        TripValidator.TripResult result = classify(context, appState);
        TransportMode mode = appState.getPredictedTransportMode();
        ValterexInterface listener = Valterex.getInstance(context).getListener();
        ServerCalls serverCalls = ServerCalls.getInstance(context);

        // A valid trip is reported as parked even when its start was not.
        if (result == TripValidator.TripResult.VALID_TRIP) {
            ParkingHistory.getInstance(context).addRecord(new ParkingRecord(parking.getLatitude(), parking.getLongitude(), now));
            SettingsStore.getInstance(context).setParked(true);
            GeofenceManager.refreshGeofences(context);
            if (listener != null) {
                listener.vehicleParked(parking, now, appState.getParkingStartTime(), mode);
            }
            serverCalls.logParked(appState.getStartLocation(), parking, appState.getVacatedTime(), now, mode.getValue());
            PBRecorder.onSDKParkedEventOrFinishedRecording();
        } else if (vacatedFired) {
            if (listener != null) {
                listener.vacatedParkingCanceled();
            }
            serverCalls.logVacatedParkingCanceled(result, appState.getStartLocation(), parking, appState.getVacatedTime(), now);
        }
        // Runs on every outcome, so the alarms stop and the machine returns to STATE_PARKED.
        endTrip(context, parking, now);
    }

    /**
     * A trip whose start or end is unknown does not count (null).
     */
    private TripValidator.TripResult classify(Context context, AppState appState) {
        // Null counts as not valid for every caller, since each compares only with VALID_TRIP.
        if (appState.getStartLocation() == null || appState.getEndLocation() == null) {
            return null;
        }
        return TripValidator.classifyTrip(context, appState, this, false);
    }

    /**
     * The vehicle now stands at the parking location, where the next trip starts.
     */
    private void endTrip(Context context, Location parking, long now) {
        if (parking != null) {
            // The next trip starts from here.
            AppState.getInstance().setLastLocation(parking);
        }
        // No further confirmation or usage alarm fires for the ended trip.
        AlarmScheduler.cancelParkingConfirmation(context);
        AlarmScheduler.cancelDeviceUsageCheck(context);
        TripDetails trip = currentTrip;
        // Done before currentTrip is cleared, so the usage figures go to this trip.
        stopDeviceUsageMonitor(context, trip);
        if (trip != null) {
            trip.parkedTimeStamp = now;
            trip.parkedBatteryLvl = DeviceUtils.getBatteryLevel(context);
            trip.recordingEndLocation = parking;
            if (parking != null) {
                trip.parkedLat = parking.getLatitude();
                trip.parkedLon = parking.getLongitude();
            }
            TripRecorder recorder = TripRecorder.getInstance();
            // Only trips whose start was reported reach the trip recorder's listener.
            if (vacatedFired && recorder.isTripRecordingEnabled(context) && recorder.getListener() != null) {
                recorder.getListener().newTripLogged(trip, false);
            }
        }
        SettingsStore.getInstance(context).setTripStarted(false);
        currentTrip = null;
        vacatedFired = false;
        drivingState = DrivingState.STOPPED;
        // Last, once this trip's fields are reset.
        ParkingStateMachine.getInstance().changeState(context, ParkingStateMachine.STATE_PARKED, false);
    }

    private void stopDeviceUsageMonitor(Context context, TripDetails trip) {
        // The null check stops a second call from unregistering again, which Android rejects with
        // IllegalArgumentException.
        if (usageReceiver != null) {
            context.getApplicationContext().unregisterReceiver(usageReceiver);
            usageReceiver = null;
        }
        deviceUsageMonitor.finish(context, System.currentTimeMillis(), trip == null ? null : trip.deviceUsageData);
    }

    /**
     * After a restart the last location is gone; the vehicle stands where it was last parked.
     */
    public static void restoreLastLocation(Context context) {
        ParkingRecord parked = ParkingHistory.getInstance(context).getLatestRecord();
        // Only fills a missing location; a fix taken since the restart is kept.
        if (AppState.getInstance().getLastLocation() == null && parked != null) {
            AppState.getInstance().setLastLocation(parked.getLocation());
        }
    }

    private static Location firstKnown(Location preferred, Location fallback) {
        return preferred != null ? preferred : fallback;
    }
}
