/*
 * Handles the yes and no actions from a notification about stopping tracking. Yes records the
 * finish time, clears the notification and sends the stop-tracking broadcast. No only clears the
 * notification and its countdown. Any other action is ignored.
 */
package de.belmevan.milebox.milebox2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.belmevan.milebox.milebox2.Utils.NotificationHelper;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;

public class SwitchStopListener extends BroadcastReceiver {

    final String ACTION_YES = "yes";
    final String ACTION_NO = "no";
    @Override
    public void onReceive(Context context, Intent intent) {

        // A null action makes this String switch throw, so callers must set one.
        switch (intent.getAction()) {
            case ACTION_YES:
                // The time is cached before the stop broadcast, matching the order used by the
                // dismiss-stop receiver.
                MGPrefsCacheManager.getInstance().putInCashe("finish_tracking_time", System.currentTimeMillis());
                NotificationHelper.cancelNotification();
                NotificationHelper.sendBroadCastWhenPressedStopTrackingFromNotification();
                NotificationHelper.cancelCountDownTimer();

                MGUtils.sendEvent(" Auto stop detected and pressed yes button");
                break;
            case ACTION_NO:
                NotificationHelper.cancelNotification();
                NotificationHelper.cancelCountDownTimer();

                MGUtils.sendEvent(" Auto stop detected and pressed no button");
                break;
            default:
                break;
        }
    }
}
