/*
 * Foreground service that starts GPS tracking and keeps an ongoing notification describing whether
 * GPS tracking is running. Each start command begins tracking and shows the "stopped working"
 * text. A dynamically registered receiver for the "gps_tracking" action then swaps the text
 * according to a boolean extra. The receiver lives from onCreate to onDestroy.
 */
package de.belmevan.milebox.milebox2.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.MBApplication;
import de.belmevan.milebox.milebox2.constants.MBConstants;
import de.belmevan.milebox.milebox2.managers.GPSTrackerManager;

public class GPSService extends Service {
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        createBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GPSTrackerManager.getInstance().startTracking();

        // The initial text says GPS is stopped; it changes only when a "gps_tracking" broadcast
        // reports true.
        _showNotification(getString(R.string.gps_is_stopped_working));

        return START_STICKY; // если рестартанет, то запустит сэрвис с интентом null
    }

    private void _showNotification(String content) {
        Intent intent = new Intent(this, GPSService.class);
        intent.setAction("de.milebox.action.play");

        // Chooses the dedicated notification icon on Lollipop and above and the launcher icon on
        // older versions.
        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        final Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(content)
                .setSmallIcon(isLollipop ? R.drawable.ic_notification_icon : R.mipmap.ic_launcher)
                .setColor(MBApplication.getAppContext().getResources().getColor(R.color.mb_yellow))
                .setOngoing(true)
                .build();
        // Always uses the same notification ID, so each later call replaces the existing
        // foreground notification instead of adding a new one.
        startForeground(MBConstants.NOTIFICATION_ID.FOREGROUND_SERVICE, notification);
    }

    private void createBroadcast() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // getBoolean returns false when the key is absent, so a broadcast with
                        // extras but no "gps_tracking" key shows the stopped text. A broadcast
                        // with no extras at all changes nothing.
                        if (bundle.getBoolean("gps_tracking")) {
                            _showNotification(getString(R.string.gps_is_working));
                        } else {
                            _showNotification(getString(R.string.gps_is_stopped_working));
                        }
                    }
                }
            }
        };

        registerReceiver(mBroadcastReceiver, new IntentFilter("gps_tracking"));
    }
}
