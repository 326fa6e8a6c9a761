package de.belmevan.milebox.milebox2.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The trip state in the preferences: the current trip's id (null when no trip runs, which the
 * start and stop prompts test), the last trip's id (whose stats are fetched) and the running flag.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest {

    @Test
    public void keepsTheTripIdsUntilTheTripIsCleared() {
        TrackManager tracks = TrackManager.getInstance();
        assertNull(tracks.getTrackID());
        assertFalse(tracks.isTrackingInProcess());

        tracks.setTrackID("trip-1");
        tracks.setLastTrackID("trip-1");
        tracks.setTrackingInProcess(true);
        assertEquals("trip-1", tracks.getTrackID());
        assertTrue(tracks.isTrackingInProcess());

        tracks.setTrackID(null);
        tracks.setTrackingInProcess(false);
        assertNull(tracks.getTrackID());
        assertEquals("trip-1", tracks.getLastTrackID());
        assertFalse(tracks.isTrackingInProcess());
    }
}
