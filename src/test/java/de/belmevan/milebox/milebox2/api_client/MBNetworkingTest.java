/*
 * Drives MBNetworking's request helpers against the rule's local server. The flow creates a
 * profile, logs in with base64 "email:password" credentials and provider "mb", caches the returned
 * auth token, and fetches profile/me. The helpers listener() and await() share the complete and
 * failure fields: each listener() call clears both, and await() polls until either callback has
 * set one. A separate HttpServer answering 201 checks that a created status still reaches
 * onComplete.
 */
package de.belmevan.milebox.milebox2.api_client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.models.User;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register and log in as RegisterActivity does, through MBNetworking to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MBNetworkingTest {

    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning();

    /**
     * The last payloads handed to onComplete and onFailure; null means that callback has not fired
     * since the last listener() call.
     */
    private JSONObject complete, failure;

    @Test
    public void registerThenLoginGivesASessionForTheProfile() throws Exception {
        Map<String, String> profile = new HashMap<>();
        profile.put("name", "Anna");
        profile.put("surname", "Brandt");
        profile.put("gender", "2");
        profile.put("birthday", "1990-03-05");
        profile.put("email", "anna@mail.example");
        profile.put("password", "secret1");
        MBNetworking.makePostRequestClearHeader(Utils.getRequestUrl("profile"), profile, false, listener());
        await();
        // Code 0 in the answer body marks success.
        assertEquals(0, complete.getInt("code"));

        login("anna@mail.example:secret1", "mb");
        // The token from the login answer is cached as "auth_token" before the profile/me call.
        MGPrefsCacheManager.getInstance().putInCashe("auth_token", complete.getJSONObject("data").getString("mb-auth-token"));
        User user = MGJsonParser.parseJsonObject(complete, "data", "profile", User.class);
        assertEquals("Anna", user.getName());

        MBNetworking.makeGetRequest(Utils.getRequestUrl("profile/me"), true, listener());
        await();
        User me = MGJsonParser.parseJsonObject(complete, "data", "profile", User.class);
        assertEquals(user.getUid(), me.getUid());
        // The birthday sent as a bare date comes back with a midnight time.
        assertEquals("1990-03-05 00:00:00", me.getBirthday());
    }

    @Test
    public void loginIsRefusedForAWrongPasswordAndForAnEmptyFacebookToken() throws Exception {
        // For an unknown account onComplete never fires, and onFailure gets a body with code 401.
        login("nobody@mail.example:secret1", "mb");
        assertNull(complete);
        assertEquals(401, failure.getInt("code"));

        // An empty token with provider fb is refused the same way.
        login("", "fb");
        assertNull(complete);
        assertEquals(401, failure.getInt("code"));
    }

    @Test
    public void aCreatedAnswerCompletes() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress for the URL.
        HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        created.createContext("/", ex -> {
            byte[] body = "{\"code\":0,\"data\":{}}".getBytes();
            // The status is 201, not 200, with a body that has code 0.
            ex.sendResponseHeaders(201, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        created.start();
        MBNetworking.makePostRequest("http://127.0.0.1:" + created.getAddress().getPort() + "/", new HashMap<String, String>(), false, listener());
        await();
        // The server is stopped before the assertion, so it does not stay up when the check fails.
        created.stop(0);
        assertEquals(0, complete.getInt("code"));
    }

    private void login(String credentials, String provider) throws Exception {
        Map<String, String> params = new HashMap<>();
        // The credentials are base64-encoded and trimmed of surrounding whitespace before being
        // sent as the token.
        params.put("token", Utils.base64Encode(credentials).trim());
        params.put("provider", provider);
        MBNetworking.makePostRequest(Utils.getRequestUrl("membership"), params, false, listener());
        await();
    }

    private IMBListener listener() {
        // Both fields are cleared so an earlier request's answer cannot end the next await.
        complete = failure = null;
        return new IMBListener() {
            @Override
            public void onComplete(int code, JSONObject response) {
                complete = response;
            }

            @Override
            public void onFailure(int code, JSONObject response) {
                failure = response;
            }
        };
    }

    private void await() throws InterruptedException {
        // Up to 400 rounds of 10 ms, about four seconds, idling the main looper each round so
        // posted callbacks run. On timeout it returns quietly and the following assertion fails on
        // the null field.
        for (int i = 0; i < 400 && complete == null && failure == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }
}
