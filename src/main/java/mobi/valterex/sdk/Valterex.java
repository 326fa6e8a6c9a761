package mobi.valterex.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import mobi.valterex.sdk.common.AppState;

/**
 * The SDK's entry point for the app: starts and stops parking detection and passes what it
 * detects to the app's listener.
 */
public class Valterex {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static Valterex instance;

    private Context context;
    private ValterexInterface listener;

    /**
     * The instance works with the application context of the latest call.
     */
    public static synchronized Valterex getInstance(Context context) {
        if (instance == null) {
            instance = new Valterex();
        }
        // Each call replaces the stored context with the caller's application context, so the
        // singleton never holds an Activity and the latest caller's context is used.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * The dangerous permissions start() needs granted: detection works on the device's location.
     */
    public static String[] getAllRequiredDangerousPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * To be called from Application.onCreate: reports the app's return to the server and resumes
     * tracking that was on.
     */
    public void setAppOnCreate(Application app) {
        AppState.getInstance().onAppLaunched();
        TrackerController.onAppStart(app);
    }

    /**
     * Stays null until set; LocationUpdateService checks for null before calling it.
     */
    public void setListener(ValterexInterface listener) {
        this.listener = listener;
    }

    public ValterexInterface getListener() {
        return listener;
    }

    /**
     * Starts tracking with the stored full-precision choice; the first start asks the server for
     * the licence.
     *
     * @throws Exception when Play services is missing or a permission is not granted
     */
    public void start() throws Exception {
        TrackerController.startTracking(context, SettingsStore.getInstance(context).isFullPrecision(), true);
    }

    public void stop() {
        TrackerController.stopTracking(context);
    }

    public void enableFullPrecision(boolean enable) {
        TrackerController.setFullPrecision(context, enable);
    }

    public boolean isTrackerRunning() {
        return TrackerController.isServiceRunning(context);
    }

    /**
     * Whether the app turned tracking on (and did not stop it).
     */
    public boolean isEnabled() {
        // Only a level above zero counts as enabled.
        return TrackerController.getTrackingLevel(context) > 0;
    }
}
