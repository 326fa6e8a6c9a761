/*
 * Tests TrackSender against the local server from AppTestSupport, started once for the class, with
 * each test beginning on an empty track store. await drives the main looper until a loopj request
 * answers and turns the answer into a string, and send adapts TrackSender's track listener to that
 * form. logIn registers a fresh account and caches its auth token. recordTrip writes a trip with
 * one point per second. The first test checks the 100-point batch while the trip is unfinished,
 * the cleanup after it is finished, and the server's point count; the second checks that a refused
 * upload keeps every row.
 */
package de.belmevan.milebox.milebox2.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.database.DBProvider;
import de.belmevan.milebox.milebox2.database.DBTrackDetails;
import de.belmevan.milebox.milebox2.database.DBTracks;
import de.belmevan.milebox.milebox2.database.TrackStoreTest;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.listeners.IMBTrackListener;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.models.Stats;

import java.util.HashMap;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Uploading recorded trips to the server (what DBTrackingService does every 15 s): at most 100
 * points a request, the newest read row held back while the trip is recorded, and rows deleted only
 * once the server took them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackSenderTest {

    private static HttpServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer(sServer);
    }

    @Before
    public void setUp() throws Exception {
        // With an empty store, getFirstTrack returns the trip this test recorded.
        TrackStoreTest.resetStore();
    }

    /** Runs a request and waits for its answer: "ok" or "failed". */
    private static String await(Consumer<IMBListener> request) throws Exception {
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final String[] result = {null};
        request.accept(new IMBListener() {
            @Override
            public void onComplete(int statusCode, JSONObject response) {
                result[0] = "ok " + response;
            }

            @Override
            public void onFailure(int statusCode, JSONObject error) {
                result[0] = "failed " + error;
            }
        });
        // Waits about 5 s at most (250 rounds of 20 ms). The looper is idled on each round because
        // loopj posts its answer to the main looper, which runs only when driven.
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (result[0] == null) fail("no answer");
        return result[0];
    }

    private static String send() throws Exception {
        // Maps success to "ok {}" and failure to "failed null", so the tests compare plain
        // strings.
        return await(listener -> TrackSender.getInstance().sendTrack(new IMBTrackListener() {
            @Override
            public void onTrackComplete() {
                listener.onComplete(200, new JSONObject());
            }

            @Override
            public void onTrackFailed() {
                listener.onFailure(0, null);
            }
        }));
    }

    private static void logIn() throws Exception {
        final HashMap<String, String> account = new HashMap<>();
        account.put("name", "Anna");
        account.put("surname", "Berg");
        account.put("gender", "2");
        account.put("birthday", "1990-03-05");
        // nanoTime makes the address differ on each call, so each call registers a new account on
        // the shared server.
        account.put("email", "anna" + System.nanoTime() + "@mail.example");
        account.put("password", "secret1");
        await(l -> MBNetworking.makePostRequestClearHeader(Utils.getRequestUrl("profile"), account, false, l));
        HashMap<String, String> login = new HashMap<>();
        // The login token is the Base64 of "email:secret1", trimmed of surrounding whitespace.
        login.put("token", Utils.base64Encode(account.get("email") + ":secret1").trim());
        login.put("provider", "mb");
        String answer = await(l -> MBNetworking.makePostRequest(Utils.getRequestUrl("membership"), login, false, l));
        // substring(3) strips the "ok " prefix that await adds before the JSON is parsed.
        MGPrefsCacheManager.getInstance().putInCashe("auth_token",
                new JSONObject(answer.substring(3)).getJSONObject("data").getString("mb-auth-token"));
    }

    private static long recordTrip(String uid, int points) {
        long id = DBProvider.getInstance().getDBTracks().addTrack(uid, "2016-05-03 10:00:00", "");
        for (int i = 0; i < points; i++) {
            // Point i is stamped 10:(i/60):(i%60), so i = 75 gives 10:01:15, and its latitude
            // rises 0.0001 per point.
            DBProvider.getInstance().getDBTrackDetails().addTrackDetail(id, "10.0",
                    String.format("2016-05-03 10:%02d:%02d", i / 60, i % 60), "0.0", String.valueOf(52.5 + i * 0.0001), "13.4", "8.0");
        }
        return id;
    }

    @Test
    public void sendsATripInBatchesAndDeletesWhatTheServerTook() throws Exception {
        logIn();
        DBTracks tracks = DBProvider.getInstance().getDBTracks();
        DBTrackDetails details = DBProvider.getInstance().getDBTrackDetails();
        // 150 points with no finish time, so the trip counts as still being recorded.
        long id = recordTrip("trip-up", 150);

        // while recording: 100 points go, the trip and the rest stay
        assertEquals("ok {}", send());
        // 100 of the 150 points went up, and the other 50 rows remain.
        assertEquals(50, details.getTrackDetails(id, -1).size());
        // The trip row stays while the trip is unfinished.
        assertEquals("trip-up", tracks.getFirstTrack().getUid());

        // after the stop: the rest goes with the finish, then the trip is gone
        tracks.updateTrackFinishAtAndFinishType("2016-05-03 10:30:00", id, true);
        assertEquals("ok {}", send());
        // With the finish set, the second send uploads the remaining 50 and deletes both the trip
        // and its rows.
        assertNull(tracks.getFirstTrack());
        assertNull(details.getTrackDetails(id, -1));

        String stats = await(l -> MBNetworking.makeGetRequest(Utils.getRequestUrl("track_stat/track/trip-up"), true, l));
        Stats s = MGJsonParser.parseJsonObject(new JSONObject(stats.substring(3)), "data", "track_stat", Stats.class);
        // The server counts all 150 points across the two requests.
        assertEquals(150, s.getPointsCount());
    }

    @Test
    public void keepsTheTripWhenTheServerRefusesIt() throws Exception {
        // The server does not know this token, so the upload is refused.
        MGPrefsCacheManager.getInstance().putInCashe("auth_token", "expired");
        long id = recordTrip("trip-kept", 3);
        DBProvider.getInstance().getDBTracks().updateTrackFinishAtAndFinishType("2016-05-03 10:30:00", id, true);

        // onTrackFailed gives listener.onFailure(0, null), which reads as "failed null".
        assertEquals("failed null", send());
        assertEquals("trip-kept", DBProvider.getInstance().getDBTracks().getFirstTrack().getUid());
        // All 3 rows stay for a later attempt.
        assertEquals(3, DBProvider.getInstance().getDBTrackDetails().getTrackDetails(id, -1).size());
    }
}
