/*
 * Robolectric tests that drive the main road screen through real clicks and simulated GPS fixes.
 * They check its labels, status drawables, dialogs, the services it starts and stops, and the
 * local track store. Every test resets the store first, and the rule keeps the test server running
 * with location on. tearDown stops the screen's timer and the tracker singleton, because that
 * singleton outlives each test. The trip tests follow a fixed order: open, click start, startGps
 * to run the service the click queued, then drive to feed fixes, and a second click to stop.
 */
package de.belmevan.milebox.milebox2.activites;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.Utils.NotificationHelper;
import de.belmevan.milebox.milebox2.database.DBProvider;
import de.belmevan.milebox.milebox2.database.TrackStoreTest;
import de.belmevan.milebox.milebox2.managers.GPSTrackerManager;
import de.belmevan.milebox.milebox2.managers.TrackManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.models.Stats;
import de.belmevan.milebox.milebox2.models.Track;
import de.belmevan.milebox.milebox2.models.TrackDetails;
import de.belmevan.milebox.milebox2.service.DBTrackingService;
import de.belmevan.milebox.milebox2.service.GPSService;

import java.time.Duration;
import java.util.List;

import mobi.valterex.sdk.Valterex;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The road screen: balance, starting and stopping a trip with the GPS service recording it, the
 * upload and the trip's points, the status row, automatic detection and leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Shared by the helpers that reach the shadow application's started services, permissions,
     * broadcasts and system managers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ActivityController<MainActivity> controller;
    /**
     * A fake fix clock in milliseconds that drive advances by 500 per fix, so fix times keep
     * rising across several drive calls. JUnit builds a new instance for each test, so it starts
     * again at 1000000 every test.
     */
    private long time = 1000000;
    /**
     * Holds the first active network seen, so online(true) can put it back after online(false) set
     * it to null.
     */
    private NetworkInfo network;

    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning().withLocationOn();

    @Before
    public void setUp() throws Exception {
        TrackStoreTest.resetStore();
    }

    @After
    public void tearDown() {
        // Null only when the test failed before opening the screen.
        if (main != null) main.stopTimerCheckLastLocationChange();
        // The tracker is a singleton, so a trip left running here would still be running in the
        // next test.
        GPSTrackerManager.getInstance().stopTracking(true);
        GPSTrackerManager.getInstance().stopLocatStopTimer();
    }

    private MainActivity open(boolean logIn) {
        // The nanoTime suffix gives each registration its own address, so repeated calls never
        // register the same account twice.
        if (logIn) AppTestSupport.registerAndLogIn("Anna", "anna" + System.nanoTime() + "@mail.example", "secret1");
        // setup() runs the activity through create, start and resume, as a launch would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return main;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Returns the resource id the drawable was inflated from, so tests compare it with
        // R.drawable constants rather than bitmaps.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The GPS service as the system runs it when the main screen starts it. */
    private GPSService startGps() {
        // Skips other services the screen started until it reaches the GPS service's intent. This
        // consumes those intents, so later getNextStartedService calls see only intents queued
        // after it.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!GPSService.class.getName().equals(started.getComponent().getClassName()));
        // Runs create and then onStartCommand with the screen's own intent, as the system would
        // after startService.
        return Robolectric.buildService(GPSService.class, started).create().startCommand(0, 1).get();
    }

    private static String notificationText(GPSService service) {
        // The text of the service's foreground notification is its only GPS status the tests can
        // read.
        return shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Drives north at 72 km/h: a pair of fixes 11 m apart at each latitude, then a second (one stored point each). */
    private void drive(double... latitudes) throws InterruptedException {
        for (double latitude : latitudes) {
            for (int i = 0; i < 2; i++) {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                // The second fix of each pair lies 0.0001 degrees further north, about 11 m. For
                // example, drive(52.51) ends at 52.5101.
                location.setLatitude(latitude + i * 0.0001);
                location.setLongitude(13.40);
                // 20 m/s is the 72 km/h in the doc comment (20 × 3.6).
                location.setSpeed(20);
                time += 500;
                location.setTime(time);
                // Elapsed realtime in nanoseconds mirrors the fake millisecond clock (ms ×
                // 1000000).
                location.setElapsedRealtimeNanos(time * 1000000);
                location().simulateLocation(location);
                // Listener callbacks are posted to the main looper, so it is idled after each fix
                // to deliver them.
                shadowOf(getMainLooper()).idle();
            }
            // A real sleep rather than idleFor, so the pause passes on the wall clock; the looper
            // is then idled to run work that came due.
            Thread.sleep(1100);
            shadowOf(getMainLooper()).idle();
        }
    }

    private ShadowLocationManager location() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) network = cm.getActiveNetworkInfo();
        // Offline is modelled as having no active network at all.
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * Also works as an assertion: it looks through every dialog shown so far for an exact content
     * match, and throws if there is none.
     */
    private static MaterialDialog dialog(String content) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog && content.equals(((MaterialDialog) d).getContentView().getText().toString())) {
                return (MaterialDialog) d;
            }
        }
        throw new AssertionError("no dialog " + content);
    }


    /**
     * The cached 42 is shown while offline. Online, the new account's balance of 0 replaces it on
     * screen and in the cache.
     */
    @Test
    public void theRoadScreenShowsTheBalanceFromTheServerOrTheLastOneKnown() {
        AppTestSupport.registerAndLogIn("Anna", "anna" + System.nanoTime() + "@mail.example", "secret1");
        MGPrefsCacheManager.getInstance().putInCashe("balance", 42);
        online(false);
        // open(false) because the account was already logged in two lines above.
        open(false);
        assertEquals("42", text(R.id.me_first_points_text));

        online(true);
        open(false);
        // The balance arrives asynchronously, so the test polls before asserting.
        AppTestSupport.await(() -> "0".equals(text(R.id.me_first_points_text)));
        assertEquals("0", text(R.id.me_first_points_text));
        // The -1 default makes a missing cache key fail, rather than read as 0.
        assertEquals(0, MGPrefsCacheManager.getInstance().getIntFromCashe("balance", -1));
    }

    @Test
    public void startingATripRecordsTheDriveInTheGpsService() throws Exception {
        open(true).findViewById(R.id.footer_start).performClick();
        assertEquals(app.getString(R.string.stop), text(R.id.footer_start_text));
        assertEquals(R.drawable.indicator_green, image(R.id.status_tracking_image_view));
        // Captured right after the click, before any fix, so it can be matched against the stored
        // track later.
        String trip = TrackManager.getInstance().getTrackID();
        GPSService gps = startGps();
        // Before the first fix, the service reports that GPS is not working.
        assertEquals(app.getString(R.string.gps_is_stopped_working), notificationText(gps));
        drive(52.50, 52.51);
        // Shows the fixes' 20 m/s as 72 km/h.
        assertEquals("72", text(R.id.main_speedometer_speed));
        Track track = DBProvider.getInstance().getDBTracks().getFirstTrack();
        assertEquals(trip, track.getUid());
        List<TrackDetails> points = DBProvider.getInstance().getDBTrackDetails().getTrackDetails(track.getTrack_table_id(), -1);
        // The last fix was at 52.51 + 0.0001, so the newest stored point reads 52.5101.
        assertEquals("52.5101", points.get(points.size() - 1).getLat());
    }

    @Test
    public void aTripIsNotStartedWithoutPermissionLocationOrSoonAfterTheLastOne() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(false).findViewById(R.id.footer_start).performClick();
        // 102 is the request code of the start button's permission request.
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(102, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial the button stays enabled, so the user can try again.
        assertTrue(main.findViewById(R.id.footer_start).isEnabled());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location().setLocationEnabled(false);
        main.findViewById(R.id.footer_start).performClick();
        // With permission granted but location off, the location prompt appears instead of a trip.
        dialog(app.getString(R.string.location_message));

        location().setLocationEnabled(true);
        // Thirty seconds into the wait after the last trip, the message still counts 9 whole
        // minutes.
        MGPrefsCacheManager.getInstance().putInCashe("finish_tracking_time", System.currentTimeMillis() - 30000);
        main.findViewById(R.id.footer_start).performClick();
        dialog("You can start a new trip in 9 min.");
        assertNull(TrackManager.getInstance().getTrackID());
        assertEquals(app.getString(R.string.start), text(R.id.footer_start_text));
    }

    @Test
    public void stoppingATripUploadsItAndShowsItsPoints() throws Exception {
        open(true).findViewById(R.id.footer_start).performClick();
        String trip = TrackManager.getInstance().getTrackID();
        startGps();
        // 52.50 to 52.53 is 0.03 degrees of latitude, about 3.3 km, which the distance check below
        // relies on.
        drive(52.50, 52.53);
        main.findViewById(R.id.footer_start).performClick();
        assertEquals(app.getString(R.string.start), text(R.id.footer_start_text));
        assertEquals(GPSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        AppTestSupport.await(() -> main.findViewById(R.id.main_info).getVisibility() == View.VISIBLE);
        // An empty store means the trip was uploaded and then removed locally.
        assertNull(DBProvider.getInstance().getDBTracks().getFirstTrack());

        // the trip info opens the details of the trip the server calculated
        main.findViewById(R.id.main_info).performClick();
        // The info click starts its activity only after a delay, so 600 ms of looper time are run
        // first.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(TripDetailsActivity.class.getName(), details.getComponent().getClassName());
        Stats stats = details.getParcelableExtra("stats");
        assertEquals(trip, stats.getTrack_uid());
        assertTrue(stats.getTrack_distance() > 3);
        // The label shows the server's points as an integer with a plus sign, e.g. "+12" for 12.0.
        assertEquals("+" + (int) stats.getTotal_earned_points(), text(R.id.total_label2));
        assertTrue(stats.getTotal_earned_points() > 0);
    }

    @Test
    public void aSecondTripOnTheSameScreenShowsItsOwnResult() throws Exception {
        open(true).findViewById(R.id.footer_start).performClick();
        startGps();
        drive(52.50, 52.53);
        main.findViewById(R.id.footer_start).performClick();
        AppTestSupport.await(() -> text(R.id.total_label2).startsWith("+"));
        String first = text(R.id.total_label2);

        // Zero puts the last finish far in the past, so the start click is not refused.
        MGPrefsCacheManager.getInstance().putInCashe("finish_tracking_time", 0L); // past the 10-minute wait
        main.findViewById(R.id.footer_start).performClick();
        String trip = TrackManager.getInstance().getTrackID();
        startGps();
        drive(52.50, 52.56);
        main.findViewById(R.id.footer_start).performClick();
        // The longer second drive (0.06 degrees) must replace the first result, so the test waits
        // for a label that differs from it.
        AppTestSupport.await(() -> text(R.id.total_label2).startsWith("+") && !first.equals(text(R.id.total_label2)));
        main.findViewById(R.id.main_info).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(trip, shadowOf(main).getNextStartedActivity().<Stats>getParcelableExtra("stats").getTrack_uid());
    }

    @Test
    public void aScreenClosedDuringATripStopsWatchingTheGps() throws Exception {
        open(false).findViewById(R.id.footer_start).performClick();
        // Closed before any fix arrives, so the check below covers only broadcasts sent after
        // destroy.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        shadowOf(app).clearBroadcastIntents();
        // Six real seconds give any timer left from the screen time to fire; the looper is then
        // idled to run what it posted.
        Thread.sleep(6000);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> "gps_tracking".equals(i.getAction())));
    }

    @Test
    public void aStopWithNoTripRunningLeavesTheStartButtonWorking() {
        open(false);
        // Simulates the notification's stop action while no trip is running; the start button must
        // still begin a trip afterwards.
        NotificationHelper.sendBroadCastWhenPressedStopTrackingFromNotification();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.footer_start).performClick();
        assertEquals(app.getString(R.string.stop), text(R.id.footer_start_text));
    }

    @Test
    public void aGuestWhoDidNotDriveIsToldThereAreNoDetailsAndAskedToLogIn() {
        MGPrefsCacheManager.getInstance().putInCashe("is_guest", true);
        // Start and stop right away, so the guest ends a trip that has no points.
        open(false).findViewById(R.id.footer_start).performClick();
        main.findViewById(R.id.footer_start).performClick();

        // The positive action of the login warning opens the start screen in guest-login mode.
        dialog(app.getString(R.string.warning_not_logged_in_track_stop_message)).getActionButton(DialogAction.POSITIVE).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("guest_login", false));

        dialog(app.getString(R.string.no_trip_details_available)).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive action of the second dialog relaunches the main screen and finishes this
        // one.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTripStoppedOfflineIsUploadedLaterByTheSyncService() throws Exception {
        open(true).findViewById(R.id.footer_start).performClick();
        startGps();
        drive(52.50, 52.51);
        online(false);
        main.findViewById(R.id.footer_start).performClick();
        // Two seconds of looper time, in which the upload cannot reach the server.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_info).getVisibility());
        // The stopped trip stays in the store while offline.
        assertNotNull(DBProvider.getInstance().getDBTracks().getFirstTrack());

        online(true);
        // Run by hand here; once online it uploads the stored trip, and the store empties.
        Robolectric.buildService(DBTrackingService.class).create().startCommand(0, 1);
        AppTestSupport.await(() -> DBProvider.getInstance().getDBTracks().getFirstTrack() == null);
        assertNull(DBProvider.getInstance().getDBTracks().getFirstTrack());
    }

    @Test
    public void theGpsWatchdogTellsTheServiceWhetherFixesComeIn() throws Exception {
        open(false).findViewById(R.id.footer_start).performClick();
        GPSService gps = startGps();
        String working = app.getString(R.string.gps_is_working);
        // Drives up to eight times, each 0.001 degrees further north, until the notification
        // reports working GPS.
        for (int i = 0; i < 8 && !working.equals(notificationText(gps)); i++) {
            drive(52.50 + i * 0.001);
        }
        assertEquals(working, notificationText(gps));
        // Polls for up to 550 × 20 ms, about 11 s of real time, for the screen to turn the GPS
        // indicator grey once fixes stop.
        for (int i = 0; i < 550 && image(R.id.status_gps_image_view) != R.drawable.indicator_grey; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(R.drawable.indicator_grey, image(R.id.status_gps_image_view));
        assertEquals(app.getString(R.string.gps_is_stopped_working), notificationText(gps));
    }

    @Test
    public void theStatusRowKeepsTheScreenOnAndOpensTheGpsSettings() {
        open(false).findViewById(R.id.status_lock_unlock_layout).performClick();
        // The first tap sets FLAG_KEEP_SCREEN_ON and shows the locked icon; the second tap clears
        // both.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(R.drawable.locked, image(R.id.status_lock_unlock_image_view));
        main.findViewById(R.id.status_lock_unlock_layout).performClick();
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(R.drawable.unlocked, image(R.id.status_lock_unlock_image_view));

        main.findViewById(R.id.status_gps_layout).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // a change of the location providers refreshes the row
        TrackManager.getInstance().setTrackingInProcess(true);
        app.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.indicator_green, image(R.id.status_tracking_image_view));
    }

    @Test
    public void automaticDetectionAsksForLocationThenForTheSdkLicence() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(false);
        // On open, automatic detection asks for location with request code 101, and no service
        // starts while permission is denied.
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // the SDK's service asks its server, which always refuses (ParkingDetectionTest): the screen shows nothing
        assertEquals("mobi.valterex.sdk.ACTION_LICENSE_CHECK.", shadowOf(app).getNextStartedService().getAction());
        // The SDK singleton has no tracker running after the licence check.
        assertFalse(Valterex.getInstance(app).isTrackerRunning());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void leavingTheAppStopsTheRunningTrip() {
        open(false).findViewById(R.id.footer_start).performClick();
        startGps();
        main.onBackPressed();
        // Confirming the exit dialog finishes the screen and ends the trip that is running.
        dialog(app.getString(R.string.exit_from_app_message)).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(main.isFinishing());
        assertEquals(GPSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stored track gets a non-empty finish time, and the trip state in TrackManager is
        // cleared.
        assertTrue(DBProvider.getInstance().getDBTracks().getFirstTrack().getFinished_at().length() > 0);
        assertNull(TrackManager.getInstance().getTrackID());
        assertFalse(TrackManager.getInstance().isTrackingInProcess());
    }
}
