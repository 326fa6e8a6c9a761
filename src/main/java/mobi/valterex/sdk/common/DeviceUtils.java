package mobi.valterex.sdk.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.valterex.sdk.SettingsStore;

/**
 * Facts about the device, and small helpers the SDK shares.
 */
public class DeviceUtils {

    private static final String TAG = "ValterexSDK";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static String getDeviceId(Context context) {
        // The platform's ANDROID_ID setting, read as a string.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * E.g. "2016-05-02T17:04:11.250+0200".
     */
    public static String formatTimestamp(long millis) {
        // A new formatter on each call because SimpleDateFormat is not thread-safe; Locale.US
        // keeps ASCII digits and Z gives the device's current offset.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(millis));
    }

    private static Intent getBatteryStatus(Context context) {
        // A null receiver registers nothing and only returns the last sticky battery intent, or
        // null.
        return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static boolean isCharging(Context context) {
        Intent battery = getBatteryStatus(context);
        // EXTRA_PLUGGED is 0 on battery, so any kind of plug counts as charging.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * @return the battery charge in percent, or -1 when it is not known
     */
    public static float getBatteryLevel(Context context) {
        Intent battery = getBatteryStatus(context);
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // E.g. level 45 of scale 50 gives 90.0; a missing extra or a scale of 0 gives -1 instead
        // of a division by zero.
        return level < 0 || scale <= 0 ? -1 : level * 100F / scale;
    }

    /**
     * Tracking needs a location receiver.
     */
    public static boolean isDeviceSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matched by class name alone, so any listed running service of that class counts.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSonyDevice() {
        return "sony".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Tracking is held back while Sony's stamina mode is on.
     */
    public static boolean isTrackingRestricted(Context context) {
        // The context is not read; only the in-memory stamina flag decides, which is false in a
        // fresh process until set.
        return AppState.getInstance().isSonyStaminaActive();
    }

    /**
     * The parking callbacks are given only for the modes of transport the setting
     * "server_transport_mode_prediction_callback_mode" names, e.g. "car" or "car,bus".
     */
    public static boolean isTransportModeAllowed(Context context) {
        String callbackMode = SettingsStore.getInstance(context).getString("server_transport_mode_prediction_callback_mode",
                SettingsStore.DEFAULT_TRANSPORT_MODE_CALLBACK_MODE);
        String predicted = AppState.getInstance().getPredictedTransportMode().getValue();
        // Entries are trimmed, so "car, bus" matches as well as "car,bus"; the comparison is
        // case-sensitive.
        for (String mode : callbackMode.split(",")) {
            if (mode.trim().equals(predicted)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Predicting the mode of transport needs an accelerometer.
     */
    public static boolean isTransportModeSupported(Context context) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensors != null && sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    /**
     * Whether trips are started when a vehicle leaves its parking spot (the "build mobility"
     * setting).
     */
    public static boolean isTripTrackingEnabled(Context context) {
        return SettingsStore.getInstance(context).isBuildMobility();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only the active network counts: a connected Wi-Fi that is not the active network gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Moves the next licence check to delay ms from now; a granted licence resumes tracking.
     */
    public static void scheduleWakeUp(Context context, long delay) {
        AlarmScheduler.startLicenseCheck(context, delay, AlarmScheduler.TWELVE_HOURS_MS);
    }

    /**
     * @param frequency the sampling period in microseconds, e.g. 10000
     * @return the samples per second, e.g. 100
     */
    public static int toSamplingRate(int frequency) {
        // E.g. 20000 gives 50; a zero or negative period gives 0 instead of a division by zero.
        return frequency > 0 ? 1000000 / frequency : 0;
    }
}
