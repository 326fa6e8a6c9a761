// Stand-in for Google Play services' GeofencingApi (com.google.android.gms:play-services-location),
// as called by the SDK's GeofenceManager. The host's part is in LocationServices.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * Registers and removes geofences whose transitions are sent to a PendingIntent.
 */
public interface GeofencingApi {

    PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent);

    PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent);
}
