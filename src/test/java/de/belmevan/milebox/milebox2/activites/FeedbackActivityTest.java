/*
 * Checks the feedback screen against the test server with a logged-in user, with a message typed
 * before each test. Sending should show a thank-you dialog, and only confirming it closes the
 * screen. A send with a token the server rejects should show the credentials dialog and log the
 * user out; after confirmation the start screen must start on a cleared task. Both paths wait for
 * the latest dialog to become a MaterialDialog, because the reply arrives asynchronously.
 */
package de.belmevan.milebox.milebox2.activites;

import static de.belmevan.milebox.milebox2.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookSdk;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Feedback: the message goes to the server and a thank-you closes the screen; a lost session ends at the start screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning().withLocationOn().loggedInAs("Anna", "anna@mail.example");

    /**
     * Rebuilt before each test, so every test starts from a fresh screen with the message already
     * typed.
     */
    private Activity feedback;

    @Before
    public void open() {
        feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((TextView) feedback.findViewById(R.id.feedback_edittext)).setText("Please add a dark map.");
    }

    /**
     * Polls until the newest dialog is a MaterialDialog, then returns it; dialogs of other types
     * shown meanwhile fail the instanceof check and are waited past.
     */
    private MaterialDialog awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sendsTheMessageAndClosesAfterTheThankYou() {
        feedback.findViewById(R.id.feedback_send).performClick();
        MaterialDialog thanks = awaitDialog();
        assertEquals(feedback.getString(R.string.feedback_sent_message), thanks.getContentView().getText().toString());
        // The thank-you alone does not close the screen; only its positive button does.
        assertFalse(feedback.isFinishing());
        thanks.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsShowsTheCredentialsDialogThenTheStartScreen() {
        FacebookSdk.setExecutor(command -> { }); // its start-up tasks would go online
        // The token is replaced after the screen is open, so only the send request carries the
        // rejected value.
        MGPrefsCacheManager.getInstance().putInCashe("auth_token", "expired");
        feedback.findViewById(R.id.feedback_send).performClick();
        MaterialDialog error = awaitDialog();
        assertEquals(feedback.getString(R.string.error_invalid_credentials_message), error.getContentView().getText().toString());
        // The logout has already happened when the dialog appears, before the user confirms it.
        assertFalse(MGPrefsCacheManager.getInstance().getBooleanFromCashe("is_user_logged_in", true));
        error.getActionButton(DialogAction.POSITIVE).performClick();
        Intent start = shadowOf(feedback).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // A bit test: the clear-task flag must be set, whatever other flags come with it.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
