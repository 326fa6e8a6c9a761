/*
 * Plays the SDK by calling MBApplication's listener methods directly. vacatedParking raises the
 * start prompt; vacatedParkingCanceled or vehicleParked raise the stop prompt. The tests then
 * check notification 100, the preferences that throttle it, the services and main screen it
 * starts, and the 30-second timeout run on the main looper. Within a test, each prompt depends on
 * state left by earlier calls: start_notification_time, the stored interval and the current track
 * ID, so the order of calls matters. Every test begins logged in with location on.
 */
package de.belmevan.milebox.milebox2.receivers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.MBApplication;
import de.belmevan.milebox.milebox2.activites.MainActivity;
import de.belmevan.milebox.milebox2.managers.TrackManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.service.DBTrackingService;
import de.belmevan.milebox.milebox2.service.GPSService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.valterex.sdk.TransportMode;
import mobi.valterex.sdk.Valterex;
import mobi.valterex.sdk.ValterexInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The start and stop prompts the SDK's callbacks raise through MBApplication, and what each answer
 * (yes, no, swiping away, no answer in 30 s) does to the trip and to the prompt's timing.
 */
@RunWith(RobolectricTestRunner.class)
public class TripPromptTest {

    private MBApplication app;
    private MGPrefsCacheManager prefs;
    /**
     * The first test proves this listener is the app itself, so calling it stands in for the SDK
     * raising its callbacks.
     */
    private ValterexInterface sdkListener;

    @Before
    public void setUp() {
        app = (MBApplication) RuntimeEnvironment.getApplication();
        prefs = MGPrefsCacheManager.getInstance();
        sdkListener = Valterex.getInstance(app).getListener();
        // Without a logged-in user (or a guest, per the next test) no start prompt is shown at
        // all.
        prefs.putInCashe("is_user_logged_in", true);
        AppTestSupport.locationOn();
    }

    @Test
    public void startUpSetsUpTheSdksAndHandsTheSdkCallbacksToTheApp() {
        assertSame(app, MBApplication.getInstance());
        assertSame(app, MBApplication.getAppContext());
        assertNotNull(MBApplication.tracker());
        assertSame(app, sdkListener);
    }

    @Test
    public void aCarLeavingItsSpotPromptsTheDriverOnceInFourMinutes() {
        // Logged out and not a guest: no prompt. Setting is_guest alone is then enough to get one.
        prefs.putInCashe("is_user_logged_in", false);
        carStarted();
        assertNull(prompt());

        prefs.putInCashe("is_guest", true);
        carStarted();
        Notification prompt = prompt();
        assertEquals(app.getString(R.string.start_track_title), shadowOf(prompt).getContentTitle());
        // Action 0 is the yes answer and action 1 the no answer, as the later tests use them.
        assertEquals(2, prompt.actions.length);
        // Showing the prompt also starts DBTrackingService.
        assertEquals(DBTrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, prefs.getIntFromCashe("show_start_notification_count", 0));

        // Cancelling removes the notification but not the stored prompt time, so a second start
        // inside four minutes shows nothing.
        notifications().cancelAll();
        carStarted();
        assertNull(prompt());
        // Back-dating by 240000 ms (four minutes) reopens the window, but a non-null track ID
        // still suppresses the prompt because a trip is running.
        prefs.putInCashe("start_notification_time", System.currentTimeMillis() - 240000);
        TrackManager.getInstance().setTrackID("running");
        carStarted();
        assertNull(prompt());
    }

    @Test
    public void aCancelledTripPromptsToStopTheRunningTripOnceInTwoMinutes() {
        // With no track ID there is no trip to stop, so no stop prompt appears.
        sdkListener.vacatedParkingCanceled();
        assertNull(prompt());

        TrackManager.getInstance().setTrackID("running");
        sdkListener.vacatedParkingCanceled();
        assertEquals(app.getString(R.string.stop_track_title), shadowOf(prompt()).getContentTitle());
        notifications().cancelAll();
        // A second cancel right after the first falls inside the two-minute window and shows
        // nothing.
        sdkListener.vacatedParkingCanceled();
        assertNull(prompt());
    }

    @Test
    public void yesStartsATripOnTheMainScreen() throws Exception {
        carStarted();
        ActivityController<MainActivity> main = answer(0);

        assertNull(prompt());
        // Yes leaves the interval at 240000 ms; compare the 7200000 ms set by no.
        assertEquals(240000, prefs.getIntFromCashe("show_start_notification_interval", 0));
        assertTrue(prefs.getLongFromCache("start_tracking_time", 0) > 0);
        assertTrue(TrackManager.getInstance().isTrackingInProcess());
        assertNotNull(TrackManager.getInstance().getTrackID());
        // All started services are searched because GPSService need not be the next one started.
        assertTrue(startedServices().contains(GPSService.class.getName()));
        main.destroy();
    }

    @Test
    public void noToTheFirstPromptWaitsTwoHoursForTheNext() throws Exception {
        carStarted();
        // Action 1 is no: it dismisses the prompt without opening the main screen.
        prompt().actions[1].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertNull(prompt());
        // 7200000 ms is two hours.
        assertEquals(7200000, prefs.getIntFromCashe("show_start_notification_interval", 0));
        assertNull(shadowOf(app).getNextStartedActivity());

        // After a no, four minutes are no longer enough; the prompt returns only once two hours
        // have passed.
        prefs.putInCashe("start_notification_time", System.currentTimeMillis() - 240000);
        carStarted();
        assertNull(prompt());
        prefs.putInCashe("start_notification_time", System.currentTimeMillis() - 7200000);
        carStarted();
        // A no to the prompt that follows the two-hour wait sets the interval back to 240000 ms.
        prompt().actions[1].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(240000, prefs.getIntFromCashe("show_start_notification_interval", 0));
    }

    @Test
    public void aStartPromptSwipedAwayOrLeftFor30SecondsStartsTheTrip() throws Exception {
        carStarted();
        // Swiping away sends deleteIntent, which opens the main screen with bundle_track_start 1,
        // just as yes does.
        prompt().deleteIntent.send();
        shadowOf(getMainLooper()).idle();
        assertNull(prompt());
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("bundle_track_start", 0));

        // The tests that let the 30 s run out create DBTrackingService first.
        Robolectric.buildService(DBTrackingService.class).create();
        // The swipe above stored the current time as the prompt time; resetting it to 0 lets this
        // second prompt through the four-minute throttle.
        prefs.putInCashe("start_notification_time", 0L);
        carStarted();
        // At 29 s the prompt is still up and the wake lock held; 2 s later (31 s in all) the
        // prompt is gone, the lock released and the trip started.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNotNull(prompt());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(prompt());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("bundle_track_start", 0));
    }

    @Test
    public void aSwipedPromptIsNotAnsweredAgainAfter30Seconds() throws Exception {
        Robolectric.buildService(DBTrackingService.class).create();
        carStarted();
        prompt().deleteIntent.send();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Exactly one main-screen start is queued (the swipe's); the null on the next poll shows
        // the timeout did not answer the prompt a second time.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());

        TrackManager.getInstance().setTrackID("running");
        sdkListener.vacatedParkingCanceled();
        prompt().deleteIntent.send();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The stop prompt's swipe and its timeout together yield only one "start_zoom_out"
        // broadcast.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> "start_zoom_out".equals(i.getAction())).count());
    }

    @Test
    public void yesToTheStopPromptStopsTheTripAndCancelsTheTimeout() throws Exception {
        Robolectric.buildService(DBTrackingService.class).create();
        carStarted();
        ActivityController<MainActivity> main = answer(0);
        assertTrue(TrackManager.getInstance().isTrackingInProcess());

        // vehicleParked raises the stop prompt while the trip started above is running.
        sdkListener.vehicleParked(new Location("gps"), System.currentTimeMillis(), 0, TransportMode.CAR);
        prompt().actions[0].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertNull(prompt());
        assertFalse(TrackManager.getInstance().isTrackingInProcess());
        assertNull(TrackManager.getInstance().getTrackID());
        // The default of true means the value must have been written as false: a stop from the
        // prompt counts as automatic.
        assertFalse(prefs.getBooleanFromCashe("is_manual_stop", true));
        long stopped = prefs.getLongFromCache("finish_tracking_time", 0);
        assertTrue(stopped > 0);
        // An unchanged finish time 31 s later shows that answering the prompt cancelled its
        // timeout.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(stopped, prefs.getLongFromCache("finish_tracking_time", 0));
        main.destroy();
    }

    @Test
    public void aStopPromptLeftFor30SecondsEndsTheTrip() {
        Robolectric.buildService(DBTrackingService.class).create();
        TrackManager.getInstance().setTrackID("running");
        sdkListener.vacatedParkingCanceled();
        // With no answer, 31 s are enough to clear the prompt and end the running trip.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(prompt());
        assertNull(TrackManager.getInstance().getTrackID());
        assertTrue(prefs.getLongFromCache("finish_tracking_time", 0) > 0);
    }

    private void carStarted() {
        sdkListener.vacatedParking(new Location("gps"), System.currentTimeMillis(), TransportMode.CAR);
        // Idling runs the work the callback posted to the main looper, such as posting the
        // notification and starting services.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Taps the prompt's action and opens the main screen as the system would.
     */
    private ActivityController<MainActivity> answer(int action) throws Exception {
        prompt().actions[action].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // bundle_track_start 1 and manual_start false (its default is true) mark a trip started
        // from the prompt.
        assertEquals(1, opened.getIntExtra("bundle_track_start", 0));
        assertFalse(opened.getBooleanExtra("manual_start", true));
        // setup() runs the activity through create, start and resume with the intent the prompt
        // opened.
        return Robolectric.buildActivity(MainActivity.class, opened).setup();
    }

    private Notification prompt() {
        // Both prompts use notification id 100, so this returns null when neither is showing.
        return shadowOf(notifications()).getNotification(100);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            names.add(started.getComponent().getClassName());
        }
        return names;
    }
}
