/*
 * Reacts to a broadcast by stamping the current time as the tracking finish time and clearing the
 * notification. It then sends the stop-tracking broadcast and cancels the countdown, with log
 * events first and last.
 */
package de.belmevan.milebox.milebox2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.belmevan.milebox.milebox2.Utils.NotificationHelper;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;

public class OnDismissNotificationStopListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        MGUtils.sendEvent("notifcation dissmiss alert3");

        // Writing the finish time before the stop broadcast goes out means the cache already holds
        // it when that broadcast is sent.
        MGPrefsCacheManager.getInstance().putInCashe("finish_tracking_time", System.currentTimeMillis());
        NotificationHelper.cancelNotification();
        NotificationHelper.sendBroadCastWhenPressedStopTrackingFromNotification();
        NotificationHelper.cancelCountDownTimer();
        MGUtils.sendEvent(" Auto stop detected but dismissed after 30 sec");
    }
}
