package de.belmevan.milebox.milebox2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.activites.LoginActivity;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.server.Server;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests share: the server replacement on a free port with the app pointed at it, a
 * device with location on, waiting for loopj's answers on the paused main looper, and a user
 * registered and logged in through the app's own login screen.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the server replacement and points both of the app's bases at it. */
    public static HttpServer startServer() throws Exception {
        HttpServer server = Server.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("milebox.api.url", base + "/api/");
        System.setProperty("milebox.market.url", base + "/market/");
        return server;
    }

    public static void stopServer(HttpServer server) {
        server.stop(0);
        System.clearProperty("milebox.api.url");
        System.clearProperty("milebox.market.url");
    }

    /** Location permissions granted and GPS on, as on a device set up for the app. */
    public static void locationOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Runs the main looper until done holds (loopj answers from its own threads), for at most 4 s. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The next activity that the given one started, waiting for the server's answer first. */
    public static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Registers an account as the register screen sends it and logs in on the login screen. */
    public static void registerAndLogIn(String name, String email, String password) {
        Map<String, String> profile = new HashMap<>();
        profile.put("name", name);
        profile.put("surname", "Brandt");
        profile.put("gender", "2");
        profile.put("birthday", "1990-03-05");
        profile.put("email", email);
        profile.put("password", password);
        JSONObject[] answer = new JSONObject[1];
        MBNetworking.makePostRequestClearHeader(Utils.getRequestUrl("profile"), profile, false, new IMBListener() {
            @Override
            public void onComplete(int statusCode, JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorMessage) {
                answer[0] = errorMessage;
            }
        });
        await(() -> answer[0] != null);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_email_edit_text)).setText(email);
        ((TextView) login.findViewById(R.id.login_password_edit_text)).setText(password);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap guard
        login.findViewById(R.id.login_login_button).performClick();
        if (awaitStarted(login) == null) {
            throw new AssertionError("login did not open the main screen");
        }
    }
}
