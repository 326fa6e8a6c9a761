/*
 * Drives GPSTrackerManager with Robolectric's shadow LocationManager and the real SQLite store.
 * Starting writes a track row for TrackManager's current id and caches the row id as
 * "table_track_id". Simulated fixes become stored points with speed and acceleration, and stopping
 * writes the finish time and type. The timer tests advance the main looper by hours: an armed
 * timer finishes the trip after eight hours, a cancelled one does nothing, and a new one replaces
 * the running one. setUp gives every test a fresh store, both location permissions and an enabled
 * GPS provider.
 */
package de.belmevan.milebox.milebox2.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import de.belmevan.milebox.milebox2.database.DBProvider;
import de.belmevan.milebox.milebox2.database.TrackStoreTest;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.models.Track;
import de.belmevan.milebox.milebox2.models.TrackDetails;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Recording a trip: the track row and its id in the preferences, a point a second from the GPS
 * fixes, the finish written once, and the stop after eight hours.
 */
@RunWith(RobolectricTestRunner.class)
public class GPSTrackerManagerTest {

    /**
     * The shadow of this manager enables providers and injects fixes.
     */
    private LocationManager mLocationManager;

    @Before
    public void setUp() throws Exception {
        // Every test starts on a freshly opened database.
        TrackStoreTest.resetStore();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        mLocationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Builds a GPS fix with fixed longitude and 8 m accuracy, delivers it and idles the looper so
     * the listener runs. The elapsed-realtime nanos are time × 1,000,000, so both clocks agree:
     * 1002000 ms gives 1002000000000 ns.
     */
    private void fix(float speed, long time, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.40);
        location.setAccuracy(8);
        location.setSpeed(speed);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1000000);
        shadowOf(mLocationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordsATripAndFinishesItOnce() throws Exception {
        TrackManager.getInstance().setTrackID("trip-1");
        GPSTrackerManager.getInstance().startTracking();
        // Idling runs anything startTracking posted to the main looper before the row is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The cached row id is read as a long, with -1 if absent.
        long rowId = MGPrefsCacheManager.getInstance().getLongFromCache("table_track_id", -1);
        Track track = DBProvider.getInstance().getDBTracks().getFirstTrack();
        assertEquals(rowId, track.getTrack_table_id());
        assertEquals("trip-1", track.getUid());
        // started_at holds the current time, so only its "yyyy-MM-dd HH:mm:ss" shape is checked.
        assertTrue(track.getStarted_at().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("", track.getFinished_at());

        // fixes come in pairs: 5 then 9 m/s two seconds apart give 2 m/s²
        fix(5, 1000000, 52.52);
        // The second fix is 2000 ms after the first; the stored point carries its speed and
        // latitude.
        fix(9, 1002000, 52.53);
        List<TrackDetails> points = null;
        // The point arrives asynchronously, so this polls up to 60 times at 50 ms, about three
        // seconds, while getTrackDetails returns null for a track with no rows.
        for (int i = 0; i < 60 && points == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            points = DBProvider.getInstance().getDBTrackDetails().getTrackDetails(rowId, -1);
        }
        assertNotNull(points);
        assertEquals("9.0", points.get(0).getSpeed());
        assertEquals("2.0", points.get(0).getAcceleration());
        assertEquals("52.53", points.get(0).getLat());
        assertEquals("8.0", points.get(0).getAccuracy());

        // A stop with true is stored as finish type 0.
        GPSTrackerManager.getInstance().stopTracking(true);
        track = DBProvider.getInstance().getDBTracks().getFirstTrack();
        assertTrue(track.getFinished_at().length() > 0);
        assertEquals(0, track.getFinish_type());
        // the id is reset as an int and read back as a long, so a second stop changes nothing
        assertEquals(-1, MGPrefsCacheManager.getInstance().getLongFromCache("table_track_id", 0));
        // A second stop with false leaves type 0, so the finish is written once.
        GPSTrackerManager.getInstance().stopTracking(false);
        assertEquals(0, DBProvider.getInstance().getDBTracks().getFirstTrack().getFinish_type());
    }

    @Test
    public void finishesATripLeftRunningForEightHours() {
        TrackManager.getInstance().setTrackID("trip-2");
        // Tracking is marked in process so the timer can be seen clearing it.
        TrackManager.getInstance().setTrackingInProcess(true);
        GPSTrackerManager gps = GPSTrackerManager.getInstance();
        gps.startTracking();

        // a stop timer that was cancelled does nothing
        gps.startLocalStopTimer();
        // The timer is armed and cancelled at once; nine idle hours, past the eight-hour limit,
        // still leave the trip unfinished.
        gps.stopLocatStopTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(9));
        assertEquals("", DBProvider.getInstance().getDBTracks().getFirstTrack().getFinished_at());

        gps.startLocalStopTimer();
        // Exactly eight hours fires the timer: finish type 1, no current trip id, tracking no
        // longer in process.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(8));
        Track track = DBProvider.getInstance().getDBTracks().getFirstTrack();
        assertTrue(track.getFinished_at().length() > 0);
        assertEquals(1, track.getFinish_type());
        assertNull(TrackManager.getInstance().getTrackID());
        assertFalse(TrackManager.getInstance().isTrackingInProcess());
        // Stops tracking so nothing stays running after the test.
        gps.stopTracking(false);
    }

    @Test
    public void aNewStopTimerCancelsTheOneRunning() {
        GPSTrackerManager gps = GPSTrackerManager.getInstance();
        gps.startLocalStopTimer();
        // The first timer is armed with no trip id; after four hours a trip id is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4));
        TrackManager.getInstance().setTrackID("trip-3");
        gps.startLocalStopTimer();
        // Nine hours in all is past the first timer's eight, but the second, armed at hour four,
        // is due at hour twelve. The trip id surviving shows the first never fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5));
        assertEquals("trip-3", TrackManager.getInstance().getTrackID());
        // Cancels the second timer so nothing stays pending.
        gps.stopLocatStopTimer();
    }
}
