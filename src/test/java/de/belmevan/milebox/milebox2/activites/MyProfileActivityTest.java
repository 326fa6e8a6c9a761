/*
 * Robolectric tests of the profile editor, run against the test server with a user the rule logged
 * in. open waits until the root layout is visible, which marks the form as filled. type writes
 * straight into a field, and save taps save and expects the success toast. savedProfile reads the
 * profile back from the server, so the tests check what was stored, not only what the screen
 * shows. Pictures come from a gallery result or a camera file, both fed in through Robolectric's
 * shadows.
 */
package de.belmevan.milebox.milebox2.activites;

import static android.os.Looper.getMainLooper;
import static de.belmevan.milebox.milebox2.AppTestSupport.await;
import static de.belmevan.milebox.milebox2.activites.MeActivityTest.choose;
import static de.belmevan.milebox.milebox2.activites.MeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing the profile: the form, the birthday picker, a picture from the gallery or camera, saving. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning().withLocationOn().loggedInAs("Anna", "anna@mail.example");

    static Activity open(Intent intent) {
        Activity profile = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
        // Polls until the root layout turns visible, the sign that the form has been filled.
        await(() -> profile.findViewById(R.id.my_profile_root_layout).getVisibility() == View.VISIBLE);
        return profile;
    }

    static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static JSONObject savedProfile() throws Exception {
        // Uses the session the app holds, through the same endpoint the app reads.
        return AppTestSupport.send(false, Utils.getRequestUrl("profile/me")).getJSONObject("data").getJSONObject("profile");
    }

    static void save(Activity profile) {
        profile.findViewById(R.id.my_profile_save_button).performClick();
        // The save request is asynchronous, so the toast is awaited before its text is compared.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your data has been changed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsTheFormAndAGalleryPictureAndShowsThemAgain() throws Exception {
        Activity profile = open(new Intent());
        assertEquals("Anna", text(profile, R.id.my_profile_first_name));
        assertEquals("1990-03-05", text(profile, R.id.my_profile_birthday));
        assertEquals("anna@mail.example", text(profile, R.id.my_profile_email));
        // The female button is checked for the user the rule created.
        assertTrue(((RadioButton) profile.findViewById(R.id.my_profile_female_radio_button)).isChecked());

        type(profile, R.id.my_profile_first_name, "Anne");
        type(profile, R.id.my_profile_car_brand, "VW");
        type(profile, R.id.my_profile_car_model, "Golf");
        ((RadioButton) profile.findViewById(R.id.my_profile_male_radio_button)).setChecked(true);
        profile.findViewById(R.id.my_profile_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 6 is July, shown as 1991-07-07.
        picker.updateDate(1991, 6, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Right after picking, the field holds the date plus a trailing space. The server stores
        // 00:00:00 as the time, and the reopened form shows the date alone.
        assertEquals("1991-07-07 ", text(profile, R.id.my_profile_birthday));

        profile.findViewById(R.id.my_profile_image).performClick();
        choose("Choose from the gallery");
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        // 1002 is the request code of the gallery chooser.
        assertEquals(1002, chooser.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Three bytes stand in for the image, so opening the content Uri yields a stream.
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        save(profile);

        JSONObject saved = savedProfile();
        assertEquals("Anne", saved.getString("name"));
        // The male radio button is saved as gender 1.
        assertEquals(1, saved.getInt("gender"));
        assertEquals("1991-07-07 00:00:00", saved.getString("birthday"));
        assertEquals("VW Golf", saved.getString("car_brand") + " " + saved.getString("car_model"));
        // The uploaded picture is served back under an image path of the API.
        assertTrue(saved.getString("image").contains("/api/image/profile-"));

        Activity again = open(new Intent());
        assertEquals("Anne", text(again, R.id.my_profile_first_name));
        assertEquals("1991-07-07", text(again, R.id.my_profile_birthday));
        assertEquals("Golf", text(again, R.id.my_profile_car_model));
        assertTrue(((RadioButton) again.findViewById(R.id.my_profile_male_radio_button)).isChecked());
    }

    @Test
    public void aNameWithUmlautsIsSavedAsTyped() throws Exception {
        Activity profile = open(new Intent());
        // A non-ASCII character must survive the save and the read-back.
        type(profile, R.id.my_profile_first_name, "J\u00fcrgen");
        save(profile);
        assertEquals("J\u00fcrgen", savedProfile().getString("name"));
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheProfilePicture() throws Exception {
        // The extra makes the screen open its picture dialog by itself, so choose can tap an entry
        // without a button click.
        Activity profile = open(new Intent().putExtra("is_need_to_open_dialog", true)); // as the Me screen opens it
        choose("Take a photo");
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The screen reads the photo from the file it named in EXTRA_OUTPUT, so the test writes
        // that file itself.
        Files.write(new File(output.getPath()).toPath(), new byte[]{1, 2, 3}); // the camera app's photo
        ImageView picture = profile.findViewById(R.id.my_profile_image);
        Drawable before = picture.getDrawable();
        // The result data is null because the photo arrives through the output file, not the
        // Intent.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        await(() -> picture.getDrawable() != before); // the picture is decoded on a thread of its own
        save(profile);
        assertTrue(savedProfile().getString("image").contains("/api/image/profile-"));
    }

    @Test
    public void passwordsMustMatchAndAnEmailOfAnotherAccountIsRefused() throws Exception {
        // Registering a second account leaves it logged in, so the form belongs to that account
        // while the rule's address is taken.
        AppTestSupport.registerAndLogIn("Ben", "ben@mail.example", "secret2");
        Activity profile = open(new Intent());
        type(profile, R.id.my_profile_password, "secret9");
        type(profile, R.id.my_profile_re_password, "secret8");
        profile.findViewById(R.id.my_profile_save_button).performClick();
        // The mismatch is reported on the repeat field as soon as save is tapped, with no wait.
        assertEquals(profile.getString(R.string.password_mismatch), ((EditText) profile.findViewById(R.id.my_profile_re_password)).getError().toString());

        type(profile, R.id.my_profile_re_password, "secret9");
        // The address of the rule's account, which the server must refuse for this one.
        type(profile, R.id.my_profile_email, "anna@mail.example");
        profile.findViewById(R.id.my_profile_save_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals(profile.getString(R.string.error_profile_exist_message),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // After the refusal, the server still holds the account's own address.
        assertEquals("ben@mail.example", savedProfile().getString("email"));
    }
}
