/*
 * Runs the SDK's parking detection end to end under Robolectric. Geofence exits,
 * activity-recognition results and alarm intents are handed to ValterexService, while location
 * fixes are delivered through LocationUpdateService. The listener installed in setUp records each
 * callback into calls in order. Assertions combine those calls, the ParkingStateMachine state
 * name, ParkingHistory and the JSON bodies the SDK posted to an SdkServer started once for the
 * class. The licence test shows that start throws without the location permission, and that a
 * rejected key yields activationFailed 401 with tracking left off.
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
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.MBApplication;
import de.belmevan.milebox.milebox2.managers.TrackManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

import mobi.valterex.sdk.common.AppState;
import mobi.valterex.sdk.common.ParkingHistory;
import mobi.valterex.sdk.common.ParkingRecord;
import mobi.valterex.sdk.detection.services.LocationUpdateService;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The SDK's jobs: the licence check at start (refused by the server stand-in), and behind the
 * licence, parking detection driven as the device drives it, through ValterexService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParkingDetectionTest {

    /**
     * A trip to WORK is long enough to count; a trip to CORNER is cancelled as
     * LESS_DISTANCE_COVERED.
     */
    private static final double[] HOME = {52.5200, 13.4050};
    private static final double[] WORK = {52.5600, 13.4050};      // 4.4 km north
    private static final double[] CORNER = {52.5205, 13.4050};    // 55 m north

    /**
     * Static because one server serves every test; SdkTestSupport points the SDK's base URL at it
     * through a system property.
     */
    private static SdkServer server;
    private Application app;
    /**
     * Compared as List.toString, so both the order of the callbacks and their count matter.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The location of the latest vacatedParking or vehicleParked callback.
     */
    private Location reported;
    /**
     * Index into server.requests() from which request() searches, so earlier tests' posts are
     * ignored; assertCancelled moves it forward.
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
        // fix() simulates GPS locations, which need the GPS provider enabled.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Valterex.getInstance(app).setListener(new ValterexInterface() {
            public void lookingForParking(Location location) { calls.add("lookingForParking"); }
            public void vehicleParked(Location location, long mills, long start, TransportMode mode) { calls.add("vehicleParked " + mode); reported = location; }
            public void vehicleParkedSuspected(Location location, long mills, long start, TransportMode mode) { calls.add("vehicleParkedSuspected"); }
            public void vacatedParking(Location location, long startMillis, TransportMode mode) { calls.add("vacatedParking " + mode); reported = location; }
            public void vacatedParkingCanceled() { calls.add("vacatedParkingCanceled"); }
            // newLocationReceived is not recorded, so calls hold only detection events.
            public void newLocationReceived(Location location) { }
            public void activationFailed(int failReason) { calls.add("activationFailed " + failReason); }
        });
        seenRequests = server.requests().size();
    }

    @Test
    public void startAsksForTheLicenceWhichIsRefusedSoTrackingStaysOff() throws Exception {
        // Without the permission, start must throw and leave tracking off; the second start below
        // succeeds once it is granted.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        try {
            Valterex.getInstance(app).start();
            fail("started without the location permission");
        } catch (Exception expected) {
            assertFalse(SettingsStore.getInstance(app).isTrackingOn());
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Valterex.getInstance(app).start();

        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(ValterexComService.class.getName(), check.getComponent().getClassName());
        // The licence check is scheduled to repeat every 12 h, that is 43200000 ms.
        assertEquals(12 * 3600000L, scheduled("mobi.valterex.sdk.ACTION_LICENSE_CHECK.").getIntervalMs());
        // The service works on its own thread; the main thread delivers the server's answer.
        Robolectric.buildIntentService(ValterexComService.class, check).create().get().onStartCommand(check, 0, 1);
        // Waits up to 200 rounds of 50 ms (about 10 s) for the server's answer to reach the
        // listener.
        for (int i = 0; i < 200 && calls.isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(request(server, seenRequests, "/api/validate_api_key"));
        assertEquals("[activationFailed 401]", calls.toString());
        assertFalse(SettingsStore.getInstance(app).isLicensed());
        // The refused licence means ValterexCellManager is never started.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            assertFalse(ValterexCellManager.class.getName().equals(started.getComponent().getClassName()));
        }
        assertFalse(Valterex.getInstance(app).isTrackerRunning());
    }

    @Test
    public void aTripFromLeavingTheParkingSpotToParkingIsReportedAndRemembered() throws Exception {
        drive(HOME, WORK, 10, 0);

        // Exactly two callbacks, in order: leaving the spot, then parking.
        assertEquals("[vacatedParking CAR, vehicleParked CAR]", calls.toString());
        assertEquals(WORK[0], reported.getLatitude(), 1e-9);
        assertEquals("IDLE", ParkingStateMachine.getInstance().getStateName());
        ParkingRecord parked = ParkingHistory.getInstance(app).getLatestRecord();
        assertEquals(WORK[0], parked.getLatitude(), 1e-9);
        // The stored history string begins with the parked latitude and longitude, each followed
        // by a comma.
        assertTrue(SettingsStore.getInstance(app).getParkingHistory().startsWith(WORK[0] + "," + WORK[1] + ","));
        // The transport mode is sent in lower case.
        assertEquals("car", request(server, seenRequests, "/api/events/vacated").getJSONObject("parking").getString("mode_of_transport"));
        assertEquals(String.valueOf(WORK[0]), request(server, seenRequests, "/api/events/parked").getJSONObject("parking").getString("parking_latitude"));

        // The next trip starts where the vehicle was parked.
        assertTheNextTripStartsAtWork();

        // So does it after a restart, which forgets all but the parking history.
        ParkingStateMachine.getInstance().reset();
        // Clearing the last location along with the state machine leaves the parking history as
        // the only source for the start point.
        AppState.getInstance().setLastLocation(null);
        assertTheNextTripStartsAtWork();
    }

    @Test
    public void aTripAfterARestartStartsAtTheLastParkingWhenTheFenceHasNotReportedTheExitYet() throws Exception {
        AppState.getInstance().setLastLocation(null);
        // No fix is given in this test, so the vacated location reported below can only come from
        // this record at 52.54.
        ParkingHistory.getInstance(app).addRecord(new ParkingRecord(52.54, 13.405, System.currentTimeMillis()));
        activity(DetectedActivity.IN_VEHICLE, 90);
        assertEquals("[vacatedParking CAR]", calls.toString());
        assertEquals(52.54, reported.getLatitude(), 1e-9);
        assertEquals("52.54", request(server, seenRequests, "/api/events/vacated").getJSONObject("parking").getString("vacated_latitude"));
    }

    @Test
    public void aTripThePredictionFindsOnFootIsReportedAsSuchAndCancelled() throws Exception {
        // Turning on the server's transport-mode prediction makes a vacated trip wait as
        // VACATED_UNCONFIRMED instead of VACATED_CONFIRMED.
        SettingsStore.getInstance(app).putServerSettings(new JSONObject().put("server_transport_mode_prediction_enabled", true));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        // The service is built so that it can register a listener on the accelerometer added
        // above; later the assertion checks that listener is gone.
        ServiceController<ValterexCellManager> tracker = Robolectric.buildService(ValterexCellManager.class).create();
        leaveTheParkingSpot();
        fix(HOME);
        activity(DetectedActivity.IN_VEHICLE, 90);
        assertEquals("VACATED_UNCONFIRMED", ParkingStateMachine.getInstance().getStateName());
        // Walking shakes the phone: 3 m/s^2 or more between the readings.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 6}).build());
        // From (0, 0, 6) to (0, 8, 9) the change is (0, 8, 3), about 8.5 m/s^2, well above the 3
        // m/s^2 named above.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 8, 9}).build());
        // 120 s of looper time let the prediction finish and report the trip on foot.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(120));

        assertEquals("foot", request(server, seenRequests, "/api/events/vacated").getJSONObject("parking").getString("mode_of_transport"));
        assertTrue(sensors.getListeners().isEmpty());
        activity(DetectedActivity.ON_FOOT, 80);
        fix(WORK);
        // Confirming parking after a trip found on foot cancels it rather than reporting
        // vehicleParked.
        send(alarm("mobi.valterex.sdk.ACTION_PARKING_CONFIRMED"));
        assertEquals("[vacatedParking FOOT, vacatedParkingCanceled]", calls.toString());
        assertEquals("STMP_PRE_POST_VACATED_MODE", request(server, seenRequests, "/api/events/vacated_parking_canceled").getJSONObject("event").getString("info"));
        // Destroying the service built above keeps it from running on into later tests.
        tracker.destroy();
    }

    private void assertTheNextTripStartsAtWork() {
        // Clearing calls leaves only this trip's callbacks for the assertion.
        calls.clear();
        leaveTheParkingSpot();
        // No fix is given, so the reported start must be the remembered parking at WORK.
        activity(DetectedActivity.IN_VEHICLE, 90);
        assertEquals("[vacatedParking CAR]", calls.toString());
        assertEquals(WORK[0], reported.getLatitude(), 1e-9);
    }

    @Test
    @Config(application = MBApplication.class)
    public void aConfirmedParkingPromptsTheLoggedInDriverToStopTheTrip() throws Exception {
        // The app's own listener, as MBApplication.onCreate set it before setUp replaced it.
        Valterex.getInstance(app).setListener((MBApplication) app);
        MGPrefsCacheManager.getInstance().putInCashe("is_user_logged_in", true);
        // A running trip ID is what lets the confirmed parking raise the stop prompt.
        TrackManager.getInstance().setTrackID("17");

        drive(HOME, WORK, 10, 0);

        Notification prompt = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals(app.getString(R.string.stop_track_title), shadowOf(prompt).getContentTitle());
    }

    @Test
    public void tripsThatAreTooShortTooBriefOrSpentOnThePhoneAreCancelled() throws Exception {
        // Each drive breaks one condition: 55 m covered, 3 minutes driven, or the phone used at 31
        // usage checks.
        drive(HOME, CORNER, 10, 0);
        assertCancelled("LESS_DISTANCE_COVERED");
        drive(HOME, WORK, 3, 0);
        assertCancelled("LESS_TIME_TRAVELLED");
        drive(HOME, WORK, 10, 31);
        assertCancelled("DEVICE_USAGE_EXCEEDED");
        // No cancelled trip ever reached vehicleParked, so no parking was remembered.
        assertTrue(ParkingHistory.getInstance(app).getRecords().isEmpty());
    }

    @Test
    public void aCancelledTripLeavesTheNextStartAtTheNearestOfTheNewestParkings() throws Exception {
        // Four older records at WORK and a newer one at HOME (time 2000) give the history several
        // newest parkings to choose from.
        for (int i = 0; i < 4; i++) {
            ParkingHistory.getInstance(app).addRecord(new ParkingRecord(WORK[0], WORK[1], 1000L + i));
        }
        ParkingHistory.getInstance(app).addRecord(new ParkingRecord(HOME[0], HOME[1], 2000L));
        // The cancelled trip began and ended near HOME, and the next start below is taken from
        // HOME.
        drive(HOME, CORNER, 10, 0);
        assertCancelled("LESS_DISTANCE_COVERED");

        calls.clear();
        leaveTheParkingSpot();
        activity(DetectedActivity.IN_VEHICLE, 90);
        assertEquals(HOME[0], reported.getLatitude(), 1e-9);
    }

    @Test
    public void drivingOffAgainCancelsTheParkingConfirmation() throws Exception {
        // Passing false stops before the confirmation alarm is sent, so it stays scheduled.
        drive(HOME, WORK, 10, 0, false);
        assertNotNull(alarm("mobi.valterex.sdk.ACTION_PARKING_CONFIRMED"));

        // Driving again returns the state to VACATED_CONFIRMED, removes the confirmation alarm,
        // schedules the usage check again and reports no second vacatedParking.
        activity(DetectedActivity.IN_VEHICLE, 90);
        assertEquals("VACATED_CONFIRMED", ParkingStateMachine.getInstance().getStateName());
        assertEquals(null, alarm("mobi.valterex.sdk.ACTION_PARKING_CONFIRMED"));
        assertNotNull(alarm("mobi.valterex.sdk.ACTION_USER_DEVICE_USAGE_CHECK"));
        assertEquals("[vacatedParking CAR]", calls.toString());
    }

    private void drive(double[] from, double[] to, int minutes, int usedPhone) throws Exception {
        drive(from, to, minutes, usedPhone, true);
    }

    /**
     * Leaves the parking spot's geofence at from, drives to to for the given minutes (the phone
     * found in use at that many usage checks), walks away, and lets the parking confirmation fire.
     */
    private void drive(double[] from, double[] to, int minutes, int usedPhone, boolean confirm) throws Exception {
        // The order matters: the geofence exit makes the SDK request a location, fix answers it,
        // and IN_VEHICLE at 90 confirms the vacating.
        calls.clear();
        leaveTheParkingSpot();
        fix(from);
        activity(DetectedActivity.IN_VEHICLE, 90);
        assertEquals("VACATED_CONFIRMED", ParkingStateMachine.getInstance().getStateName());
        // Back-dates the vacated time so the trip seems this long without waiting; for example, 10
        // minutes back-dates it by 600000 ms.
        AppState.getInstance().setVacatedTime(System.currentTimeMillis() - minutes * 60000L);
        // Each send runs one scheduled usage check.
        for (int i = 0; i < usedPhone; i++) {
            send(alarm("mobi.valterex.sdk.ACTION_USER_DEVICE_USAGE_CHECK"));
        }
        // Walking away moves the state to PARKED_UNCONFIRMED and removes the usage-check alarm.
        activity(DetectedActivity.ON_FOOT, 80);
        assertEquals("PARKED_UNCONFIRMED", ParkingStateMachine.getInstance().getStateName());
        assertEquals(null, alarm("mobi.valterex.sdk.ACTION_USER_DEVICE_USAGE_CHECK"));
        // This fix answers the location request made on parking, which sets the parked place.
        fix(to);
        if (confirm) {
            send(alarm("mobi.valterex.sdk.ACTION_PARKING_CONFIRMED"));
        }
    }

    private void assertCancelled(String reason) throws Exception {
        // Every cancelled trip still reports vacatedParking first.
        assertEquals("[vacatedParking CAR, vacatedParkingCanceled]", calls.toString());
        JSONObject event = request(server, seenRequests, "/api/events/vacated_parking_canceled").getJSONObject("event");
        assertEquals(reason, event.getString("info"));
        // request() returns the first match from seenRequests on, so without this move the next
        // assertCancelled would read this trip's reason again.
        seenRequests = server.requests().size();
    }

    /** The geofence around the parking spot reports that the device left it. */
    private static void leaveTheParkingSpot() {
        // Exit is the transition the SDK reads as the device leaving the parking spot's geofence.
        send(new Intent().setAction("mobi.valterex.sdk.ACTION_GEOFENCE")
                .putExtra("com.google.android.gms.location.EXTRA_GEOFENCE_TRANSITION", Geofence.GEOFENCE_TRANSITION_EXIT));
    }

    /**
     * Runs the location request the SDK made last and gives it an accurate fix at the place.
     */
    private void fix(double[] place) {
        Intent request = null;
        // Keeps the last LocationUpdateService start, that is the SDK's newest request.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (LocationUpdateService.class.getName().equals(started.getComponent().getClassName())) {
                request = started;
            }
        }
        assertNotNull("no location requested", request);
        // Clearing the list means the next fix needs a new request and cannot reuse this one.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(LocationUpdateService.class, request).create().startCommand(0, 1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(place[0]);
        location.setLongitude(place[1]);
        // The fix is given an accuracy of 5 m and the current time so that it counts as accurate
        // and fresh.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling delivers the simulated location to the service that was just started.
        shadowOf(getMainLooper()).idle();
    }
}
