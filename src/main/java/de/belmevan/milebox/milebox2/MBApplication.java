/*
 * Starts the third-party SDKs when the process is created, then the preferences cache, the shared
 * context, the Valterex parking listener and the analytics tracker, in that order. The static
 * fields give other classes a way to reach the application, its context and the tracker without a
 * Context of their own, so each of them is null until onCreate has set it. Valterex reports
 * driving events to this object. Parking, vacated-parking and canceled-vacating events are logged
 * through MGUtils. If the stored login or guest flag is set, they then ask NotificationHelper to
 * prompt the user to stop or start a trip.
 */
package de.belmevan.milebox.milebox2;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.firebase.client.Firebase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.NotificationHelper;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import mobi.valterex.sdk.Valterex;
import mobi.valterex.sdk.ValterexInterface;
import mobi.valterex.sdk.TransportMode;

/**
 * Application subclass that initialises the SDKs, keeps static handles to itself, its context and
 * the analytics tracker, and receives Valterex parking callbacks.
 */
public class MBApplication extends MultiDexApplication implements ValterexInterface {

    /**
     * Set in onCreate and returned by getInstance; null before onCreate runs.
     */
    private static MBApplication _instance;
    private static Context context;
    private static Tracker tracker;
    private static GoogleAnalytics analytics;

    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    /**
     * Holds whatever activity was last passed to setCurrentActivity; null until then.
     */
    private Activity mCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        // Crashlytics and Twitter are registered in one Fabric.with call, with the Twitter kit
        // built from authConfig above.
        Fabric.with(this, new Crashlytics(),new Twitter(authConfig));
        Branch.getAutoInstance(this);
        Firebase.setAndroidContext(this);
        // The instance is published before init() and the Valterex setup, so code reached from
        // those calls can already use getInstance().
        _instance = this;
        init();
        // NotificationHelper reads this context when its class is loaded, so it has to be set
        // before the Valterex listener below can deliver a callback that reaches it.
        MBApplication.context = getApplicationContext();
        Valterex valterex = Valterex.getInstance(getApplicationContext());
        valterex.setAppOnCreate(this);
        // Valterex callbacks come to this object from here on; each notifying callback checks the
        // login or guest flag before showing anything.
        valterex.setListener(this);
        // tracker() returns null until this has run, and GoogleAnalyticsTracker.sendEvent would
        // then throw.
        setupGoogleAnalytics();

    }

    /**
     * The tracker ID comes from the google_analytics_id string resource; auto activity tracking
     * makes the tracker record screen views without explicit calls.
     */
    private void setupGoogleAnalytics() {
        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(getString(R.string.google_analytics_id));
        tracker.enableAutoActivityTracking(true);
    }

    /**
     * @return MBApplication singleton instance
     */
    public static MBApplication getInstance() {
        return _instance;
    }

    @Override
    public void onLowMemory() {
        // System.gc() is only a hint to the VM; the superclass call still runs afterwards.
        System.gc();
        super.onLowMemory();
    }


    private void init() {
        // The preferences cache is set up here, so isLoggedInOrInGuestMode and NotificationHelper
        // can read their keys from the first callback on.
        MGPrefsCacheManager.getInstance().Initialize(this.getApplicationContext());
    }


    public static Context getAppContext() {
        return MBApplication.context;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
    public void setCurrentActivity(Activity currentActivity) {
        mCurrentActivity = currentActivity;
    }

    /**
     * No action is taken here; vehicleParked, vacatedParking and vacatedParkingCanceled are the
     * only callbacks that react.
     */
    @Override
    public void lookingForParking(Location location) {
    }

    @Override
    public void vehicleParked(Location location, long mills, long startBigClusterMillis, TransportMode transport) {
        // The first event is logged for every detection; the second event and the prompt follow
        // only for a logged-in or guest user.
        MGUtils.sendEvent("Detected auto stop form Valterex");
        if(isLoggedInOrInGuestMode()){
            MGUtils.sendEvent(" Auto stop detected");
            NotificationHelper.showNotificationWhenDetectingCarStopping();
        }
    }

    @Override
    public void vehicleParkedSuspected(Location location, long mills, long startBigClusterMillis, TransportMode transport) {
    }

    @Override
    public void vacatedParking(Location location, long startMillis, TransportMode transport) {
        // Mirrors vehicleParked, but the start prompt is shown instead of the stop prompt.
        MGUtils.sendEvent("Detected auto start from Valterex");
        if(isLoggedInOrInGuestMode()){
            MGUtils.sendEvent(" Auto start detected" );
            NotificationHelper.showNotificationWhenDetectingCarMoving();
        }
    }


    @Override
    public void vacatedParkingCanceled() {
        // A canceled vacating is handled exactly like a parking: it logs the same two events and
        // shows the stop prompt.
        MGUtils.sendEvent("Detected auto stop form Valterex");
        if(isLoggedInOrInGuestMode()){
            MGUtils.sendEvent(" Auto stop detected");
            NotificationHelper.showNotificationWhenDetectingCarStopping();
        }
    }

    @Override
    public void newLocationReceived(Location location) {
    }

    @Override
    public void activationFailed(int failReason) {
    }

    /**
     * Both preferences default to false, so with neither key stored no prompt is ever shown.
     */
    private boolean isLoggedInOrInGuestMode(){
        return MGPrefsCacheManager.getInstance().getBooleanFromCashe("is_guest",false) || MGPrefsCacheManager.getInstance().getBooleanFromCashe("is_user_logged_in",false);
    }

    /**
     * Shared by GoogleAnalyticsTracker.sendEvent.
     */
    public static Tracker tracker() {
        return tracker;
    }
}
