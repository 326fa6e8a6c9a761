/*
 * Runs RegistrationIntentService's handler once and checks that it stored a non-empty push token
 * under "gsm_token". It then registers and logs in a user and waits until the server's profile/me
 * answer carries that token as gcm_token.
 */
package de.belmevan.milebox.milebox2.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push registration at start-up: the install's token is kept and the next login sends it to the server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning();

    @Test
    public void theInstallsTokenReachesTheServerAtLogin() {
        // handleIntent runs the service's intent handling on the test thread, so the token is
        // stored when the call returns.
        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        String token = MGPrefsCacheManager.getInstance().getStringFromCashe("gsm_token", "");
        assertFalse(token.isEmpty());

        AppTestSupport.registerAndLogIn("Paul", "paul@mail.example", "secret1");
        // The upload follows the login, so await rechecks the condition; the assertion after it
        // then reports both values if they never matched.
        AppTestSupport.await(() -> token.equals(serverToken()));
        assertEquals(token, serverToken());
    }

    private static String serverToken() {
        // A missing gcm_token reads as an empty string, which never equals the non-empty token, so
        // waiting continues.
        return AppTestSupport.send(false, Utils.getRequestUrl("profile/me")).optJSONObject("data").optJSONObject("profile").optString("gcm_token");
    }
}
