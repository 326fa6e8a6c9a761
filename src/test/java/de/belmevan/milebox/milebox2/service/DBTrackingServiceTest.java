package de.belmevan.milebox.milebox2.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sync service is started again when it is destroyed (its 30-s prompt timeout is in
 * TripPromptTest, its upload in MainActivityTest and TrackSenderTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DBTrackingServiceTest {

    @Test
    public void aDestroyedSyncServiceIsStartedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the whole lifecycle; the new start is requested when the service is destroyed.
        Robolectric.buildService(DBTrackingService.class).create().startCommand(0, 1).destroy();
        // Lets anything posted during destroy run before the next started service is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(DBTrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
