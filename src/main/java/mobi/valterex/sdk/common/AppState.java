/*
 * Keeps the current trip and device state in one in-memory instance per process, created lazily
 * and reset on creation so a trip id exists before first use. The instance setters and getters are
 * plain field access with no locking; only getInstance and reset are synchronized. The static
 * methods write the values that must outlive the process to a private preferences file.
 * saveLastActivityType links both sides: it stores the type and time on disk and, for moving
 * activities, also updates the in-memory lastActivityTime. Durations and the on-foot window are
 * computed from stored timestamps against the wall clock.
 */
package mobi.valterex.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

import mobi.valterex.sdk.ParkingCluster;
import mobi.valterex.sdk.TransportMode;

/**
 * What the SDK knows about the current trip and the device while it runs. The static methods
 * keep the few values that must outlive the process in SharedPreferences.
 */
public class AppState {

    /**
     * The preferences file for every static method; the keys are literals in each method, so
     * renaming one loses the value already stored under it.
     */
    private static final String PREFS = "mobi.valterex.sdk.state";
    /**
     * How long an on-foot detection counts as recent.
     */
    private static final long ON_FOOT_RECENT_MS = 2 * 60 * 1000;

    /**
     * Lives for the process; a new process starts a fresh instance and a new trip.
     */
    private static AppState instance;

    /**
     * Set by reset to the wall-clock millis as text, so two resets in the same millisecond give
     * the same id.
     */
    private String tripId;
    private Location lastLocation;
    private Location startLocation;
    private Location endLocation;
    private long vacatedTime;
    /**
     * 0 means not parked yet, which makes getTripDuration measure to now.
     */
    private long parkedTime;
    /**
     * Only in memory: 0 after a process start until saveLastActivityType sees a moving activity.
     */
    private long lastActivityTime;
    private int deviceUsageCount;
    private boolean searching;
    private boolean inVehicle;
    private boolean userOnFoot;
    /**
     * When userOnFoot last became true, 0 while it is false.
     */
    private long onFootTime;
    private boolean nonCarTransport;
    private TransportMode predictedMode = TransportMode.CAR;
    private boolean parkingConfirmationPending;
    /**
     * The time argument of the latest setParkingConfirmation call, unlike parkingStartTime, which
     * is stamped with the clock.
     */
    private long parkingConfirmationTime;
    private long parkingStartTime;
    /**
     * setClusters keeps the list it is given, so later changes by the caller show here.
     */
    private ArrayList<ParkingCluster> clusters = new ArrayList<>();
    private ParkingCluster parkingHomeZone;
    private ParkingCluster mapHomeZone;
    private boolean sonyStaminaActive;
    private long nextSonyStaminaCheck;
    private long pauseTime;
    /**
     * Counts onAppLaunched calls in this process only; it is not stored and starts at 0 again
     * after a restart.
     */
    private int launchCount;

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
            // Without this the first trip would have a null id until someone called reset.
            instance.reset();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * @return when the SDK last saw an activity or reached its server, or -1 if never
     */
    public static long getLastActiveTime(Context context) {
        // The -1 default tells "never" apart from any real time.
        return prefs(context).getLong("last_active_time", -1);
    }

    /**
     * @return the name of the last detected activity, e.g. "IN_VEHICLE", or null if none
     */
    public static String getLastSeenActivity(Context context) {
        SharedPreferences prefs = prefs(context);
        // Needed because getInt's default would otherwise report "UNKNOWN" when nothing was ever
        // stored, instead of null.
        if (!prefs.contains("last_activity_type")) {
            return null;
        }
        // Any type not listed below, including UNKNOWN itself, gives "UNKNOWN".
        switch (prefs.getInt("last_activity_type", DetectedActivity.UNKNOWN)) {
            case DetectedActivity.IN_VEHICLE: return "IN_VEHICLE";
            case DetectedActivity.ON_BICYCLE: return "ON_BICYCLE";
            case DetectedActivity.ON_FOOT: return "ON_FOOT";
            case DetectedActivity.STILL: return "STILL";
            case DetectedActivity.TILTING: return "TILTING";
            case DetectedActivity.WALKING: return "WALKING";
            case DetectedActivity.RUNNING: return "RUNNING";
            default: return "UNKNOWN";
        }
    }

    public static void setSecondsSinceLastActive(Context context, long seconds) {
        prefs(context).edit().putLong("seconds_since_last_active", seconds).apply();
    }

    /**
     * Any detection but STILL, TILTING and UNKNOWN also counts as activity for
     * getLastActivityTime.
     */
    public static void saveLastActivityType(Context context, int activityType) {
        long now = System.currentTimeMillis();
        // Type and time go in one edit, so they are applied together.
        prefs(context).edit().putInt("last_activity_type", activityType).putLong("last_active_time", now).apply();
        // Example: a STILL detection updates last_active_time on disk but leaves the in-memory
        // lastActivityTime unchanged.
        if (activityType != DetectedActivity.STILL && activityType != DetectedActivity.TILTING
                && activityType != DetectedActivity.UNKNOWN) {
            getInstance().lastActivityTime = now;
        }
    }

    public static void saveLastServerCallTime(Context context, long time) {
        // A server call also moves last_active_time, so getLastActiveTime covers both detections
        // and server calls.
        prefs(context).edit().putLong("last_server_call_time", time).putLong("last_active_time", time).apply();
    }

    /**
     * Clears the trip state for a new trip, which gets a new id. The last location, the clusters
     * and the device facts stay.
     */
    public synchronized void reset() {
        tripId = String.valueOf(System.currentTimeMillis());
        startLocation = null;
        endLocation = null;
        vacatedTime = 0;
        parkedTime = 0;
        deviceUsageCount = 0;
        searching = false;
        userOnFoot = false;
        onFootTime = 0;
        nonCarTransport = false;
        predictedMode = TransportMode.CAR;
        // Clearing the flag lets the next pending call of the new trip stamp a fresh
        // parkingStartTime.
        parkingConfirmationPending = false;
        parkingConfirmationTime = 0;
        parkingStartTime = 0;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTrackerState(Context context, String state) {
        prefs(context).edit().putString("tracker_state", state).apply();
    }

    public void setPauseTime(long time) {
        pauseTime = time;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void onAppLaunched() {
        launchCount++;
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    public void setVehicleState(boolean inVehicle) {
        this.inVehicle = inVehicle;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location location) {
        lastLocation = location;
    }

    public void setClusters(ArrayList<ParkingCluster> clusters) {
        this.clusters = clusters;
    }

    public void setNonCarTransport(boolean nonCar) {
        nonCarTransport = nonCar;
    }

    public TransportMode getPredictedVehicle() {
        return predictedMode;
    }

    public TransportMode getPredictedTransportMode() {
        return predictedMode;
    }

    /**
     * Kept until reset(), which makes it CAR again.
     */
    public void setPredictedTransportMode(TransportMode mode) {
        predictedMode = mode;
    }

    /**
     * Kept until reset(), so getTripDuration measures from here.
     */
    public void setVacatedTime(long time) {
        vacatedTime = time;
    }

    public long getVacatedTime() {
        return vacatedTime;
    }

    public void setParkedTime(long time) {
        parkedTime = time;
    }

    /**
     * @return milliseconds from vacating to parking (or to now, before parking)
     */
    public long getTripDuration() {
        // Example: vacated at 1,000,000 and parked at 1,600,000 gives 600,000 ms; while parkedTime
        // is 0 the result grows with the clock.
        return (parkedTime > 0 ? parkedTime : System.currentTimeMillis()) - vacatedTime;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(Location location) {
        startLocation = location;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(Location location) {
        endLocation = location;
    }

    public int getDeviceUsageCount() {
        return deviceUsageCount;
    }

    public void addDeviceUsage() {
        deviceUsageCount++;
    }

    public void setUserOnFoot(boolean onFoot) {
        userOnFoot = onFoot;
        // onFootTime is only read together with userOnFoot, so 0 is never mistaken for a recent
        // time.
        onFootTime = onFoot ? System.currentTimeMillis() : 0;
    }

    public void setOnFootConfirmed(boolean confirmed) {
        // Also restarts the two-minute recent window when confirmed.
        setUserOnFoot(confirmed);
    }

    public boolean isOnFootHighConfidence() {
        return userOnFoot;
    }

    public boolean isOnFootRecently() {
        // Example: set on foot at t; at t + 90 s this is true, at t + 2 min it is false although
        // userOnFoot is still true.
        return userOnFoot && System.currentTimeMillis() - onFootTime < ON_FOOT_RECENT_MS;
    }

    /**
     * A pending confirmation keeps the time the vehicle stopped, which the first pending call of
     * a parking sets.
     */
    public void setParkingConfirmation(boolean pending, long time) {
        // Only the change from not pending to pending stamps the time, so repeated pending calls
        // keep the first stamp; it uses the clock, not the time argument.
        if (pending && !parkingConfirmationPending) {
            parkingStartTime = System.currentTimeMillis();
        }
        // Passing false clears the flag but leaves parkingStartTime as it was; only reset sets it
        // back to 0.
        parkingConfirmationPending = pending;
        parkingConfirmationTime = time;
    }

    public boolean isTentativeParkingStarted() {
        return parkingConfirmationPending;
    }

    /**
     * @return when the vehicle stopped at the parking spot being confirmed, or 0
     */
    public long getParkingStartTime() {
        return parkingStartTime;
    }

    public boolean isSonyStaminaActive() {
        return sonyStaminaActive;
    }

    public void setSonyStaminaActive(boolean active) {
        sonyStaminaActive = active;
    }

    public void setNextSonyStaminaCheck(long time) {
        nextSonyStaminaCheck = time;
    }

    public void setParkingHomeZone(double latitude, double longitude) {
        // Each call replaces the earlier zone with a new one stamped with the current time.
        parkingHomeZone = new ParkingCluster(ParkingCluster.ClusterType.PARKING,
                new ParkingRecord(latitude, longitude, System.currentTimeMillis()));
    }

    public void setMapHomeZone(double latitude, double longitude) {
        mapHomeZone = new ParkingCluster(ParkingCluster.ClusterType.MAP,
                new ParkingRecord(latitude, longitude, System.currentTimeMillis()));
    }
}
