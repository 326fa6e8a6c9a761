/*
 * Robolectric tests of the profile hub, run against the test server with a user the rule has
 * already logged in. A drive is recorded first so the hub shows real totals, then each link and
 * menu entry is tapped and the activity it queues is checked. The package-visible helpers text and
 * choose are reused by the profile editor tests. The last test logs out and confirms on the server
 * that the old session is refused.
 */
package de.belmevan.milebox.milebox2.activites;

import static de.belmevan.milebox.milebox2.AppTestSupport.await;
import static de.belmevan.milebox.milebox2.AppTestSupport.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookSdk;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.constants.MBConstants;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The profile hub: the user's points, distance and safety, its links and menu, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning().withLocationOn().loggedInAs("Anna", "anna@mail.example");

    /**
     * Reads a TextView's text as a plain String for comparisons.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the entry of the list dialog the screen shows last. */
    static void choose(String entry) {
        // The menu is a MaterialDialog whose custom view holds one row per entry, each with its
        // label in an item text view.
        ViewGroup list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.custom_dialog_view_linear_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.custom_dialog_view_item_text_view)).getText().toString().equals(entry)) {
                // Clicks the row itself, not its label, so the row's own listener runs.
                list.getChildAt(i).performClick();
                return;
            }
        }
        // A missing entry fails the test instead of silently tapping nothing.
        throw new AssertionError("no entry " + entry);
    }

    @Test
    public void showsTheUsersPointsDistanceAndSafetyAndOpensItsScreens() throws Exception {
        AppTestSupport.driveTrip("trip-1", "2016-05-03 10:00:00", 99);
        Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        // The hub first loads its views and then the totals, so both conditions are polled before
        // any assertion.
        await(() -> me.findViewById(R.id.me_first_points_text) != null && "20".equals(text(me, R.id.me_first_points_text)));
        assertEquals("20", text(me, R.id.me_first_points_text));
        assertEquals("Anna Brandt", text(me, R.id.me_name_text));
        assertEquals("4.9", text(me, R.id.me_first_total_distance_value));
        assertEquals("100%", text(me, R.id.me_first_security_index_value));

        int[] links = {R.id.me_my_rides_layout, R.id.me_insurance_program_layout, R.id.me_my_purchase_layout, R.id.me_invite_friends_layout};
        String[] linked = {"MyRidesActivity", "InsuranceProgramActivity", "MyPurchaseListActivity", "InviteFriendsActivity"};
        for (int i = 0; i < links.length; i++) {
            me.findViewById(links[i]).performClick();
            // The short class name is relative to the package, hence the leading dot.
            assertEquals(".milebox2.activites." + linked[i], shadowOf(me).getNextStartedActivity().getComponent().getShortClassName());
        }
        me.findViewById(R.id.me_edit_profile_button).performClick();
        Intent edit = shadowOf(me).getNextStartedActivity();
        // The edit button asks the profile screen to open its picture dialog at once. The menu's
        // Edit profile entry below must not set that extra at all.
        assertTrue(edit.getBooleanExtra("is_need_to_open_dialog", false));
        String[] entries = {"Edit profile", "Settings", "Feedback", "About MileBox"};
        String[] screens = {"MyProfileActivity", "SettingsActivity", "FeedbackActivity", "AboutActivity"};
        for (int i = 0; i < entries.length; i++) {
            // The menu is reopened for each entry, because choosing one closes the dialog.
            me.findViewById(R.id.me_settings_button).performClick();
            choose(entries[i]);
            Intent opened = shadowOf(me).getNextStartedActivity();
            assertEquals(".milebox2.activites." + screens[i], opened.getComponent().getShortClassName());
            assertFalse(opened.hasExtra("is_need_to_open_dialog"));
        }
    }

    @Test
    public void withoutTheServerThePagesShowTheSavedUser() {
        // Port 1 on the loopback address refuses connections, so every request fails and the hub
        // has only saved data to show.
        System.setProperty("milebox.api.url", "http://127.0.0.1:1/api/");
        Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        await(() -> me.findViewById(R.id.me_first_total_distance_value) != null);
        assertEquals("0.0", text(me, R.id.me_first_total_distance_value));
    }

    @Test
    public void theNameSavedInEditProfileShowsOnReturn() {
        // The hub stays alive while the profile screen saves. Pausing and resuming it then makes
        // it show the new name.
        ActivityController<MeActivity> me = Robolectric.buildActivity(MeActivity.class).setup();
        Activity profile = MyProfileActivityTest.open(new Intent());
        MyProfileActivityTest.type(profile, R.id.my_profile_first_name, "Karola");
        MyProfileActivityTest.save(profile);
        me.pause().resume();
        await(() -> "Karola Brandt".equals(text(me.get(), R.id.me_name_text)));
        assertEquals("Karola Brandt", text(me.get(), R.id.me_name_text));
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToTheStartScreen() {
        // A no-op executor keeps the SDK's start-up tasks from running at all.
        FacebookSdk.setExecutor(command -> { }); // its start-up tasks would go online
        Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        await(() -> me.findViewById(R.id.me_first_points_text) != null);
        me.findViewById(R.id.me_settings_button).performClick();
        choose("Log out");
        Intent start = awaitStarted(me);
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // CLEAR_TASK means the back button cannot return to the hub.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The default of true makes a missing key fail; only a stored false passes.
        assertFalse(MGPrefsCacheManager.getInstance().getBooleanFromCashe("is_user_logged_in", true));

        // the session the app still holds is no longer taken
        assertEquals(MBConstants.ERROR_CODE.ERROR_INVALID_CREDIENTIALS, AppTestSupport.send(false, Utils.getRequestUrl("profile/me")).optInt("code"));
    }
}
