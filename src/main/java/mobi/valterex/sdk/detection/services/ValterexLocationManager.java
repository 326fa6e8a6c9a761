package mobi.valterex.sdk.detection.services;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import mobi.valterex.sdk.SettingsStore;

/**
 * Starts and stops the location fixes the parking detection asks for (LocationUpdateService)
 * and keeps the last fix.
 */
public class ValterexLocationManager {

    /**
     * True while LocationUpdateService takes fixes.
     */
    public static boolean active;
    /**
     * This is process-wide and is null until the first fix. It is lost when the process restarts.
     */
    private static Location lastLocation;

    public static boolean isActive() {
        return active;
    }

    /**
     * @return the last fix taken, or null
     */
    public static Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Only code in this package stores fixes.
     */
    static void onLocation(Location location) {
        lastLocation = location;
    }

    /**
     * Takes fixes for the purpose until one is accurate enough.
     */
    public static void requestLocation(Context context, String purpose) {
        // If LocationUpdateService is already running, the new intent goes to that instance, and
        // the purpose of this request travels with it.
        Intent intent = new Intent(context, LocationUpdateService.class);
        intent.putExtra(LocationUpdateService.EXTRA_PURPOSE, purpose);
        context.startService(intent);
    }

    /**
     * Starts location detection (while it runs the states take no extra fixes) with a fix for
     * the purpose.
     */
    public static void start(Context context, String purpose) {
        // The flag is set before the fix is requested.
        SettingsStore.getInstance(context).setDetectionRunning(true);
        requestLocation(context, purpose);
    }

    public static void stopLocationUpdates(Context context) {
        context.stopService(new Intent(context, LocationUpdateService.class));
        // active is cleared here even if the service was not running.
        active = false;
    }

    public static void stop(Context context) {
        // The flag is cleared before the updates stop, the reverse of the order used in start.
        SettingsStore.getInstance(context).setDetectionRunning(false);
        stopLocationUpdates(context);
    }
}
