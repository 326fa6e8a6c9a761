package mobi.valterex.sdk.detection.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import mobi.valterex.sdk.SettingsStore;
import mobi.valterex.sdk.common.AlarmScheduler;
import mobi.valterex.sdk.common.DeviceUtils;
import mobi.valterex.sdk.detection.recievers.TransportModeReceiver;

/**
 * Keeps the tracker running in the background: tracking runs while this service does, and the
 * system restarts it if it is killed.
 */
public class ValterexCellManager extends Service {

    private final TransportModeReceiver transportModeReceiver = new TransportModeReceiver();

    /**
     * The receiver is registered in onCreate and unregistered in onDestroy, and both calls must be
     * given this same instance.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, ValterexCellManager.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ValterexCellManager.class));
    }

    /**
     * The transport-mode prediction is received while the tracker runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("mobi.valterex.sdk.LBA_START_STMP");
        filter.addAction("mobi.valterex.sdk.LBA_STOP_STMP");
        // LocalBroadcastManager delivers only broadcasts sent through it inside this process, so
        // system-wide broadcasts of these actions never reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(transportModeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // This runs before super.onDestroy and undoes the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transportModeReceiver);
        super.onDestroy();
    }

    /**
     * The battery status updates, and on Sony devices the stamina-mode checks, start with the
     * tracker (pausing it cancels them).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start command, so each call to start() schedules both alarms again.
        AlarmScheduler.startBatteryStatusUpdates(this, SettingsStore.getInstance(this).getBatteryStatusIntervalSeconds());
        if (DeviceUtils.isSonyDevice()) {
            AlarmScheduler.scheduleSonyStaminaCheck(this, ValterexService.SONY_STAMINA_CHECK_INTERVAL_MS);
        }
        // START_STICKY makes the system recreate the service after killing it and call this again
        // with a null intent, which is harmless because the intent is not read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
