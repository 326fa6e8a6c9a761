/*
 * Checks that a stored login whose token the test server rejects is logged out. The preferences
 * cache is filled with a seen tutorial, a logged-in flag and a token before the splash screen is
 * built. After the clock is advanced and the invalid-credentials dialog is confirmed, the login
 * flag must be cleared and the start screen started on a cleared task.
 */
package de.belmevan.milebox.milebox2.activites;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What every screen shares: a session the server no longer knows ends at the start screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private final MGPrefsCacheManager prefs = MGPrefsCacheManager.getInstance();
    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning().withLocationOn();

    @Test
    public void anExpiredSessionShowsBadCredentialsAndRestartsAtTheStartScreen() {
        prefs.putInCashe("is_tutorial_showed", true);
        prefs.putInCashe("is_user_logged_in", true);
        prefs.putInCashe("auth_token", "expired-session");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper three seconds so that delayed work posted by the splash screen
        // runs before the dialog is looked for.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));

        AppTestSupport.pressOk(splash.getString(R.string.error_invalid_credentials_message));
        // The default of true makes this pass only if the flag was actually written as false.
        assertFalse(prefs.getBooleanFromCashe("is_user_logged_in", true));
        Intent start = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // A bit test on the flags: FLAG_ACTIVITY_CLEAR_TASK must be set, whatever other flags come
        // with it.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
