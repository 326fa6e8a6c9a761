// Stand-in for Google Play services' ActivityRecognitionApi (com.google.android.gms:play-services-location),
// as called by the SDK's ActivityRecognitionClient. The host's part is in ActivityRecognition.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Registers and removes activity recognition updates sent to a PendingIntent.
 */
public interface ActivityRecognitionApi {

    PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent);

    PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent);
}
