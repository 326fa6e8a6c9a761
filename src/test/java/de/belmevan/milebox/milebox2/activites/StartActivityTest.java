/*
 * Robolectric tests for the start screen, with a server rule but no login. Opening it with a
 * guest_login extra clears the logged-in flag and shows the last tutorial page, and the login
 * button then opens LoginActivity only once. An is_from_guest extra hides the skip link. Skip
 * creates a guest account that survives AppTestSupport.newProcess, and with no network it shows
 * the no-internet dialog instead. online() switches the active network through the
 * ConnectivityManager shadow and remembers the original network so it can be restored.
 */
package de.belmevan.milebox.milebox2.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.managers.UserManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.models.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start screen: login, registration or a guest account. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Preferences singleton the tests preset and then read to see what the screen wrote.
     */
    private final MGPrefsCacheManager prefs = MGPrefsCacheManager.getInstance();
    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning();

    @Test
    public void loginOpensOnceAndTheSessionIsCleared() {
        // Presets the user as logged in, so the test can see the screen clear the flag.
        prefs.putInCashe("is_user_logged_in", true);
        Intent fromMain = new Intent().putExtra("guest_login", true);
        Activity start = Robolectric.buildActivity(StartActivity.class, fromMain).setup().get();
        // With the guest_login extra, the title is the fifth tutorial page's title in upper case.
        assertEquals(start.getString(R.string.tutorial5_title).toUpperCase(),
                ((TextView) start.findViewById(R.id.tutorial_title)).getText().toString());
        // The default of true means a false result proves the flag was cleared.
        assertFalse(prefs.getBooleanFromCashe("is_user_logged_in", true));
        // Opening the screen also stores automatic start as on.
        assertTrue(prefs.getBooleanFromCashe("settings_auto_start", false));

        start.findViewById(R.id.tutorial_login_button).performClick();
        start.findViewById(R.id.tutorial_reg_button).performClick(); // a second tap opens nothing
        Intent login = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The guest_login extra is passed on to the login screen.
        assertTrue(login.getBooleanExtra("guest_login", false));
        // Only one activity was started by the two taps.
        assertNull(shadowOf(start).getNextStartedActivity());
        // The tutorial is marked as shown once login is chosen.
        assertTrue(prefs.getBooleanFromCashe("is_tutorial_showed", false));
    }

    @Test
    public void aGuestFromAMemberScreenIsNotOfferedAnotherGuestAccount() {
        Intent fromFooter = new Intent().putExtra("is_from_guest", true);
        Activity start = Robolectric.buildActivity(StartActivity.class, fromFooter).setup().get();
        // A guest sent here from a member screen gets no skip link, so no second guest account can
        // be made.
        assertEquals(View.GONE, start.findViewById(R.id.tutorial_skip_text).getVisibility());
    }

    @Test
    public void skipCreatesAGuestAccountAndOpensTheMainScreen() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.tutorial_skip_text).performClick();
        // Guest creation is asynchronous; awaitStarted waits for the started intent and returns
        // it.
        assertEquals(MainActivity.class.getName(), AppTestSupport.awaitStarted(start).getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertTrue(prefs.getBooleanFromCashe("is_guest", false));
        assertFalse(prefs.getBooleanFromCashe("is_user_logged_in", true));
        // A non-empty auth token shows the guest account was created on the server.
        assertFalse(prefs.getStringFromCashe("auth_token", "").isEmpty());
        User guest = UserManager.getInstance().getUserData();
        assertEquals("no_name", guest.getName());
        // The guest's email is the one stored under guest_email.
        assertEquals(prefs.getStringFromCashe("guest_email", null), guest.getEmail());
        AppTestSupport.newProcess();
        // After AppTestSupport.newProcess the same uid is read back, so the guest account outlives
        // the process.
        assertEquals(guest.getUid(), UserManager.getInstance().getUserData().getUid());
    }

    @Test
    public void offlineSkipShowsTheNoInternetDialog() {
        // With no active network, skip cannot create a guest account.
        online(false);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.tutorial_skip_text).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.no_internet_connection), dialog.getContentView().getText().toString());
        // Offline, skip starts nothing.
        assertNull(shadowOf(start).getNextStartedActivity());
        online(true);
        // Once back online, the login button still opens LoginActivity.
        start.findViewById(R.id.tutorial_login_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Network remembered by online(false) and put back by online(true).
     */
    private NetworkInfo network;

    private void online(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the current network before clearing it; calling online(true) without a prior
        // online(false) would set null.
        if (!on) network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }
}
