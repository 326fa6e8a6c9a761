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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.TrackSender;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.activites.LoginActivity;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.database.DBProvider;
import de.belmevan.milebox.milebox2.database.TrackStoreTest;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.listeners.IMBTrackListener;
import de.belmevan.milebox.milebox2.managers.UserManager;
import de.belmevan.milebox.milebox2.mgframework.api_client.MGAPIJsonClient;
import de.belmevan.milebox.server.Server;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the app's tests share: the server replacement on a free port with the app pointed at it, a
 * device with location on, waiting for loopj's answers on the paused main looper, and a user
 * registered and logged in through the app's own login screen.
 */
public final class AppTestSupport {

    /**
     * Only static helpers live here.
     */
    private AppTestSupport() {
    }

    /**
     * Starts the server replacement and points both of the app's bases at it. The app's shared
     * HTTP client of an earlier test is dropped: loopj never gives back the connection of a
     * request cancelled while it ran (MainActivity cancels all once a trip's result is in), and
     * ten such connections block every later request for the client's 20 s timeout.
     */
    public static HttpServer startServer() throws Exception {
        // The private static field must keep the name "client". A rename fails here with
        // NoSuchFieldException.
        Field client = MGAPIJsonClient.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        // Port 0 lets the OS choose a free port, which is read back on the next line.
        HttpServer server = Server.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both bases end in "/" because the app appends its paths to them.
        System.setProperty("milebox.api.url", base + "/api/");
        System.setProperty("milebox.market.url", base + "/market/");
        return server;
    }

    /** The app stays pointed at the stopped server, so a late request is refused on this machine. */
    public static void stopServer(HttpServer server) {
        // With a delay of 0, exchanges still in progress are cut off.
        server.stop(0);
    }

    /**
     * As a @Rule: the server replacement running around each test, started before the test's own
     * @Before, with location on and a user registered and logged in first if asked for.
     */
    public static class ServerRunning extends ExternalResource {
        /**
         * This stays null until before() runs.
         */
        public HttpServer server;
        private boolean locationOn;
        private String name, email;

        public ServerRunning withLocationOn() {
            locationOn = true;
            return this;
        }

        /** The user registered with the password secret1 and logged in through the login screen. */
        public ServerRunning loggedInAs(String name, String email) {
            this.name = name;
            this.email = email;
            return this;
        }

        @Override
        protected void before() throws Exception {
            // The server must be up before the login, which goes through it.
            server = startServer();
            if (locationOn) {
                locationOn();
            }
            if (name != null) {
                // The password is always secret1.
                registerAndLogIn(name, email, "secret1");
            }
        }

        @Override
        protected void after() {
            // ExternalResource runs this even when the test fails.
            stopServer(server);
        }
    }

    /** Location permissions granted and GPS on, as on a device set up for the app. */
    public static void locationOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted, as on a device set up for the app.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** As after a restart of the process: UserManager reads the user anew. */
    public static void newProcess() throws ReflectiveOperationException {
        // The next getInstance builds a new UserManager. The field must keep the name "instance".
        Field instance = UserManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until done holds (loopj answers from its own threads), for at most 15 s. */
    public static void await(BooleanSupplier done) {
        // 1500 sleeps of 10 ms give about 15 s. On timeout this returns silently, so callers check
        // the result themselves.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt turns into an unchecked exception that ends the test.
                throw new IllegalStateException(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The next activity that the given one started, waiting for the server's answer first. */
    public static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in the array where the lambda
        // can assign it.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The text of the last message dialog shown, or null (the progress dialog is a plain Dialog). */
    public static String shownMessage() {
        MaterialDialog last = lastMessageDialog();
        return last == null ? null : last.getContentView().getText().toString();
    }

    /** Waits for a message dialog with the given text and presses its OK. */
    public static void pressOk(String message) {
        await(() -> message.equals(shownMessage()));
        // The message is checked again because await also returns on timeout.
        if (!message.equals(shownMessage())) throw new AssertionError("shown: " + shownMessage());
        lastMessageDialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static MaterialDialog lastMessageDialog() {
        MaterialDialog last = null;
        // Shown dialogs are listed in the order they appeared, so the last MaterialDialog wins.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MaterialDialog) last = (MaterialDialog) d;
        }
        return last;
    }

    /** Registers an account as the register screen sends it and logs in on the login screen. */
    public static void registerAndLogIn(String name, String email, String password) {
        register(name, email, password);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_email_edit_text)).setText(email);
        ((TextView) login.findViewById(R.id.login_password_edit_text)).setText(password);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap guard
        login.findViewById(R.id.login_login_button).performClick();
        // awaitStarted gives null after about 15 s without a started activity.
        if (awaitStarted(login) == null) {
            throw new AssertionError("login did not open the main screen");
        }
    }

    /** A request of the logged-in user as the app sends it, GET or POST {}; the server's answer. */
    public static JSONObject send(boolean post, String url) {
        return answerTo(listener -> {
            if (post) {
                // An empty map is sent as the body {}.
                MBNetworking.makePostRequest(url, new HashMap<String, String>(), true, listener);
            } else {
                MBNetworking.makeGetRequest(url, true, listener);
            }
        });
    }

    /** Runs the request with a listener that keeps the server's answer (or error) and waits for it. */
    public static JSONObject answerTo(Consumer<IMBListener> request) {
        JSONObject[] answer = new JSONObject[1];
        request.accept(new IMBListener() {
            @Override
            public void onComplete(int statusCode, JSONObject response) {
                // A failure with a null body leaves the answer null, so the wait runs its full 15
                // s and the method returns null.
                answer[0] = response;
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorMessage) {
                answer[0] = errorMessage;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** Registers an account on the server as the register screen sends it. */
    public static void register(String name, String email, String password) {
        Map<String, String> profile = new HashMap<>();
        profile.put("name", name);
        profile.put("surname", "Brandt");
        profile.put("gender", "2");
        profile.put("birthday", "1990-03-05");
        profile.put("email", email);
        profile.put("password", password);
        // The answer is not checked, so a refused registration shows up only as a failed login.
        answerTo(listener -> MBNetworking.makePostRequestClearHeader(Utils.getRequestUrl("profile"), profile, false, listener));
    }

    /**
     * Records a finished trip in the app's store, a point every 2 s going north at 25 m/s (50 m a
     * point, fewer than 100 points), and uploads it as DBTrackingService does.
     */
    public static void driveTrip(String uid, String startedAt, int points) throws Exception {
        // The store is emptied first, so the trip sent is the only one.
        TrackStoreTest.resetStore();
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime start = LocalDateTime.parse(startedAt, format);
        long id = DBProvider.getInstance().getDBTracks().addTrack(uid, startedAt, "");
        // Fewer than 100 points fit in one upload request.
        for (int i = 0; i < points; i++) {
            // 25 m/s for 2 s is 50 m, and a degree of latitude is about 111195 m. Point 10, for
            // example, lies at 52.5 + 500/111195 ≈ 52.504497.
            DBProvider.getInstance().getDBTrackDetails().addTrackDetail(id, "25.0", start.plusSeconds(2 * i).format(format),
                    "0.0", String.valueOf(52.5 + i * 50 / 111195.0), "13.4", "8.0");
        }
        // The finish time lies 2 s per point after the start, so 30 points from 10:00:00 finish at
        // 10:01:00.
        DBProvider.getInstance().getDBTracks().updateTrackFinishAtAndFinishType(start.plusSeconds(2 * points).format(format), id, true);
        boolean[] sent = new boolean[1];
        TrackSender.getInstance().sendTrack(new IMBTrackListener() {
            @Override
            public void onTrackComplete() {
                sent[0] = true;
            }

            @Override
            public void onTrackFailed() {
                throw new AssertionError("the server refused the trip");
            }
        });
        // Without an answer within 15 s this returns anyway, and the missing upload shows only in
        // later checks.
        await(() -> sent[0]);
    }
}
