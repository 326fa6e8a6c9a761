// Stand-in for Google Play services' GeofencingEvent (com.google.android.gms:play-services-location):
// a geofence transition, as it reaches the PendingIntent given to GeofencingApi.addGeofences.
// Only the device produces transitions. How an intent carries one (whoever plays the device puts
// these extras):
//   "com.google.android.gms.location.EXTRA_GEOFENCE_TRANSITION"  int, e.g. Geofence.GEOFENCE_TRANSITION_EXIT
//   "com.google.android.gms.location.EXTRA_GEOFENCE_ERROR"       int error code, only when the event is an error
package com.google.android.gms.location;

import android.content.Intent;

/**
 * The transition read from an intent.
 */
public class GeofencingEvent {

    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_GEOFENCE_TRANSITION";
    private static final String EXTRA_ERROR = "com.google.android.gms.location.EXTRA_GEOFENCE_ERROR";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        // A null intent gives an event that throws on use; Play services returns null.
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return intent.hasExtra(EXTRA_ERROR);
    }

    /**
     * The transition, or -1 when the intent carries none.
     */
    public int getGeofenceTransition() {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }
}
