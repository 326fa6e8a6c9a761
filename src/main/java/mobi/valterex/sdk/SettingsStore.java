package mobi.valterex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The SDK's persisted settings: what the app chose (tracking on, full precision, trip tracking),
 * what the licence check granted and sent (the "server_*" settings), and the parking history.
 */
public class SettingsStore {

    public static final String DEFAULT_TRANSPORT_MODE_CALLBACK_MODE = "car";
    private static final String PREFS = "mobi.valterex.sdk.settings";
    private static final int DEFAULT_ACTIVITY_RECOGNITION_INTERVAL_SECONDS = 30;
    private static final int DEFAULT_BATTERY_STATUS_INTERVAL_SECONDS = 3600;

    private static SettingsStore instance;
    private final SharedPreferences prefs;

    private SettingsStore(Context context) {
        // Server and app settings share this one file, so a server key equal to an app key
        // replaces that value.
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Bound to the application context of the first call.
     */
    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            // The application context, so the singleton holds no activity.
            instance = new SettingsStore(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Stores each boolean, number and string of the server's settings object under its key.
     */
    public void putServerSettings(JSONObject settings) {
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt() gives whole JSON numbers in int range as Integer; Long, Double, null, objects
            // and arrays are skipped, so the server sets no float or long value. A value must have
            // the type its getter reads, or that getter throws ClassCastException.
            Object value = settings.opt(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            }
        }
        // apply() writes to disk in the background; the new values can be read at once.
        editor.apply();
    }

    /**
     * Clears every setting; the parking history is kept, being data rather than a setting.
     */
    public void clear() {
        String history = getParkingHistory();
        // The editor clears before any put, whatever the call order; a null history removes the
        // key.
        prefs.edit().clear().putString("parking_history", history).apply();
    }

    public String getAdvertisingId() {
        return prefs.getString("advertising_id", null);
    }

    public void setAdvertisingId(String id) {
        prefs.edit().putString("advertising_id", id).apply();
    }

    public boolean isAdvertisingIdEnabled() {
        return prefs.getBoolean("advertising_id_enabled", false);
    }

    /**
     * The interval the server is told about, in seconds.
     */
    public int getActivityRecognitionDelay() {
        return getActivityRecognitionIntervalSeconds();
    }

    public int getActivityRecognitionIntervalSeconds() {
        return prefs.getInt("activity_recognition_interval_seconds", DEFAULT_ACTIVITY_RECOGNITION_INTERVAL_SECONDS);
    }

    /**
     * How often the battery status is sent while tracking runs, in seconds.
     */
    public int getBatteryStatusIntervalSeconds() {
        // Defaults to 3600 s, that is hourly.
        return prefs.getInt("server_battery_status_interval_seconds", DEFAULT_BATTERY_STATUS_INTERVAL_SECONDS);
    }

    /**
     * With activity recognition on, it runs all the time and a vehicle leaving its spot is
     * confirmed by the geofence; off, it runs only after the geofence was left.
     */
    public boolean isActivityRecognitionEnabled() {
        return prefs.getBoolean("activity_recognition_enabled", false);
    }

    /**
     * Activity recognition could not connect: go on without it.
     */
    public void onActivityRecognitionFailed() {
        // Stays false until a later write, such as server settings holding this key, sets it
        // again.
        prefs.edit().putBoolean("activity_recognition_enabled", false).apply();
    }

    public void setTrackingOn(boolean on) {
        prefs.edit().putBoolean("tracking_on", on).apply();
    }

    public boolean isTrackingOn() {
        return prefs.getBoolean("tracking_on", false);
    }

    public void setFullPrecision(boolean fullPrecision) {
        prefs.edit().putBoolean("full_precision", fullPrecision).apply();
    }

    public boolean isFullPrecision() {
        return prefs.getBoolean("full_precision", false);
    }

    public void setBuildMobility(boolean buildMobility) {
        prefs.edit().putBoolean("build_mobility", buildMobility).apply();
    }

    public boolean isBuildMobility() {
        // Defaults to true when never set, as geofence mode and usage tracking do; the other flags
        // default to false.
        return prefs.getBoolean("build_mobility", true);
    }

    public boolean isLicensed() {
        return prefs.getBoolean("licensed", false);
    }

    public void setLicensed(boolean licensed) {
        prefs.edit().putBoolean("licensed", licensed).apply();
    }

    public boolean isGeofenceModeEnabled() {
        return prefs.getBoolean("geofence_mode_enabled", true);
    }

    /**
     * Whether the last trip ended with the vehicle parked (and not yet vacated).
     */
    public boolean isParked() {
        return prefs.getBoolean("parked", false);
    }

    public void setParked(boolean parked) {
        prefs.edit().putBoolean("parked", parked).apply();
    }

    /**
     * How long to wait before trying again after tracking could not resume, in ms; 0 (unless
     * the server sets it) means no retry.
     */
    public long getSleepingTime() {
        // 1000L makes the product a long: 3,000,000 s as int milliseconds would overflow.
        return prefs.getInt("sleeping_time_seconds", 0) * 1000L;
    }

    /**
     * Continuous location detection, which the server's settings may turn on.
     */
    public boolean isDetectionEnabled() {
        return prefs.getBoolean("detection_enabled", false);
    }

    public boolean isDetectionRunning() {
        return prefs.getBoolean("detection_running", false);
    }

    public void setDetectionRunning(boolean running) {
        prefs.edit().putBoolean("detection_running", running).apply();
    }

    public boolean isTripRecordingEnabled() {
        return prefs.getBoolean("trip_recording_enabled", false);
    }

    public void setTripRecordingEnabled(boolean enable) {
        prefs.edit().putBoolean("trip_recording_enabled", enable).apply();
    }

    public boolean isTripStarted() {
        return prefs.getBoolean("trip_started", false);
    }

    public void setTripStarted(boolean started) {
        prefs.edit().putBoolean("trip_started", started).apply();
    }

    public boolean isUsageTrackingEnabled() {
        return prefs.getBoolean("usage_tracking_enabled", true);
    }

    public void setPauseTripRecordingOnMinBattery(float battery) {
        prefs.edit().putFloat("pause_trip_recording_on_min_battery", battery).apply();
    }

    public float getPauseTripRecordingOnMinBattery() {
        // putServerSettings stores no floats, so only setPauseTripRecordingOnMinBattery changes
        // this.
        return prefs.getFloat("pause_trip_recording_on_min_battery", 0F);
    }

    public String getParkingHistory() {
        // Null until a history is first stored.
        return prefs.getString("parking_history", null);
    }

    public void setParkingHistory(String serialized) {
        prefs.edit().putString("parking_history", serialized).apply();
    }
}
