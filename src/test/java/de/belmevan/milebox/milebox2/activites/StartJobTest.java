package de.belmevan.milebox.milebox2.activites;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.service.DBTrackingService;
import de.belmevan.milebox.server.Server;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: the launcher's splash routes to the tutorial, the start screen or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void device() throws Exception {
        server = Server.start(0);
        System.setProperty("milebox.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        location().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("milebox.api.url");
    }

    @Test
    public void aFreshInstallOpensTheTutorialAfterThreeSeconds() {
        Activity splash = launch();
        assertEquals(DBTrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(TutorialActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aLoggedInUserLandsOnTheMainScreen() throws Exception {
        Map<String, String> profile = new HashMap<>();
        profile.put("name", "Anna");
        profile.put("surname", "Brandt");
        profile.put("gender", "2");
        profile.put("birthday", "1990-03-05");
        profile.put("email", "anna@mail.example");
        profile.put("password", "secret1");
        final JSONObject[] registered = new JSONObject[1];
        MBNetworking.makePostRequestClearHeader(Utils.getRequestUrl("profile"), profile, false, new IMBListener() {
            @Override
            public void onComplete(int statusCode, JSONObject response) {
                registered[0] = response;
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorMessage) {
            }
        });
        for (int i = 0; i < 200 && registered[0] == null; i++) {
            settle();
        }
        // log in on the login screen; it saves the session and the user as the app keeps them
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_email_edit_text)).setText("anna@mail.example");
        ((TextView) login.findViewById(R.id.login_password_edit_text)).setText("secret1");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap guard
        login.findViewById(R.id.login_login_button).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        MGPrefsCacheManager.getInstance().putInCashe("is_tutorial_showed", true);

        Activity splash = launch();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(MainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void afterTheTutorialAGuestGetsTheStartScreen() {
        MGPrefsCacheManager.getInstance().putInCashe("is_tutorial_showed", true);
        Activity splash = launch();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withLocationOffOnlyAWarningIsShownAndOkClosesTheApp() {
        location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity splash = launch();
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.location_message), warning.getContentView().getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        warning.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(splash.isFinishing());
    }

    private org.robolectric.shadows.ShadowLocationManager location() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /** The launcher activity of the manifest, started as the home screen does. */
    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Server replies come in on other threads and are posted to the main looper. */
    private Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            settle();
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void settle() throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        Thread.sleep(20);
    }
}
