package de.belmevan.milebox.milebox2.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.belmevan.milebox.milebox2.models.Track;
import de.belmevan.milebox.milebox2.models.TrackDetails;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local track store (SQLite through DBProvider) that recording writes and uploading drains.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackStoreTest {

    /** The store's singletons would keep the previous test's closed database. */
    public static void resetStore() throws Exception {
        // Each class must keep a static field named "instance", or this throws
        // NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{DBProvider.class, DBTracks.class, DBTrackDetails.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with a freshly opened store.
        resetStore();
    }

    private static long addPoints(long trackId, int count) {
        for (int i = 0; i < count; i++) {
            // The time and coordinates append i as one digit, so count must stay at ten or below
            // for valid times.
            DBProvider.getInstance().getDBTrackDetails().addTrackDetail(trackId, String.valueOf(i),
                    "2016-05-03 10:00:0" + i, "0.5", "52.5" + i, "13.4" + i, "8.0");
        }
        return trackId;
    }

    @Test
    public void keepsATripAndItsPointsInOrderUntilTheyAreDeleted() {
        DBTracks tracks = DBProvider.getInstance().getDBTracks();
        DBTrackDetails details = DBProvider.getInstance().getDBTrackDetails();
        // An empty finish time marks a trip that is still open.
        long id = addPoints(tracks.addTrack("trip-1", "2016-05-03 10:00:00", ""), 5);
        // a point for no track (a failed insert gave -1) is dropped
        details.addTrackDetail(-1, "9", "2016-05-03 10:00:09", "0", "0", "0", "0");

        // The only track stored, so the first one is this one.
        Track track = tracks.getFirstTrack();
        assertEquals("trip-1", track.getUid());
        assertEquals("2016-05-03 10:00:00", track.getStarted_at());
        assertEquals("", track.getFinished_at());
        assertEquals(id, track.getTrack_table_id());

        // A limit of -1 returns every point, in insertion order.
        List<TrackDetails> points = details.getTrackDetails(id, -1);
        assertEquals(5, points.size());
        for (int i = 0; i < 5; i++) {
            TrackDetails p = points.get(i);
            assertEquals(String.valueOf(i), p.getSpeed());
            assertEquals("2016-05-03 10:00:0" + i, p.getReg_at());
            assertEquals("52.5" + i, p.getLat());
            assertEquals("8.0", p.getAccuracy());
        }
        // the limit is checked after a row is added: one more row than the limit comes back
        assertEquals(3, details.getTrackDetails(id, 2).size());

        // a manual stop is stored as finish type 0, an automatic one as 1
        tracks.updateTrackFinishAtAndFinishType("2016-05-03 10:30:00", id, true);
        assertEquals("2016-05-03 10:30:00", tracks.getFirstTrack().getFinished_at());
        assertEquals(0, tracks.getFirstTrack().getFinish_type());
        tracks.updateTrackFinishAtAndFinishType("2016-05-03 10:30:00", id, false);
        assertEquals(1, tracks.getFirstTrack().getFinish_type());

        // a sent batch goes up to and including its last row
        details.deleteTrackDetailsBeforeTrackDetailsId(id, Long.parseLong(points.get(2).getId()));
        List<TrackDetails> left = details.getTrackDetails(id, -1);
        // Rows 0 to 2 are gone. The two left start at speed "3".
        assertEquals(2, left.size());
        assertEquals("3", left.get(0).getSpeed());

        tracks.deleteTrack(id);
        details.deleteTrackDetails(id);
        assertNull(tracks.getFirstTrack());
        // An empty result comes back as null, not as an empty list.
        assertNull(details.getTrackDetails(id, -1));
    }
}
