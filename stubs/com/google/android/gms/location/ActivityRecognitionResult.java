// Stand-in for Google Play services' ActivityRecognitionResult (com.google.android.gms:play-services-location):
// the activity the device recognised, as it reaches the PendingIntent given to
// ActivityRecognitionApi.requestActivityUpdates.
// How an intent carries it: as the Serializable extra "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT",
// e.g. intent.putExtra("com.google.android.gms.location.EXTRA_ACTIVITY_RESULT",
//      new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.IN_VEHICLE, 80), time, elapsed)).
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

/**
 * The most probable activity at a time.
 */
public class ActivityRecognitionResult implements Serializable {

    private static final String EXTRA_RESULT = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

    private final DetectedActivity mostProbableActivity;

    /**
     * Nothing reads the times, so they are not kept.
     */
    public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time, long elapsedRealtimeMillis) {
        this.mostProbableActivity = mostProbableActivity;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getSerializableExtra(EXTRA_RESULT) instanceof ActivityRecognitionResult;
    }

    /**
     * The result the intent carries, or null when it carries none.
     */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_RESULT) : null;
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }
}
