/*
 * Drives the SDK's upkeep paths against a local SdkServer shared by the whole class. Each test
 * starts from a fresh SDK with the location feature on and the trip controller paused. It then
 * fires the alarms, broadcasts and services the SDK relies on. It checks the events the server
 * receives, the alarms left scheduled, the services started or stopped, and the state kept in the
 * trip and parking singletons. The license-check and stopped-service helpers at the end read
 * Robolectric's shadows.
 */
package mobi.valterex.sdk;

import static android.os.Looper.getMainLooper;
import static mobi.valterex.sdk.SdkTestSupport.activity;
import static mobi.valterex.sdk.SdkTestSupport.alarm;
import static mobi.valterex.sdk.SdkTestSupport.request;
import static mobi.valterex.sdk.SdkTestSupport.scheduled;
import static mobi.valterex.sdk.SdkTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mobi.valterex.sdk.app.triprecorder.TripDetails;
import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.ParkingHistory;
import mobi.valterex.sdk.common.ParkingRecord;
import mobi.valterex.sdk.detection.recievers.UsagePatternReceiver;
import mobi.valterex.sdk.detection.services.ValterexCellManager;
import mobi.valterex.sdk.detection.services.ValterexComService;
import mobi.valterex.sdkserver.SdkServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The SDK's upkeep around detection: resuming on an app start, Sony's stamina mode, the battery
 * status, counting phone use during a trip, and clustering the parking history. The licence stays
 * refused (or is set in the settings by the test), so the services are driven directly, as the
 * device would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackerUpkeepTest {

    /**
     * Started once per class and stopped after all tests, so it collects requests from every test
     * in order.
     */
    private static SdkServer server;
    private Application app;
    /**
     * The size of the server's request log when the test began; lookups start from here so that
     * requests from earlier tests are skipped.
     */
    private int seenRequests;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        SdkTestSupport.stopServer(server);
    }

    @Before
    public void setUp() {
        app = SdkTestSupport.freshSdk();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        // The trip controller is a shared instance, so it is paused here to keep a trip state from
        // carrying over from the previous test.
        TripController.getInstance().pause(app);
        seenRequests = server.requests().size();
    }

    @Test
    public void anAppStartReportsTheTimeAwayAndResumesTrackingThatWasOn() throws Exception {
        Valterex.getInstance(app).setAppOnCreate(app);
        // An app start before tracking was ever started starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        Valterex.getInstance(app).start();
        // Clears the services started by start(), so that the next started service read below is
        // the one started by the second app start.
        shadowOf(app).clearStartedServices();
        AppState.saveLastActivityType(app, DetectedActivity.IN_VEHICLE);
        // 90000 ms before now, which the event reports as "90" seconds since last active.
        AppState.saveLastServerCallTime(app, System.currentTimeMillis() - 90000);
        Valterex.getInstance(app).setAppOnCreate(app);

        // Hands on the service intent started by the app start; this is what makes the
        // app_recreated request reach the server.
        send(shadowOf(app).getNextStartedService());
        JSONObject info = request(server, seenRequests, "/api/events/app_recreated").getJSONObject("event").getJSONObject("info");
        assertEquals("90", info.getString("seconds_since_last_active"));
        assertEquals("IN_VEHICLE", info.getString("last_seen_activity"));
        // Resuming the tracking that was on shows up as a license check due in two minutes.
        assertLicenceCheckInTwoMinutes();
    }

    @Test
    public void sonyStaminaModePausesTrackingUntilItEnds() throws Exception {
        ShadowBuild.setManufacturer("Sony");
        Valterex.getInstance(app).start();
        // Runs the cell tracking service through one create, start command and destroy before the
        // stamina checks begin.
        Robolectric.buildService(ValterexCellManager.class).create().startCommand(0, 1).destroy();
        shadowOf(app).clearStartedServices();
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);

        shadowOf(power).setIsPowerSaveMode(true);
        // With power save mode on, a stamina check stops ValterexCellManager and starts
        // ValterexComService to report the mode.
        send(alarm("mobi.valterex.sdk.SONY_STAMINA_CHECK"));
        assertTrue(stoppedServices().contains(ValterexCellManager.class.getName()));
        Intent status = shadowOf(app).getNextStartedService();
        assertEquals(ValterexComService.class.getName(), status.getComponent().getClassName());
        // Robolectric records started services without running them, so the status intent is
        // handled here by hand to produce the request.
        Robolectric.buildIntentService(ValterexComService.class, status).create().handleIntent();
        assertEquals("Sony-stamina-mode-detected-on", request(server, seenRequests, "/api/events/sony_stamina_mode").getJSONObject("event").getString("event"));

        shadowOf(power).setIsPowerSaveMode(false);
        // Once power save ends, the check schedules a license check two minutes ahead. The stamina
        // check alarm is still set, so the checks keep running.
        send(alarm("mobi.valterex.sdk.SONY_STAMINA_CHECK"));
        assertLicenceCheckInTwoMinutes();
        assertNotNull(alarm("mobi.valterex.sdk.SONY_STAMINA_CHECK"));
    }

    @Test
    public void theBatteryStatusIsSentWhileLicensedTrackingRunsAndStopsWithIt() throws Exception {
        SettingsStore.getInstance(app).setLicensed(true);
        Valterex.getInstance(app).start();
        ServiceController<ValterexCellManager> tracker = Robolectric.buildService(ValterexCellManager.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Licensed tracking schedules the battery report to repeat every 3600 * 1000 ms, which is
        // one hour. The action name is written as the test uses it, with its trailing dot.
        assertEquals(3600 * 1000L, scheduled("mobi.valterex.sdk.ACTION_TRANSMIT_BATTERY_STATUS.").getIntervalMs());
        // The alarm's intent is handed straight to ValterexComService, since an alarm does not
        // fire in the test.
        Robolectric.buildIntentService(ValterexComService.class, alarm("mobi.valterex.sdk.ACTION_TRANSMIT_BATTERY_STATUS.")).create().handleIntent();
        assertEquals("battery_level", request(server, seenRequests, "/api/events/battery_level").getJSONObject("event").getString("event"));

        Valterex.getInstance(app).stop();
        // Stopping the SDK cancels the battery alarm; the tracker service is destroyed only after
        // this check.
        assertNull(alarm("mobi.valterex.sdk.ACTION_TRANSMIT_BATTERY_STATUS."));
        tracker.destroy();
    }

    @Test
    public void phoneUseDuringATripIsCountedUntilTrackingStops() {
        // An in-vehicle detection followed by a usage check alarm gets phone use counted for the
        // current trip.
        activity(DetectedActivity.IN_VEHICLE, 90);
        send(alarm("mobi.valterex.sdk.ACTION_USER_DEVICE_USAGE_CHECK"));
        for (String action : new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_OFF, Intent.ACTION_POWER_CONNECTED}) {
            app.sendBroadcast(new Intent(action));
        }
        // Runs the main looper so that the four queued broadcasts reach their receivers before
        // tracking is stopped.
        shadowOf(getMainLooper()).idle();

        Valterex.getInstance(app).stop();
        TripDetails trip = TripController.getInstance().getCurrentTrip();
        // Stopping leaves the controller PAUSED, but the current trip keeps its counts. Each of
        // the four broadcasts was counted exactly once.
        assertEquals(TripController.DrivingState.PAUSED, TripController.getInstance().getDrivingState());
        assertEquals(1, trip.deviceUsageData.screenOnCount);
        assertEquals(1, trip.deviceUsageData.screenOffCount);
        assertEquals(1, trip.deviceUsageData.userPresenceCount);
        assertEquals(1, trip.deviceUsageData.powerConnectCount);
        // After stop, no UsagePatternReceiver is still registered for screen-on.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON))) {
            assertFalse(receiver instanceof UsagePatternReceiver);
        }
    }

    @Test
    public void threeParkingsWithin300MetresMakeACluster() {
        Calendar monday = Calendar.getInstance();
        monday.set(2016, Calendar.MAY, 2, 9, 0);
        ParkingHistory history = ParkingHistory.getInstance(app);
        for (int day = 0; day < 3; day++) {
            // The first record of each day is 0.001 degrees of latitude north of the day before:
            // 52.5200, 52.5210, 52.5220, about 111 m apart, spanning about 222 m. 86400000 ms is
            // one day.
            history.addRecord(new ParkingRecord(52.5200 + day * 0.001, 13.4050, monday.getTimeInMillis() + day * 86400000L));
            // Ten hours (36000000 ms) later the same day, at 52.56, 52.57 and 52.58. These are
            // 0.01 degrees, about 1.1 km, apart, so they form no cluster.
            history.addRecord(new ParkingRecord(52.5600 + day * 0.01, 13.4050, monday.getTimeInMillis() + day * 86400000L + 36000000L));
        }

        List<ParkingCluster> clusters = LocationClusterer.cluster(history.getRecords());
        assertEquals(1, clusters.size());
        assertEquals(3, clusters.get(0).size());
        // The center is the mean latitude of the three nearby parkings, (52.5200 + 52.5210 +
        // 52.5220) / 3 = 52.5210.
        assertEquals(52.5210, clusters.get(0).getCenter().getLatitude(), 1e-9);
        // Clustering leaves the history's own order untouched: the first record is still the first
        // one added.
        assertEquals(52.5200, history.getRecordList().getFirst().getLatitude(), 1e-9);
    }

    private void assertLicenceCheckInTwoMinutes() {
        // Checks that the license check alarm is due 120000 ms (two minutes) from now, within 5000
        // ms to allow for the time the test takes.
        long due = scheduled("mobi.valterex.sdk.ACTION_LICENSE_CHECK.").getTriggerAtMs() - System.currentTimeMillis();
        assertEquals(120000, due, 5000);
    }

    private List<String> stoppedServices() {
        List<String> stopped = new ArrayList<>();
        Intent intent;
        // Drains Robolectric's queue of stopped services, so each stopped service is reported
        // once.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopped.add(intent.getComponent().getClassName());
        }
        return stopped;
    }
}
