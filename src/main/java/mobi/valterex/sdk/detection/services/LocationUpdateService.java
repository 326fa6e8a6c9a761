/*
 * Listens for GPS fixes for one purpose per run. Each start command registers the listener once
 * and arms or re-arms a two-minute stop timer. Each fix goes first to ValterexLocationManager,
 * then to the app's listener, to the trip controller when searching, and last to the parking state
 * machine, which gets this service and its handler so it can stop the run.
 * ValterexLocationManager.active is true between a successful start and any stop.
 */
package mobi.valterex.sdk.detection.services;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import mobi.valterex.sdk.ParkingStateMachine;
import mobi.valterex.sdk.TripController;
import mobi.valterex.sdk.Valterex;
import mobi.valterex.sdk.ValterexInterface;
import mobi.valterex.sdk.common.DebugLog;

/**
 * Takes GPS fixes for a purpose ("STARTING_POINT", "SEARCH", "ENDING_POINT") and hands each to
 * the parking state machine, which stops it once a fix is accurate enough. Without such a fix it
 * stops after two minutes.
 */
public class LocationUpdateService extends DetectionService implements LocationListener {

    /**
     * A later start without this extra keeps the purpose of the earlier start.
     */
    public static final String EXTRA_PURPOSE = "mobi.valterex.sdk.EXTRA_LOCATION_PURPOSE";
    private static final long MAX_DETECTION_MS = 2 * 60 * 1000;

    /**
     * Created with the service on the main thread and shared with the state machine, so
     * stopUpdates also removes anything the machine posted on it.
     */
    private final Handler handler = new Handler();
    private String purpose;
    /**
     * Prevents a second registration on repeated starts and a removeUpdates call when nothing was
     * registered.
     */
    private boolean receiving;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent or no purpose keeps the current one; only a first start
        // without a purpose stops at once.
        if (intent != null && intent.getStringExtra(EXTRA_PURPOSE) != null) {
            purpose = intent.getStringExtra(EXTRA_PURPOSE);
        }
        if (purpose == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            if (!receiving) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Minimum interval of 1000 ms and minimum distance 0 m: a fix about every second,
                // however little the phone moves.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                receiving = true;
            }
        } catch (SecurityException e) {
            DebugLog.logException(e);
            stopDetection();
            return START_NOT_STICKY;
        }
        ValterexLocationManager.active = true;
        // Re-arming gives each start command a full two minutes. Example: started at 0 s and again
        // at 90 s, it stops at 210 s unless the machine stops it earlier.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopDetection();
            }
        }, MAX_DETECTION_MS);
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        ValterexLocationManager.onLocation(location);
        ValterexInterface listener = Valterex.getInstance(this).getListener();
        if (listener != null) {
            listener.newLocationReceived(location);
        }
        if ("SEARCH".equals(purpose)) {
            TripController.getInstance().onSearching(this, location);
        }
        // Passes the service itself so the machine can call stopDetection once a fix is accurate
        // enough.
        ParkingStateMachine.getInstance().onLocationUpdate(this, this, location, handler, purpose);
    }

    @Override
    public void stopDetection() {
        // Updates stop before stopSelf; onDestroy calls stopUpdates again, which the receiving
        // flag turns into no further removeUpdates call.
        stopUpdates();
        super.stopDetection();
    }

    @Override
    public void onDestroy() {
        // Also covers the system ending the service without stopDetection.
        stopUpdates();
        super.onDestroy();
    }

    private void stopUpdates() {
        handler.removeCallbacksAndMessages(null);
        if (receiving) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            receiving = false;
        }
        ValterexLocationManager.active = false;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
