/*
 * Long-running service with two jobs. It periodically tries to upload stored tracks while the
 * device is online. It also runs an auto-dismiss countdown for the start and stop notifications,
 * driven by two broadcasts registered in onCreate. When the countdown finishes without being
 * cancelled, it performs the start or stop dismissal steps itself. onDestroy stops the timer,
 * unregisters both receivers and then broadcasts a fixed action string.
 */
package de.belmevan.milebox.milebox2.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import de.belmevan.milebox.milebox2.Utils.CountDownTimer;
import de.belmevan.milebox.milebox2.Utils.NotificationHelper;
import de.belmevan.milebox.milebox2.Utils.TrackSender;
import de.belmevan.milebox.milebox2.constants.MBConstants;
import de.belmevan.milebox.milebox2.managers.TrackManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DBTrackingService extends Service {
    /**
     * Non-null while the upload schedule is active; the null check in startTimerCheckDbToSend
     * relies on this to avoid stacking schedules across repeated start commands.
     */
    private Timer mTimer;
    private BroadcastReceiver mBroadcastReceiverDissmiss;
    private BroadcastReceiver mBroadcastReceiverDissmissCancel;
    /**
     * Static, so the countdown reference is shared by every instance and reachable through the
     * static cancel method without a service reference.
     */
    private static CountDownTimer countDownTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        createBroadcastDissmiss();
        createBroadcastDissmissCancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        MGUtils.sendEvent("Sync service is running");

        // Calling this on every start command is harmless because a second call finds the timer
        // already set and returns.
        startTimerCheckDbToSend();

        return START_REDELIVER_INTENT; // при рестарте сервиса, в onStartCommand() передаст последний интент
    }

    public void startTimerCheckDbToSend() {

       // The Handler binds to the calling thread's Looper, which is the main thread when called
       // from onStartCommand. Each upload check is therefore posted back there instead of running
       // on the Timer's own thread.
       final Handler handler = new Handler();

        if (mTimer == null) {
            mTimer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            if (MGConnectionDetector.isConnectingToInternet(getApplicationContext())) {
                                TrackSender.getInstance().sendTrack(null);
                            }
                        }
                    });
                }
            };
            // First run is immediate (delay 0), then repeats every DATA_SEND_INTERVAL milliseconds
            // until stopTimerCheckDbToSend cancels it.
            mTimer.schedule(doAsynchronousTask, 0, MBConstants.DataBase.DATA_SEND_INTERVAL);
        }
    }

    public void stopTimerCheckDbToSend() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        MGUtils.sendEvent("Sync service stopped");
        stopTimerCheckDbToSend();
        if (mBroadcastReceiverDissmiss != null) {
            unregisterReceiver(mBroadcastReceiverDissmiss);
            mBroadcastReceiverDissmiss = null;
        }
        if (mBroadcastReceiverDissmissCancel != null) {
            unregisterReceiver(mBroadcastReceiverDissmissCancel);
            mBroadcastReceiverDissmissCancel = null;
        }
        // Sent after unregistering, so this service's own receivers cannot receive it.
        sendBroadcast(new Intent("YouWillNeverKillMe"));
        super.onDestroy();
    }

    private void createBroadcastDissmiss(){

        MGUtils.sendEvent("timer background log1");
        mBroadcastReceiverDissmiss = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                // A missing extra reads as false, so an intent without it takes the stop path when
                // the countdown finishes.
                boolean isStart = intent.getBooleanExtra("isStart",false);

                if(action.equals("auto_dismiss_push")){
                    startCountDownTimer(isStart);
                }
            }
        };
        registerReceiver(mBroadcastReceiverDissmiss, new IntentFilter("auto_dismiss_push"));
    }

    private void createBroadcastDissmissCancel(){
        MGUtils.sendEvent("timer background log2");
        mBroadcastReceiverDissmissCancel = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {


                String action = intent.getAction();
                if(action.equals("auto_dismiss_push_cancel")){
                    cancelCountDownTimer();
                }
            }
        };
        registerReceiver(mBroadcastReceiverDissmissCancel, new IntentFilter("auto_dismiss_push_cancel"));
    }

    private void startCountDownTimer(final boolean isStart){


        // Each call replaces the static reference, so cancelCountDownTimer reaches only the most
        // recently started countdown.
        countDownTimer = new CountDownTimer(MBConstants.INTERVALS.AUTO_DISMISS_NOTIFICATION_TIMER, MBConstants.INTERVALS.COUNT_DOWN_INTERVAL) {

            public void onTick(long millisUntilFinished) {

                MGUtils.sendEvent("notifcation dissmiss alert1");

            }

            public void onFinish() {

                // The start path opens the main activity and clears the notification. The stop
                // path also stores the finish time before the stop broadcast and clears the
                // current track ID.
                if(isStart) {

                    MGUtils.sendEvent("notifcation dissmiss alert2");

                    NotificationHelper.openMainActivity();
                    NotificationHelper.cancelNotification();
                    MGUtils.sendEvent(" Auto start detected but dismissed after 30 sec");
                }else {
                    MGUtils.sendEvent("notifcation dissmiss alert3");

                    MGPrefsCacheManager.getInstance().putInCashe("finish_tracking_time", System.currentTimeMillis());
                    NotificationHelper.cancelNotification();
                    NotificationHelper.sendBroadCastWhenPressedStopTrackingFromNotification();
                    TrackManager.getInstance().setTrackID(null);
                    MGUtils.sendEvent(" Auto stop detected but dismissed after 30 sec");
                }

            }

        }.start();

    }

    /**
     * Safe to call before any countdown has started, since the null check skips the cancel.
     */
    public static void cancelCountDownTimer(){

        if(countDownTimer != null)
        countDownTimer.cancel();
    }
}
