/*
 * Process-wide singleton that lets the host app turn trip recording on and off and set a minimum
 * battery threshold, both persisted through SettingsStore, and that pauses the TripController. The
 * paused flag lives only in this instance, so isPaused reflects the pauseTripRecorder or setPause
 * calls made in this process.
 */
package mobi.valterex.sdk.app.triprecorder;

import android.content.Context;
import android.util.Log;

import mobi.valterex.sdk.SettingsStore;
import mobi.valterex.sdk.TrackerController;
import mobi.valterex.sdk.TripController;
import mobi.valterex.sdk.common.SdkFileLogger;

public class TripRecorder {

    public static final String FILE_DIR = SdkFileLogger.DIR;

    private static TripRecorder instance = null;

    private TripRecorderInterface mTripRecorderInterface;
    private boolean mPaused;

    private TripRecorder () {}

    public static TripRecorder getInstance(){
        if(instance == null){
            instance = new TripRecorder();
        }

        return instance;
    }

    public void setTripRecordingStatus(Context context, boolean enable) {
        SettingsStore.getInstance(context).setTripRecordingEnabled(enable);
        // Disabling also pauses at once; enabling does not clear the paused flag.
        if (enable == false) {
            pauseTripRecorder(context);
        }
    }

    public boolean isTripRecordingEnabled(Context context){
        return SettingsStore.getInstance(context).isTripRecordingEnabled();
    }

    public TripRecorderInterface getListener() {
        return mTripRecorderInterface;
    }

    public void setListener(TripRecorderInterface aListener) {
        mTripRecorderInterface = aListener;
    }

    public void setPauseTripRecordingOnMinBattery(Context context, float aBattery){
        SettingsStore.getInstance(context).setPauseTripRecordingOnMinBattery(aBattery);
    }

    public float getPauseTripRecordingOnMinBattery(Context context){
        return SettingsStore.getInstance(context).getPauseTripRecordingOnMinBattery();
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void pauseTripRecorder(Context context) {
        try {
            // The log line is written only when driving is detected, but the pause itself happens
            // either way.
            if (TrackerController.isDrivingNow(context)) SdkFileLogger.log(Log.INFO,"trip_recorder,trip_recorder_paused,");
            // Set before the controller call, so the flag reads paused even if that call throws.
            mPaused = true;
            TripController.getInstance().pause(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPause(boolean paused) {
        mPaused = paused;
    }
}
