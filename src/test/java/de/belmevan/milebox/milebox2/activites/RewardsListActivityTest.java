/*
 * Robolectric tests for the rewards list, for a member and for a guest. open() builds the
 * activity, keeps it in the rewards field so tests can read the intents it starts, and waits until
 * rows are bound. A member's taps open the details, boost and leaderboard screens. A guest's taps
 * show a login warning or do nothing, and the guest's footer leads to StartActivity. serveRewards
 * restarts the test server with a generated product list so that paging and row rebinding can be
 * tested.
 */
package de.belmevan.milebox.milebox2.activites;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The rewards list, and the footer that sends guests to the start screen instead of member screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // room for all rows
public class RewardsListActivityTest {

    /**
     * The rule logs no one in: each test registers a member or creates a guest itself.
     */
    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning();

    /**
     * Set by open(); tests use it to read started activities and whether the screen is finishing.
     */
    private RewardsListActivity rewards;

    @Test
    public void aMemberSeesTheRewardsAndOpensOne() {
        AppTestSupport.registerAndLogIn("Lena", "lena@mail.example", "secret1");
        RecyclerView list = open();
        assertEquals(5, list.getAdapter().getItemCount()); // the balance header and four rewards
        // A newly registered member starts with a balance of 0.
        assertEquals("0", text(list.getChildAt(0), R.id.me_first_points_text));
        View coffee = list.getChildAt(1), wash = list.getChildAt(2);
        assertEquals("Coffee to go", text(coffee, R.id.products_item_name));
        assertEquals("31.12.2030", text(coffee, R.id.products_item_date));
        assertEquals("100 points", text(coffee, R.id.products_item_price));
        assertEquals(View.GONE, coffee.findViewById(R.id.products_item_special).getVisibility());
        // Only the second reward (the wash) shows the special marker.
        assertEquals(View.VISIBLE, wash.findViewById(R.id.products_item_special).getVisibility());

        wash.performClick();
        Intent details = shadowOf(rewards).getNextStartedActivity();
        assertEquals(RewardsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the clicked reward's id as bundle_product_id.
        assertEquals("7f1c2a10-0002-4c1e-9a01-000000000002", details.getStringExtra("bundle_product_id"));
        list.getChildAt(0).findViewById(R.id.rewards_list_header_get_extra_points_layout).performClick();
        assertEquals(BoostExtraPointsActivity.class.getName(), shadowOf(rewards).getNextStartedActivity().getComponent().getClassName());
        rewards.findViewById(R.id.footer_leaders).performClick();
        assertEquals(LeadersBoardActivity.class.getName(), shadowOf(rewards).getNextStartedActivity().getComponent().getClassName());
        // For a member, opening the leaderboard from the footer also finishes the rewards screen.
        assertTrue(rewards.isFinishing());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        serveRewards(25); // a full page of 20, then 5
        AppTestSupport.registerAndLogIn("Lena", "lena@mail.example", "secret1");

        RecyclerView list = open();
        assertEquals(22, list.getAdapter().getItemCount()); // header, 20 rewards, the load-more row
        list.scrollToPosition(21);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the next page is asked for a second later
        AppTestSupport.await(() -> list.getAdapter().getItemCount() > 22);
        // 27 = header, all 25 rewards and the load-more row.
        assertEquals(27, list.getAdapter().getItemCount());
        list.scrollToPosition(25);
        // The header sits at position 0, so Reward 25 is at adapter position 25.
        AppTestSupport.await(() -> list.findViewHolderForAdapterPosition(25) != null);
        assertEquals("Reward 25", text(list.findViewHolderForAdapterPosition(25).itemView, R.id.products_item_name));
    }

    @Test
    public void rowsBoundAgainShowTheDescriptionOfTheirReward() throws Exception {
        // Twelve rewards, of which Reward 1 and Reward 2 have no description.
        serveRewards(12);
        AppTestSupport.registerAndLogIn("Lena", "lena@mail.example", "secret1");
        RecyclerView list = open();
        for (int step = 0; step < 12; step++) {
            list.scrollBy(0, 90); // to the end: the first rows, without a description, are bound again below
        }
        // Every row still on screen must show its description, including rows reusing holders that
        // first showed a description-less reward.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.products_item_desc).getVisibility());
        }
    }

    @Test
    public void aGuestIsAskedToLogInAndTheFooterOpensTheStartScreen() {
        // The guest path starts on the start screen, where skipping creates a guest account.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.tutorial_skip_text).performClick();
        AppTestSupport.awaitStarted(start); // the guest account is on the main screen
        RecyclerView list = open();
        // For a guest, the header's extra-points button shows a must-log-in warning instead of
        // opening the boost screen.
        list.getChildAt(0).findViewById(R.id.rewards_list_header_get_extra_points_layout).performClick();
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(rewards.getString(R.string.warning_must_login_me_message), warning.getContentView().getText().toString());
        // Tapping a reward as a guest starts no activity.
        list.getChildAt(1).performClick();
        assertEquals(null, shadowOf(rewards).getNextStartedActivity());

        rewards.findViewById(R.id.footer_leaders).performClick();
        Intent guest = shadowOf(rewards).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), guest.getComponent().getClassName());
        assertTrue(guest.getBooleanExtra("is_from_guest", false));
        // Unlike for a member, the rewards screen is not finished when the footer sends a guest to
        // the start screen.
        assertFalse(rewards.isFinishing());
    }

    private RecyclerView open() {
        rewards = Robolectric.buildActivity(RewardsListActivity.class).setup().get();
        RecyclerView list = ((UltimateRecyclerView) rewards.findViewById(R.id.products_list)).mRecyclerView;
        // More than two children means the header and at least two rewards are bound.
        AppTestSupport.await(() -> list.getChildCount() > 2);
        return list;
    }

    /** The server replacement anew with count copies of the first reward, Reward 1 to count; the first two have no description. */
    private void serveRewards(int count) throws Exception {
        // Loads the server's stub data from a path relative to the working directory.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/de/belmevan/milebox/server/data.json")), "UTF-8"));
        JSONArray products = new JSONArray();
        for (int i = 1; i <= count; i++) {
            // Copying product 0 through toString gives each entry its own object; putting into a
            // shared object would leave every entry named Reward count.
            JSONObject product = new JSONObject(data.getJSONArray("products").getJSONObject(0).toString()).put("uid", "p" + i).put("name", "Reward " + i);
            // Putting null removes the description key from the first two rewards.
            products.put(i <= 2 ? product.put("description", null) : product);
        }
        // Writes the whole data set, with products replaced, to a temporary file.
        Path file = Files.write(Files.createTempFile("data", ".json"), data.put("products", products).toString().getBytes("UTF-8"));
        // The server is stopped and started again so that it starts with the new file; the
        // property is set only around startServer.
        AppTestSupport.stopServer(serverRunning.server);
        System.setProperty("milebox.server.data", file.toString());
        // The new server is stored back in the rule's field, so the rule holds the running one.
        serverRunning.server = AppTestSupport.startServer();
        System.clearProperty("milebox.server.data");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
