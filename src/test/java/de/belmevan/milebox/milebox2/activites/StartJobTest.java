/*
 * Launches the app's launcher activity and checks where the splash sends the user. A fresh install
 * goes to the tutorial. A logged-in user goes to the main screen, and a guest who has seen the
 * tutorial goes to the start screen. With location off, only a warning appears. Each test sets
 * preference flags or location state before launching, then advances the main looper's virtual
 * clock so the splash delay fires.
 */
package de.belmevan.milebox.milebox2.activites;

import static android.os.Looper.getMainLooper;
import static de.belmevan.milebox.milebox2.AppTestSupport.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.service.DBTrackingService;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: the launcher's splash routes to the tutorial, the start screen or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * The application Robolectric creates for each test; its shadow records the services started
     * from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test runs with the rule's server up and its location-on setup; the location-off test
     * disables the GPS provider in its own body, which runs after the rule.
     */
    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning().withLocationOn();

    @Test
    public void aFreshInstallOpensTheTutorialAfterThreeSeconds() {
        Activity splash = launch();
        // The tracking service is started as soon as the splash is set up, before any delay has
        // passed.
        assertEquals(DBTrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Idling 2900 ms and then 100 ms brackets the 3000 ms point: nothing has started just
        // before it, and the tutorial has started exactly at it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(TutorialActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aLoggedInUserLandsOnTheMainScreen() {
        // the login screen keeps the session and the user as the app does
        AppTestSupport.registerAndLogIn("Anna", "anna@mail.example", "secret1");
        // This is the flag the tutorial's last page writes; set to true, the tutorial branch is
        // skipped.
        MGPrefsCacheManager.getInstance().putInCashe("is_tutorial_showed", true);

        Activity splash = launch();
        // The clock only fires the splash delay; MainActivity starts after network answers, so the
        // check goes through awaitStarted instead of a single next-activity read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        // after the profile refresh and the push token's registration
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void afterTheTutorialAGuestGetsTheStartScreen() {
        // Without a login, the tutorial flag alone leads to the start screen.
        MGPrefsCacheManager.getInstance().putInCashe("is_tutorial_showed", true);
        Activity splash = launch();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withLocationOffOnlyAWarningIsShownAndOkClosesTheApp() {
        // GPS is turned off before the launch so the splash already sees it disabled at setup.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity splash = launch();
        // The warning is the latest dialog shown; it is cast to MaterialDialog so its text and
        // buttons can be read.
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.location_message), warning.getContentView().getText().toString());
        // Five seconds is well past the 3000 ms routing delay, so the null check shows the warning
        // holds routing back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(splash.isFinishing());
    }

    /** The manifest's launcher activity, started as the home screen does. */
    private Activity launch() {
        // The package manager's launch intent is what the home screen would use.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Asserting its component proves the manifest's launcher entry is SplashActivity.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }
}
