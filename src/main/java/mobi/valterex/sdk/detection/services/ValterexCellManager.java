package mobi.valterex.sdk.detection.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import mobi.valterex.sdk.common.AlarmScheduler;
import mobi.valterex.sdk.common.DeviceUtils;

/**
 * Keeps the tracker running in the background: tracking runs while this service does, and the
 * system restarts it if it is killed.
 */
public class ValterexCellManager extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, ValterexCellManager.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ValterexCellManager.class));
    }

    /**
     * On Sony devices the stamina-mode checks start with the tracker (pausing it cancels them).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DeviceUtils.isSonyDevice()) {
            AlarmScheduler.scheduleSonyStaminaCheck(this, ValterexService.SONY_STAMINA_CHECK_INTERVAL_MS);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
