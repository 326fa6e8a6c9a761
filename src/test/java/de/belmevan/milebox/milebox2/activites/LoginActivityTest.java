/*
 * Drives the login screen against the test server with one registered account. Tests type into the
 * e-mail and password fields and click through a helper that first advances the main looper one
 * second, so the screen's double-tap guard lets each click through. A login must store the flag
 * and token, start the main screen on a cleared task and survive a simulated restart. Wrong
 * passwords and bad addresses must be refused, and a repeated Facebook token must map to the same
 * user. Restoring a password must switch the form, report unknown addresses and replace the old
 * password.
 */
package de.belmevan.milebox.milebox2.activites;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static de.belmevan.milebox.milebox2.AppTestSupport.shownMessage;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.managers.UserManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login screen: e-mail login, its refusals, Facebook login, and restoring a password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final MGPrefsCacheManager prefs = MGPrefsCacheManager.getInstance();
    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning();

    private Activity login;

    @Before
    public void open() {
        // The account exists before the screen opens, so every test can log in with it.
        AppTestSupport.register("Anna", "anna@mail.example", "secret1");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void loginSavesTheSessionAndRestartsAtTheMainScreen() throws Exception {
        // A mixed-case address still logs in and the stored e-mail comes back in lower case, so
        // the address is matched regardless of case.
        type("Anna@Mail.example", "secret1");
        click(R.id.login_login_button);
        Intent main = AppTestSupport.awaitStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(prefs.getBooleanFromCashe("is_user_logged_in", false));
        // The default of an empty string makes this fail if no token was stored.
        assertFalse(prefs.getStringFromCashe("auth_token", "").isEmpty());
        assertEquals("anna@mail.example", UserManager.getInstance().getUserData().getEmail());

        AppTestSupport.newProcess(); // offline after a restart, the user is read back from the settings
        assertEquals("anna@mail.example", UserManager.getInstance().getUserData().getEmail());
    }

    @Test
    public void aWrongPasswordShowsTheCredentialsDialogAndStays() {
        type("anna@mail.example", "wrong1");
        click(R.id.login_login_button);
        // The reply arrives asynchronously, so the test waits for any message before comparing it.
        AppTestSupport.await(() -> shownMessage() != null);
        assertEquals(login.getString(R.string.error_invalid_credentials_message), shownMessage());
        // Nothing is started, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs.getBooleanFromCashe("is_user_logged_in", false));
    }

    @Test
    public void anInvalidAddressIsMarkedOnTheField() {
        type("anna@mail", "secret1");
        click(R.id.login_login_button);
        EditText email = login.findViewById(R.id.login_email_edit_text);
        // The error is read from the field right after the click, with no wait for a server reply.
        assertEquals(login.getString(R.string.error_email_message), email.getError().toString());
    }

    @Test
    public void facebooksAnswerLogsInAndTheSameTokenIsTheSameUser() {
        click(R.id.login_facebook_button);
        String uid = logInWithFacebook(login, "fb-access-token");
        assertTrue(prefs.getBooleanFromCashe("is_user_logged_in", false));
        click(R.id.login_facebook_button);
        // The same access token twice must give the same uid, so the second login does not create
        // a new user.
        assertEquals(uid, logInWithFacebook(login, "fb-access-token"));
    }

    /**
     * The Facebook screen the given one opened gets Facebook's answer with the access token, as the
     * device plays it; the given screen then logs in and opens the main screen. The user's uid.
     */
    static String logInWithFacebook(Activity screen, String accessToken) {
        Intent facebook = shadowOf(screen).getNextStartedActivity();
        assertEquals(FacebookLoginActivity.class.getName(), facebook.getComponent().getClassName());
        FacebookSdk.setExecutor(command -> { }); // its start-up tasks would go online
        Activity fb = Robolectric.buildActivity(FacebookLoginActivity.class, facebook).setup().get();
        // The Facebook screen started its own login during setup; the answer is built on that
        // intent.
        Intent answer = shadowOf(fb).getNextStartedActivity();
        Bundle web = new Bundle();
        web.putString("access_token", accessToken);
        // The signed request is a signature part, a dot, and the URL-safe, unwrapped Base64 of a
        // JSON object holding user_id.
        web.putString("signed_request", "sig." + Base64.encodeToString("{\"user_id\":\"1001\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        LoginManager.setSuccessResult(answer, web);
        // The answer is delivered twice: first to the Facebook screen, which turns it into its own
        // result, then that result to the calling screen, which logs in.
        shadowOf(fb).receiveResult(answer, Activity.RESULT_OK, answer);
        shadowOf(screen).receiveResult(facebook, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
        assertEquals(MainActivity.class.getName(), AppTestSupport.awaitStarted(screen).getComponent().getClassName());
        // Read after the main screen has started, when the user data holds the logged-in user.
        return UserManager.getInstance().getUserData().getUid();
    }

    @Test
    public void restoreSendsANewPasswordAndReturnsToTheLoginForm() {
        click(R.id.login_forget_password);
        // Restore mode hides the password field and relabels the login button.
        assertEquals(View.GONE, login.findViewById(R.id.login_password).getVisibility());
        assertEquals(login.getString(R.string.restore), ((TextView) login.findViewById(R.id.login_login_button)).getText().toString());
        // Restore mode sends only the address, so the password is left empty.
        type("nobody@mail.example", "");
        click(R.id.login_login_button);
        AppTestSupport.await(() -> shownMessage() != null);
        // An unknown address gets the not-found message.
        assertEquals(login.getString(R.string.error_not_found_message), shownMessage());

        type("anna@mail.example", "");
        click(R.id.login_login_button);
        // Confirming the success dialog returns the form to login mode, as the next checks show.
        AppTestSupport.pressOk(login.getString(R.string.success_restore_account_message));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_password).getVisibility());
        assertEquals(login.getString(R.string.login), ((TextView) login.findViewById(R.id.login_login_button)).getText().toString());

        type("anna@mail.example", "secret1"); // the old password no longer works
        click(R.id.login_login_button);
        // Waits for this exact message, because the earlier not-found message can still be the
        // latest one.
        AppTestSupport.await(() -> login.getString(R.string.error_invalid_credentials_message).equals(shownMessage()));
        assertEquals(login.getString(R.string.error_invalid_credentials_message), shownMessage());
    }

    /**
     * Sets both fields every time, so an empty string clears a password left from an earlier step.
     */
    private void type(String email, String password) {
        ((TextView) login.findViewById(R.id.login_email_edit_text)).setText(email);
        ((TextView) login.findViewById(R.id.login_password_edit_text)).setText(password);
    }

    /** A click after the screen's one-second double-tap guard. */
    private void click(int id) {
        // Advancing the main looper one second lets the guard expire, so back-to-back clicks in
        // one test are not dropped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(id).performClick();
    }

}
