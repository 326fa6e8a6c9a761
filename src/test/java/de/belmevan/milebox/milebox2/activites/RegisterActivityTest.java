package de.belmevan.milebox.milebox2.activites;

import static android.os.Looper.getMainLooper;
import static de.belmevan.milebox.milebox2.AppTestSupport.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;


import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.managers.UserManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.models.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The register screen: a new account logs straight in; its refusals are shown. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning();

    private Activity register;

    @Before
    public void open() {
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @Test
    public void aNewAccountIsRegisteredAndLoggedIn() throws Exception {
        // The email has a capital letter; it is stored lower-cased, as the user check below shows.
        fill("Anna@mail.example", "secret1", "secret1");
        register.findViewById(R.id.register_female_radio_button).performClick();
        register.findViewById(R.id.register_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March and the field reads 05.03.1990.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued date callback before the field is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("05.03.1990", text(R.id.register_birthday));

        register.findViewById(R.id.register_register_button).performClick();
        Intent main = AppTestSupport.awaitStarted(register);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(MGPrefsCacheManager.getInstance().getBooleanFromCashe("is_user_logged_in", false));
        User user = UserManager.getInstance().getUserData();
        assertEquals("anna@mail.example", user.getEmail());
        assertEquals("Brandt", user.getSurname());
        // Gender 2 follows from the female radio button clicked above.
        assertEquals(2, user.getGender());
        // The stored birthday begins with yyyy-MM-dd; only that prefix is compared.
        assertTrue(user.getBirthday().startsWith("1990-03-05"));

        AppTestSupport.newProcess(); // offline after a restart, the user is read back from the settings
        assertEquals(user.getUid(), UserManager.getInstance().getUserData().getUid());
    }

    @Test
    public void anExistingAddressIsRefusedWithItsDialog() {
        // The same address is registered beforehand, so this second registration must be refused.
        AppTestSupport.register("Anna", "anna@mail.example", "secret1");
        fill("anna@mail.example", "secret2", "secret2");
        // The birthday is typed directly; the picker is covered by the first test.
        text(R.id.register_birthday, "05.03.1990");
        register.findViewById(R.id.register_register_button).performClick();
        AppTestSupport.await(() -> shownMessage() != null);
        assertEquals(register.getString(R.string.error_profile_exist_message), shownMessage());
        // A refused registration starts no other screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void mismatchedPasswordsAreMarkedAndNothingIsSent() {
        fill("anna@mail.example", "secret1", "secret2");
        text(R.id.register_birthday, "05.03.1990");
        register.findViewById(R.id.register_register_button).performClick();
        // The mismatch is marked on the repeat field itself.
        assertEquals(register.getString(R.string.password_mismatch),
                ((EditText) register.findViewById(R.id.register_repeat_password)).getError().toString());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // no progress: no request
    }

    @Test
    public void aPasswordWithATrailingBlankRegistersAndLogsIn() {
        // The trailing blank is part of both password fields; registration must still succeed.
        fill("anna@mail.example", "wolke99 ", "wolke99 ");
        text(R.id.register_birthday, "05.03.1990");
        register.findViewById(R.id.register_register_button).performClick();
        assertEquals(MainActivity.class.getName(), AppTestSupport.awaitStarted(register).getComponent().getClassName());
    }

    @Test
    public void facebookLoginLogsIn() {
        register.findViewById(R.id.register_facebook).performClick();
        // The Facebook flow is checked by the shared helper from LoginActivityTest.
        LoginActivityTest.logInWithFacebook(register, "fb-access-token");
    }

    private void fill(String email, String password, String repeat) {
        text(R.id.register_first_name, "Anna");
        text(R.id.register_last_name, "Brandt");
        text(R.id.register_email, email);
        text(R.id.register_password, password);
        text(R.id.register_repeat_password, repeat);
    }

    private void text(int id, String text) {
        ((TextView) register.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) register.findViewById(id)).getText().toString();
    }
}
