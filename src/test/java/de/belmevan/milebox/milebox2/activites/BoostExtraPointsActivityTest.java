/*
 * Drives the boost list and its detail screen against the test server, with a freshly registered,
 * logged-in user. The list is expected to show five rows. Helpers wait for those rows and for the
 * progress dialog to close, tap a row, and build the detail screen from the intent the list
 * started, so each test begins at a ready detail screen for one boost. The tests then feed results
 * back into that screen, such as a Facebook post id or an ad activity's own result, or read the
 * mail and SMS intents it starts. Last, they check the toast and the user's balance.
 */
package de.belmevan.milebox.milebox2.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.fyber.ads.AdActivity;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.managers.UserManager;
import de.belmevan.milebox.milebox2.models.Boost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Ways to earn extra points: the list of boosts from the market, and doing each boost. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // room for all rows
public class BoostExtraPointsActivityTest {

    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning();

    @Before
    public void setUp() {
        FacebookSdk.setExecutor(command -> { }); // no network tasks of the SDK
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // granted at install
        // Each test starts as a newly registered user, which is why the header total reads 0 and
        // each balance check sees only that test's points.
        AppTestSupport.registerAndLogIn("Lena", "lena@mail.example", "secret1");
    }

    @Test
    public void theBoostsAreListedAndOneOpens() {
        BoostExtraPointsActivity boosts = Robolectric.buildActivity(BoostExtraPointsActivity.class).setup().get();
        ListView list = (ListView) boosts.findViewById(R.id.boost_list);
        // ListView creates child views only for visible rows, so a count of 5 also relies on the
        // tall-screen qualifier on the class.
        AppTestSupport.await(() -> list.getChildCount() == 5);
        assertEquals("Watch a video", text(list.getChildAt(3), R.id.boost_name));
        assertEquals("Watch a short video to the end.", text(list.getChildAt(3), R.id.boost_desc));
        assertEquals("5 points", text(list.getChildAt(3), R.id.boost_points_text));
        // The total sits in the list header, so it is looked up from the whole window rather than
        // from a row.
        assertEquals("0", text(boosts.getWindow().getDecorView(), R.id.list_header_total_text));
        Intent details = open(boosts, 3);
        assertEquals(BoostExtraPointDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Row 3 must map to type 1003 and the boost with id video; the other tests rely on rows 0
        // to 3 being the Facebook post, mail, SMS and video in that order.
        assertEquals(1003, details.getIntExtra("boost_type", 0));
        assertEquals("video", ((Boost) details.getParcelableExtra("boost")).getId());
    }

    @Test
    public void sharingTheFacebookPostEarnsItsPoints() {
        BoostExtraPointDetailsActivity details = details(0);
        assertEquals("Share and earn", text(details.getWindow().getDecorView(), R.id.boost_title1));
        details.findViewById(R.id.get_extra_points_button).performClick();
        // The share button starts the Facebook activity for a result, so it is read from the
        // for-result queue, not the plain started queue.
        ShadowActivity.IntentForResult share = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), share.intent.getComponent().getClassName());

        Bundle posted = new Bundle();
        posted.putString("postId", "1_2");
        // Plays a successful answer: a protocol result intent carrying a post id, delivered to the
        // detail screen as RESULT_OK.
        shadowOf(details).receiveResult(share.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(share.intent, posted, null));
        // Waits until the screen is finishing; only then are the toast and the balance of 20
        // checked.
        AppTestSupport.await(details::isFinishing);
        assertEquals(details.getString(R.string.message_shared_post), ShadowToast.getTextOfLatestToast());
        assertEquals(20, UserManager.getInstance().getUserData().getBalance());
    }

    @Test
    public void mailAndSmsInvitesCarryTheReferralLink() {
        BoostExtraPointDetailsActivity mail = details(1);
        mail.findViewById(R.id.get_extra_points_button).performClick();
        Intent email = shadowOf(mail).getNextStartedActivity();
        assertEquals("message/rfc822", email.getType());
        // The referral link is the invite path followed by the user's uid.
        String link = "/api/invite/" + UserManager.getInstance().getUserData().getUid();
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).matches(".* Join me: http://127.0.0.1:\\d+" + link));
        // The detail screen is already finishing once the mail intent has been started.
        assertTrue(mail.isFinishing());

        BoostExtraPointDetailsActivity note = details(2);
        note.findViewById(R.id.get_extra_points_button).performClick();
        Intent sms = shadowOf(note).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        // The SMS body must equal the mail text, so both channels carry the same referral link.
        assertEquals(email.getStringExtra(Intent.EXTRA_TEXT), sms.getStringExtra("sms_body"));
    }

    @Test
    public void aVideoWatchedToTheEndEarnsItsPoints() {
        BoostExtraPointDetailsActivity video = details(3);
        video.findViewById(R.id.get_extra_points_button).performClick();
        // The ad activity is not started at once, so the test waits for its intent instead of
        // reading the queue directly.
        Intent ad = AppTestSupport.awaitStarted(video);
        Activity shown = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        // Runs the ad activity from that intent and hands its own result code and data back, as
        // the system would deliver them.
        shadowOf(video).receiveResult(ad, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        AppTestSupport.await(video::isFinishing);
        // 5 points, matching the text the list shows for this row.
        assertEquals(5, UserManager.getInstance().getUserData().getBalance());
    }

    /** The details screen of the row-th boost, opened from the list as the user does. */
    private static BoostExtraPointDetailsActivity details(int row) {
        BoostExtraPointsActivity boosts = Robolectric.buildActivity(BoostExtraPointsActivity.class).setup().get();
        // Waits for all five rows; the row index passed in is only valid once they exist.
        AppTestSupport.await(() -> ((ListView) boosts.findViewById(R.id.boost_list)).getChildCount() == 5);
        BoostExtraPointDetailsActivity details = Robolectric.buildActivity(BoostExtraPointDetailsActivity.class, open(boosts, row)).setup().get();
        AppTestSupport.await(() -> !details.mProgressDialog.isShowing()); // the Facebook posts are in
        return details;
    }

    /** Taps a row once the referral link is in; the intent the list started. */
    private static Intent open(BoostExtraPointsActivity boosts, int row) {
        // Waits for the list's progress dialog to close before tapping, which the helper's doc
        // ties to the referral link being in.
        AppTestSupport.await(() -> !boosts.mProgressDialog.isShowing());
        ((ListView) boosts.findViewById(R.id.boost_list)).getChildAt(row).performClick();
        return shadowOf(boosts).getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        // Fails the test with an exception if the id is absent or the view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
