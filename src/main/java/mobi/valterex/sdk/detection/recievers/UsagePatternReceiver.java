package mobi.valterex.sdk.detection.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.valterex.sdk.TripController;

/**
 * Passes the screen, power, package and network events it is registered for to the current
 * trip's device-usage monitor.
 */
public class UsagePatternReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stamped at delivery, not when the event happened; every action received goes to the
        // monitor.
        TripController.getInstance().getDeviceUsageMonitor().handleEvent(context, intent, System.currentTimeMillis());
    }
}
