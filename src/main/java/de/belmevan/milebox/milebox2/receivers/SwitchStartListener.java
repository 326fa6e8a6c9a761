/*
 * Handles the yes and no actions from a notification about starting tracking. Both clear the
 * notification and countdown. They also adjust two cached values, the interval and the counter,
 * that govern how the start notification is shown again. Any other action does nothing.
 */
package de.belmevan.milebox.milebox2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.belmevan.milebox.milebox2.Utils.NotificationHelper;
import de.belmevan.milebox.milebox2.constants.MBConstants;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;

public class SwitchStartListener extends BroadcastReceiver {
    final String ACTION_YES = "yes";
    final String ACTION_NO = "no";
    @Override
    public void onReceive(Context context, Intent intent) {

        // Switching on a String requires a non-null action; an intent without an action throws
        // before any case runs.
        switch (intent.getAction()) {
            case ACTION_YES:
                // Yes stamps the start time, opens the main activity and then resets the
                // notification state to its defaults: the standard interval and a counter of 0.
                MGPrefsCacheManager.getInstance().putInCashe("start_tracking_time", System.currentTimeMillis());
                NotificationHelper.openMainActivity();
                NotificationHelper.cancelNotification();
                NotificationHelper.cancelCountDownTimer();
                MGUtils.sendEvent("Auto start detected and pressed yes button");
                MGPrefsCacheManager.getInstance().putInCashe("show_start_notification_interval", MBConstants.INTERVALS.SHOW_START_NOTIFICATION_INTERVAL);
                MGPrefsCacheManager.getInstance().putInCashe("show_start_notification_count", 0);
                break;
            case ACTION_NO:
                NotificationHelper.cancelNotification();
                NotificationHelper.cancelCountDownTimer();

                MGUtils.sendEvent(" Auto start detected and pressed no button");
                // Nothing here increments the counter, so it is read as stored elsewhere, with 0
                // if it is absent. For example, a counter of 1 selects the second interval and
                // stores -1. A counter of 0 or -1 keeps the standard interval and leaves the
                // counter unchanged.
                int count = MGPrefsCacheManager.getInstance().getIntFromCashe("show_start_notification_count",0);
                if (count == 1){
                    MGPrefsCacheManager.getInstance().putInCashe("show_start_notification_interval", MBConstants.INTERVALS.SHOW_START_NOTIFICATION_INTERVAL2);
                    MGPrefsCacheManager.getInstance().putInCashe("show_start_notification_count", -1);
                }else {
                    MGPrefsCacheManager.getInstance().putInCashe("show_start_notification_interval", MBConstants.INTERVALS.SHOW_START_NOTIFICATION_INTERVAL);
                }

                break;
            default:
                break;
        }
    }
}
