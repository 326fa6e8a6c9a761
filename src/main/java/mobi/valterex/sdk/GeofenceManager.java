/*
 * Registers exit geofences with a 50 m radius through a Google API client, or removes them.
 * Callers fill the list with addCircularGeofence or replaceGeofences, may call requestRemoval, and
 * then call start. Once the client connects, onConnected either removes every geofence tied to
 * this manager's pending intent or adds the collected list, and then disconnects. Geofence events
 * reach ValterexService with the ACTION_GEOFENCE action. The static refreshGeofences is separate:
 * it hands the latest parking record's location to TrackerController.
 */
package mobi.valterex.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

import mobi.valterex.sdk.common.ParkingHistory;
import mobi.valterex.sdk.common.ParkingRecord;
import mobi.valterex.sdk.detection.services.ValterexService;

public class GeofenceManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Created lazily by getClient and reused on later connections.
     */
    GoogleApiClient client;
    /**
     * The geofences to add on the next connection. replaceGeofences swaps in a new list instead of
     * clearing this one.
     */
    private ArrayList<Geofence> geofences;
    Context context;
    /**
     * Chooses between removing and adding in onConnected. Only requestRemoval sets it, and nothing
     * resets it.
     */
    private boolean removing;

    public GeofenceManager(Context context) {
        this.context = context;
        this.geofences = new ArrayList<>();
    }

    private void addGeofence(Geofence geofence) {
        geofences.add(geofence);
    }

    public void addCircularGeofence(Location location, String requestId) {

        // A null location is skipped silently. The fence fires only on exit and never expires.
        if (location != null)
            addGeofence(new Geofence.Builder()
                    .setRequestId(requestId)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT )
                    .setCircularRegion(
                            location.getLatitude(),
                            location.getLongitude(),
                            50.0F
                    )
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build());
    }

    public void replaceGeofences(ArrayList<TimedLocation> locations) {
        // Drops every geofence added earlier. Each request id is the location's timestamp, so two
        // locations with the same timestamp share an id.
        geofences = new ArrayList<>();
        for (TimedLocation location : locations) {
            geofences.add(new Geofence.Builder()
                    .setRequestId(String.valueOf(location.getTimestamp()))
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT )
                    .setCircularRegion(
                            location.getLocation().getLatitude(),
                            location.getLocation().getLongitude(),
                            50.0F
                    )
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build());
        }

    }

    public void start() {
        getClient().connect();
    }

    /**
     * Synchronized so that concurrent callers get one shared client, with this object registered
     * for its callbacks.
     */
    protected synchronized GoogleApiClient getClient() {
        if (client == null) {
            // Create a new GoogleApiClient instance.
            client = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        return client;
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, ValterexService.class);
        intent.setAction("mobi.valterex.sdk.ACTION_GEOFENCE");
        // Request code 105 and the action keep this intent apart from the activity recognition
        // one, which uses 104. FLAG_UPDATE_CURRENT makes each call return a matching intent, so
        // removal by intent reaches the geofences added earlier.
        return PendingIntent.getService(context, 105, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (removing)
            LocationServices.GeofencingApi.removeGeofences(getClient(), getPendingIntent());
        else
            LocationServices.GeofencingApi.addGeofences(getClient(), geofences, getPendingIntent());


        // The disconnect follows right after the request is issued, and its result is not awaited.
        if (getClient().isConnected())
            getClient().disconnect();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failed connection is not reported, and nothing is added or removed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    public void requestRemoval() {
        this.removing = true;
    }

    public static void refreshGeofences(Context context) {
        try {
            ParkingRecord latestRecord = ParkingHistory.getInstance(context).getLatestRecord();
            if (latestRecord != null) {
                // No latest record means nothing is sent. Any exception is printed and swallowed,
                // and the geofence list is left untouched.
                TrackerController.sendLocationEvent(context, latestRecord.getLocation(), "mobi.valterex.sdkGEOFENCE");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
