package mobi.valterex.sdk.detection.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import mobi.valterex.sdk.ParkingStateMachine;
import mobi.valterex.sdk.ServerCalls;
import mobi.valterex.sdk.SettingsStore;
import mobi.valterex.sdk.StatsCollector;
import mobi.valterex.sdk.TransportMode;
import mobi.valterex.sdk.common.AlarmScheduler;
import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.DebugLog;
import mobi.valterex.sdk.common.DeviceUtils;

/**
 * The server's transport-mode prediction (STMP). LBA_START_STMP records the accelerometer for the
 * configured recording length, then asks the server which mode of transport the recording shows,
 * keeps the answer in AppState and moves on the parking state machine, which waits for it.
 * LBA_STOP_STMP (the wait alarm is over) stops the recording; what it recorded is still sent.
 */
public class TransportModeReceiver extends BroadcastReceiver implements SensorEventListener {

    /**
     * Bound to the main looper, so the delayed stop runs on the main thread after onReceive has
     * returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on every start broadcast; holds the readings of the latest recording.
     */
    private StatsCollector collector;

    @Override
    public void onReceive(final Context context, Intent intent) {
        final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if ("mobi.valterex.sdk.LBA_STOP_STMP".equals(intent.getAction())) {
            sensors.unregisterListener(this);
            return;
        }
        SettingsStore settings = SettingsStore.getInstance(context);
        collector = new StatsCollector();
        sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                DeviceUtils.toSamplingRate(settings.getInt("server_transport_mode_prediction_acceleration_frequency", 10000)));
        // Scheduled before recording starts; when the wait is over, LBA_STOP_STMP ends the
        // recording early.
        AlarmScheduler.scheduleStmpCallWait(context);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sensors.unregisterListener(TransportModeReceiver.this);
                predict(context, collector.toJson());
            }
        }, settings.getInt("server_transport_mode_prediction_recording_length_seconds", 120) * 1000L);
    }

    /**
     * The request blocks, so it is sent off the main thread; the machine moves on there after the
     * answer, or without one (the mode stays as it was) when the request failed.
     */
    private static void predict(final Context context, final JSONObject features) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ServerCalls.getInstance(context).sendTransportModeRequest(features, new ServerCalls.ApiKeyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Runs on the background thread before onPostExecute, so the machine sees
                        // the new mode.
                        AppState.getInstance().setPredictedTransportMode(TransportMode.fromValue(response.optString("transport_mode")));
                    }

                    @Override
                    public void onError(int statusCode, String error) {
                        DebugLog.log("STMP failed, status " + statusCode + ": " + error);
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread whether the request succeeded or not.
                ParkingStateMachine.getInstance().onParkingStarted(context);
            }
        }.execute();
    }

    /**
     * Each reading is kept as the acceleration's magnitude in m/s^2.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // E.g. readings (3, 4, 0) give 5; a phone at rest reads about 9.81 because the
        // accelerometer includes gravity.
        collector.addValue("acceleration", Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
