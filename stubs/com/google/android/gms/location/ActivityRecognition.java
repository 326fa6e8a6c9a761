// Stand-in for Google Play services' ActivityRecognition (com.google.android.gms:play-services-location),
// with the host's part of its API. The host program is not on these machines: this one keeps the
// PendingIntent each caller registers, with its interval, until it is removed. Only the device
// recognises activities; whoever plays it (a test) sends the intent, carrying an
// ActivityRecognitionResult as that class describes.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the activity recognition API.
 */
public class ActivityRecognition {

    public static final Api API = new Api();

    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionHost();

    private static final class ActivityRecognitionHost implements ActivityRecognitionApi {

        private final Map<PendingIntent, Long> intervals = new HashMap<>();

        @Override
        public synchronized PendingResult<Status> requestActivityUpdates(GoogleApiClient client,
                long detectionIntervalMillis, PendingIntent callbackIntent) {
            // Succeeds without checking the client, whereas Play services needs it connected.
            intervals.put(callbackIntent, detectionIntervalMillis);
            return new PendingResult<>(new Status(Status.SUCCESS));
        }

        @Override
        public synchronized PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
            intervals.remove(callbackIntent);
            return new PendingResult<>(new Status(Status.SUCCESS));
        }
    }
}
