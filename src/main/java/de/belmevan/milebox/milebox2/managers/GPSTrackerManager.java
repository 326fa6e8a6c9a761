/*
 * Singleton that records a movement track. It opens a track row in the database, listens to
 * high-accuracy location fixes, and every DATA_ADD_INTERVAL writes the latest speed, acceleration,
 * position and accuracy as a detail row. The location listener and the write timer share
 * mTrackDetails, and the timer posts its database write through a Handler on the thread that
 * started tracking. The open row's id passes between steps as the cached "table_track_id" value.
 * Either stopTracking or the stop countdown closes that row and resets the value to -1.
 */
package de.belmevan.milebox.milebox2.managers;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import de.belmevan.milebox.milebox2.MBApplication;
import de.belmevan.milebox.milebox2.Utils.CountDownTimer;
import de.belmevan.milebox.milebox2.Utils.NotificationHelper;
import de.belmevan.milebox.milebox2.constants.MBConstants;
import de.belmevan.milebox.milebox2.database.DBProvider;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.utils.MGDateManager;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;
import de.belmevan.milebox.milebox2.models.TrackDetails;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GPSTrackerManager {
    /**
     * Passed to the location request as the minimum distance between fixes.
     */
    private static final float DISTANCE_HIGH = 1;
    /**
     * Passed to the location request as the interval between fixes.
     */
    private static final long INTERVAL_HIGH = 100;

    /**
     * Singleton
     */
    private static GPSTrackerManager ourInstance = new GPSTrackerManager();

    public static GPSTrackerManager getInstance() {
        return ourInstance;
    }

    private Timer mTimer;
    private TrackDetails mTrackDetails;
    private CountDownTimer mStopCountDownTimer;
    /**
     * True when the next fix starts a new pair. Fixes are taken two at a time: the first serves as
     * the baseline and the second is used to compute acceleration.
     */
    private  boolean isFirstSpeed = true;
    private float previousSpeed;
    private float currentSpeed;
    private long previousTime;
    private long currentTime;

    private GPSTrackerManager() {

    }

    /**
     * The order of steps matters. The track row and its cached id are created first, so paired
     * fixes fill mTrackDetails with the right id. mTrackDetails also exists before the timer's
     * first run. Call this on a thread with a Looper, because startTimerAddDataToDb creates its
     * Handler on the calling thread.
     */
    public void startTracking() {


        final LocationParams locationParams = new LocationParams.Builder()
                .setAccuracy(LocationAccuracy.HIGH)
                .setInterval(INTERVAL_HIGH)
                .setDistance(DISTANCE_HIGH)
                .build();

        // добавляем данные об активном треке в таблицу треков
        initTrackDataInTable();

        mTrackDetails = new TrackDetails();
        isFirstSpeed = true;
        startTimerAddDataToDb();

        SmartLocation.with(MBApplication.getAppContext()).location()
                .config(locationParams)
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        // Every fix, paired or not, refreshes the last-change time and broadcasts
                        // its speed under the action "speed_filter" with the extra "speed".
                        MGPrefsCacheManager.getInstance().putInCashe("time_of_last_location_change",System.currentTimeMillis());
                        Intent intent = new Intent("speed_filter");
                        intent.putExtra("speed", location.getSpeed());
                        // Broadcast you event
                        MBApplication.getAppContext().sendBroadcast(intent);
                        Log.d("myLogs", location.getLatitude() + " " + location.getLongitude() + " " + location.getSpeed());

                        float acceleration = 0f;

                        if(isFirstSpeed){
                            previousSpeed = location.getSpeed();
                            previousTime = location.getTime();
                            isFirstSpeed = false;

                        }else {

                            currentSpeed = location.getSpeed();
                            currentTime = location.getTime();
                            // Divides the millisecond difference of the two long values by 1000
                            // using integer truncation, so a gap under one second gives 0 and
                            // acceleration stays 0. For example, times 5000 and 7500 give 2500 /
                            // 1000 = 2, and speeds 3 and 7 then give (7 - 3) / 2 = 2.
                            float tDelta = (((currentTime - previousTime )/1000) ==0 ? 0 : (currentTime-previousTime)/1000) ;
                            if(tDelta!=0){
                                acceleration = (currentSpeed-previousSpeed)/tDelta ;
                            }

                            // Resetting here makes the next fix a new baseline. mTrackDetails is
                            // therefore refreshed on the second, fourth, sixth fix and so on, and
                            // the timer writes the same values again in between.
                            isFirstSpeed = true;

                            if (MGPrefsCacheManager.getInstance() != null) {
                                // Reads the row id cached by initTrackDataInTable; the -1 default
                                // means no row is open.
                                mTrackDetails.setId(String.valueOf(MGPrefsCacheManager.getInstance().getLongFromCache("table_track_id", -1)));
                            } else {
                                mTrackDetails.setId("-1");
                            }
                            mTrackDetails.setSpeed(String.valueOf(location.getSpeed()));
                            mTrackDetails.setAcceleration(String.valueOf(acceleration));
                            mTrackDetails.setLat(String.valueOf(location.getLatitude()));
                            mTrackDetails.setLng(String.valueOf(location.getLongitude()));
                            mTrackDetails.setAccuracy(String.valueOf(location.getAccuracy()));
                        }

                    }
                });
    }

    /**
     * Inserts a row for TrackManager's current track id with the start time and an empty third
     * value. It then caches the returned row id, which fixes use for their detail rows and
     * updateTrackDataInTable uses to close the row.
     */
    private void initTrackDataInTable() {
        // add new track data to track db table and save track table id
        String startAt = MGDateManager.getDate(System.currentTimeMillis());
        String trackId = TrackManager.getInstance().getTrackID();
        long trackTableId = DBProvider.getInstance().getDBTracks().addTrack(trackId, startAt, "");
        MGPrefsCacheManager.getInstance().putInCashe("table_track_id", trackTableId);

    }

    /**
     * Returns a value from min to max inclusive: nextInt(max - min + 1) yields 0 to max - min, and
     * adding min shifts that range. For 1 and 6, nextInt(6) gives 0 to 5, so the result is 1 to 6.
     * A max below min gives a non-positive bound, which nextInt rejects with
     * IllegalArgumentException.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Stops location updates, then the write timer, then closes the track row, storing
     * isManualStop with the finish time.
     */
    public void stopTracking(boolean isManualStop) {
        MGUtils.sendEvent("stop timer to value to db");

        SmartLocation.with(MBApplication.getAppContext()).location().stop();
        stopTimerAddDataToDb();
        updateTrackDataInTable(isManualStop);
    }

    private void updateTrackDataInTable(boolean isManualStop) {
        long tableTrackId = MGPrefsCacheManager.getInstance().getLongFromCache("table_track_id", -1);

        MGUtils.sendEvent("finished_at updated2");

        // Closes the row only for a positive cached id, then resets the cache to -1, so a second
        // call does nothing.
        if (tableTrackId > 0) {
            String finishAt = MGDateManager.getDate(System.currentTimeMillis());
            DBProvider.getInstance().getDBTracks().updateTrackFinishAtAndFinishType(finishAt, tableTrackId, isManualStop);
            MGPrefsCacheManager.getInstance().putInCashe("table_track_id", -1);
        }
    }

    public void startTimerAddDataToDb() {
        // Bound to the calling thread's Looper, so each database write runs on that thread and not
        // on the Timer's background thread.
        final Handler handler = new Handler();
        // start the timer only if it is not already running
        if (mTimer == null) {
            // Create a new timer instance
            mTimer = new Timer();

            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the write when tracking has stopped and mTrackDetails is null,
                            // or when no id has been set yet. This also covers runs that were
                            // posted before stopTimerAddDataToDb.
                            if (mTrackDetails != null && mTrackDetails.getId()!=null) {

                                DBProvider.getInstance().getDBTrackDetails().addTrackDetail(Long.parseLong(mTrackDetails.getId()),
                                                                                            mTrackDetails.getSpeed(),
                                                                                            String.valueOf(MGDateManager.getDate(System.currentTimeMillis())),
                                                                                            mTrackDetails.getAcceleration(),
                                                                                            mTrackDetails.getLat(),
                                                                                            mTrackDetails.getLng(),
                                                                                            mTrackDetails.getAccuracy());

                            }
                        }
                    });
                }
            };

            // run timer every second
            mTimer.schedule(doAsynchronousTask, 0, MBConstants.DataBase.DATA_ADD_INTERVAL);
        }
    }

    public void stopTimerAddDataToDb() {
        if (mTimer != null) {
            // Clearing mTrackDetails before cancelling makes any write still queued on the Handler
            // skip.
            mTrackDetails = null;
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void startLocalStopTimer() {
        // Cancels any running countdown first, so only one countdown is held in
        // mStopCountDownTimer.
        stopLocatStopTimer();
        // 8 hours, ticking every second.
        mStopCountDownTimer = new CountDownTimer(MBConstants.INTERVALS.STOP_TRIP_AFTER, MBConstants.INTERVALS.COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                MGUtils.sendEvent("stopped after 8 hours");
                TrackManager.getInstance().setTrackingInProcess(false);
                NotificationHelper.cancelNotification();
                updateTrackDataInTable(false);
                NotificationHelper.sendBroadCastWhenPressedStopTrackingFromNotification();
                TrackManager.getInstance().setTrackID(null);
            }
        }.start();
    }

    public void stopLocatStopTimer() {
        if (mStopCountDownTimer != null) {
            mStopCountDownTimer.cancel();
        }
    }
}
