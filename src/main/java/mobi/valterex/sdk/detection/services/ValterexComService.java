/*
 * Handles intents one at a time on the IntentService's worker thread and switches on their action:
 * a licence check, a battery report, or a stamina-mode log sent through ServerCalls. The licence
 * answer updates the licensed flag in SettingsStore and pauses or resumes tracking through
 * TrackerController. The battery report keeps the level and time of the previous report in private
 * SharedPreferences, so each report covers the span since the one before.
 */
package mobi.valterex.sdk.detection.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import org.json.JSONObject;

import mobi.valterex.sdk.BatteryStats;
import mobi.valterex.sdk.ServerCalls;
import mobi.valterex.sdk.SettingsStore;
import mobi.valterex.sdk.TrackerController;
import mobi.valterex.sdk.Valterex;
import mobi.valterex.sdk.ValterexInterface;
import mobi.valterex.sdk.common.DebugLog;
import mobi.valterex.sdk.common.DeviceUtils;

/**
 * Talks to the SDK's server off the main thread: the licence check, the battery status and the
 * stamina-mode status.
 */
public class ValterexComService extends IntentService {

    public ValterexComService() {
        super("ValterexComService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Switching on a null String throws a NullPointerException, so intents without an action
        // are dropped here.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // The application context stays valid even if a callback runs after the IntentService has
        // stopped itself.
        Context context = getApplicationContext();
        // Actions not listed fall through and do nothing.
        switch (intent.getAction()) {
            case "mobi.valterex.sdk.ACTION_LICENSE_CHECK.":
                checkLicense(context);
                break;
            case "mobi.valterex.sdk.ACTION_TRANSMIT_BATTERY_STATUS.":
                transmitBatteryStatus(context);
                break;
            case "mobi.valterex.sdk.ACTION_SONY_STAMINA_ACTIVE_STATUS":
                ServerCalls.getInstance(context).logSonyStaminaMode();
                break;
        }
    }

    /**
     * A granted licence stores the server's settings and resumes tracking; a refused one stops
     * tracking that ran and tells the app why.
     */
    private void checkLicense(final Context context) {
        ServerCalls.getInstance(context).validateApiKey(new ServerCalls.ApiKeyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                SettingsStore settings = SettingsStore.getInstance(context);
                settings.setLicensed(true);
                // The "settings" object is optional; without it the stored settings stay as they
                // were.
                JSONObject serverSettings = response.optJSONObject("settings");
                if (serverSettings != null) {
                    settings.putServerSettings(serverSettings);
                }
                TrackerController.resumeTracking(context);
            }

            @Override
            public void onError(int statusCode, String error) {
                DebugLog.log("Licence refused, status " + statusCode);
                SettingsStore settings = SettingsStore.getInstance(context);
                // The old flag is read before it is overwritten. Tracking is paused only when it
                // was licensed before, so a refusal on a device that was never licensed pauses
                // nothing, while the listener is told in both cases.
                boolean wasLicensed = settings.isLicensed();
                settings.setLicensed(false);
                if (wasLicensed) {
                    TrackerController.pauseTracking(context);
                }
                ValterexInterface listener = Valterex.getInstance(context).getListener();
                // No listener may be registered, and then the status code is only logged.
                if (listener != null) {
                    listener.activationFailed(statusCode);
                }
            }
        });
    }

    /**
     * Sends the level now and at the previous transmission, and the battery's facts.
     */
    private void transmitBatteryStatus(Context context) {
        // Holds "level" and "time" from the previous transmission.
        SharedPreferences prefs = context.getSharedPreferences("mobi.valterex.sdk.battery", Context.MODE_PRIVATE);
        // A null receiver registers nothing and returns the sticky ACTION_BATTERY_CHANGED intent,
        // which can be null.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        long now = System.currentTimeMillis();
        float level = DeviceUtils.getBatteryLevel(context);

        BatteryStats stats = new BatteryStats();
        // On the first run nothing is stored, so the start level equals the current level and the
        // interval is 0. Example: stored level 40 at time T, now 55 at T + 900000 ms, gives start
        // 40, end 55, interval 900 s and recharged 1.
        stats.levelAtStart = prefs.getFloat("level", level);
        stats.levelAtEnd = level;
        stats.levelCheckInterval = (now - prefs.getLong("time", now)) / 1000;
        // The ternary binds more loosely than ||, so a rise in level or charging right now gives
        // 1.
        stats.isRechargedInInterval = level > stats.levelAtStart || DeviceUtils.isCharging(context) ? 1 : 0;
        // Health is sent as its integer code in text form, with 0 when the extra is missing.
        stats.batteryHealth = battery == null ? null : String.valueOf(battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0));
        stats.batteryTechnology = battery == null ? null : battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        stats.isTrackerRunning = TrackerController.isServiceRunning(context) ? 1 : 0;
        // The new level and time are written before the send, so the next interval starts now
        // whatever the send's outcome.
        prefs.edit().putFloat("level", level).putLong("time", now).apply();
        ServerCalls.getInstance(context).logBatteryLevel(stats);
    }
}
