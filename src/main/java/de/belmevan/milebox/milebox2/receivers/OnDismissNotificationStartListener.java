/*
 * Reacts to a broadcast by logging, opening the main activity, then clearing the notification and
 * its countdown, and logging again. Unlike the stop counterpart, it stores no tracking time in the
 * cache.
 */
package de.belmevan.milebox.milebox2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.belmevan.milebox.milebox2.Utils.NotificationHelper;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;

public class OnDismissNotificationStartListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        MGUtils.sendEvent("notifcation dissmiss alert2");
        NotificationHelper.openMainActivity();
        NotificationHelper.cancelNotification();
        NotificationHelper.cancelCountDownTimer();
        MGUtils.sendEvent(" Auto start detected but dismissed after 30 sec");
    }
}
