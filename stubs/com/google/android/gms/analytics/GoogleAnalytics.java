// Stand-in for Google Analytics v4 in Google Play services (com.google.android.gms:play-services-analytics).
// Hits are built and kept by each Tracker and logged; none is ever sent.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

/**
 * Makes the trackers of an application.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Application application;

    private GoogleAnalytics(Application application) {
        this.application = application;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics((Application) context.getApplicationContext());
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(application, trackingId);
    }
}
