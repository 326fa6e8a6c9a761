/*
 * Tests that UserManager keeps the exact User object passed to saveUserData and serializes it to
 * the app file "cache_user" in the background. It also checks that, in a new process holding no
 * user, the manager parses the user from the cached "user_data" response on first access and keeps
 * that instance afterwards. Both tests read the same RESPONSE, whose data.profile object is mapped
 * onto User.
 */
package de.belmevan.milebox.milebox2.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.models.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The signed-in user: kept from the login or profile response, written to the cache file, and
 * read back from the cached profile response after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    /**
     * The assertions read uid, email, car_brand, balance and security_index; security_index is
     * compared with a delta of 0, so parsing must yield exactly the double 0.73.
     */
    private static final String RESPONSE = "{\"code\":0,\"data\":{\"mb-auth-token\":\"t0k\",\"profile\":{"
            + "\"uid\":\"u-1\",\"name\":\"Anna\",\"surname\":\"Berg\",\"email\":\"anna@mail.example\","
            + "\"image\":\"\",\"gender\":2,\"birthday\":\"1990-03-05 00:00:00\",\"car_brand\":\"VW\","
            + "\"car_model\":\"Golf\",\"balance\":120,\"distance\":12.5,\"security_index\":0.73,"
            + "\"monthly_security_index\":0.5}}}";

    @Before
    public void setUp() throws Exception {
        // UserManager is a singleton, so a user left by an earlier test would make the null
        // assertion at the start of readsTheCachedProfileResponseAfterARestart fail.
        AppTestSupport.newProcess(); // a new process starts without the user read before
    }

    @Test
    public void keepsTheUserOfALoginResponseAndWritesItToTheCacheFile() throws Exception {
        // The two keys walk the path data, then profile, so the token beside the profile plays no
        // part in the User.
        User user = MGJsonParser.parseJsonObject(new JSONObject(RESPONSE), "data", "profile", User.class);
        UserManager.getInstance().saveUserData(user);
        // assertSame shows that the manager holds the reference it was given rather than a parsed
        // or copied object.
        assertSame(user, UserManager.getInstance().getUserData());
        assertEquals("u-1", user.getUid());
        assertEquals("VW", user.getCarBrand());
        assertEquals(120, user.getBalance());
        assertEquals(0.73, user.getSecurity_index(), 0);

        // the file is written in the background
        File file = RuntimeEnvironment.getApplication().getFileStreamPath("cache_user");
        User cached = null;
        // Polls up to 100 times. Each round runs pending main-looper work and then tries to
        // deserialize the file, sleeping 20 ms when the file is missing or unreadable. If it never
        // appears, cached stays null and the uid check fails with a NullPointerException.
        for (int i = 0; i < 100 && cached == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                cached = (User) in.readObject();
            } catch (IOException e) {
                Thread.sleep(20);
            }
        }
        assertEquals("u-1", cached.getUid());
    }

    @Test
    public void readsTheCachedProfileResponseAfterARestart() {
        assertNull(UserManager.getInstance().getUserData());

        // The cache is filled only after the null check, so this getUserData call is the one that
        // parses it.
        MGPrefsCacheManager.getInstance().putInCashe("user_data", RESPONSE);
        User user = UserManager.getInstance().getUserData();
        assertEquals("u-1", user.getUid());
        assertEquals("anna@mail.example", user.getEmail());
        // parsed once per process
        MGPrefsCacheManager.getInstance().putInCashe("user_data", "{}");
        assertSame(user, UserManager.getInstance().getUserData());
    }
}
