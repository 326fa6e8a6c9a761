// Stand-in for Google Analytics v4's Tracker (com.google.android.gms:play-services-analytics):
// keeps the hits it is given and logs each (tag "GAv4"); no hit is ever sent.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the hits of one tracking id.
 */
public class Tracker {

    private static final String TAG = "GAv4";

    private final Application application;
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private boolean autoActivityTracking;

    Tracker(Application application, String trackingId) {
        this.application = application;
        this.trackingId = trackingId;
    }

    /**
     * Unlike the Google Analytics tracker, which queues hits and dispatches them to the analytics
     * service, this stub only stores each hit, with the tracking id added as "&tid", and logs it;
     * nothing is ever sent.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        synchronized (hits) {
            hits.add(hit);
        }
        Log.i(TAG, "hit " + hit);
    }

    /**
     * When on, each activity that starts gives a screen view hit named by its class.
     */
    public void enableAutoActivityTracking(boolean enabled) {
        if (enabled && !autoActivityTracking) {
            application.registerActivityLifecycleCallbacks(screenViews);
        } else if (!enabled && autoActivityTracking) {
            application.unregisterActivityLifecycleCallbacks(screenViews);
        }
        autoActivityTracking = enabled;
    }

    private final Application.ActivityLifecycleCallbacks screenViews = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            hit.put("&cd", activity.getClass().getName());
            send(hit);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
