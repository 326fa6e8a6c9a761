/*
 * Robolectric tests for the purchase history screen and the purchase details screen, run against
 * the test server from the rule with a logged-in user. Each test first buys raffle tickets through
 * direct server requests in buyRaffleTicket. It then builds the activity, waits for the
 * asynchronously loaded rows and checks their text. The first test clicks a row's redeem layout,
 * checks the new order and then asks the server whether the redeemed flag was stored. The second
 * test clicks a row and builds the details activity from the captured intent.
 */
package de.belmevan.milebox.milebox2.activites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My purchases: the list, marking one as redeemed, and a purchase's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // room for all rows
public class MyPurchaseListActivityTest {

    /**
     * Product id of the 25-point raffle ticket; buyRaffleTicket puts it into the purchase URL.
     */
    private static final String RAFFLE = "7f1c2a10-0004-4c1e-9a01-000000000004";

    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning().loggedInAs("Lena", "lena@mail.example");

    @Test
    public void aRedeemedPurchaseMovesDownUnderTheBanner() throws Exception {
        // Two purchases in a row, so second is the newer one and belongs on top of a newest-first
        // list.
        String first = buyRaffleTicket(), second = buyRaffleTicket();
        MyPurchaseListActivity purchases = Robolectric.buildActivity(MyPurchaseListActivity.class).setup().get();
        // Rows are read from the plain RecyclerView inside the UltimateRecyclerView.
        RecyclerView list = ((UltimateRecyclerView) purchases.findViewById(R.id.history_list)).mRecyclerView;
        // Rows are bound asynchronously, so the test waits until both are present before reading
        // them.
        AppTestSupport.await(() -> list.getChildCount() == 2);
        View top = list.getChildAt(0); // the newest first
        assertEquals(second, text(top, R.id.history_item_code_text));
        assertEquals("Raffle ticket: weekend trip", text(top, R.id.history_item_name));
        // The purchase is made during the test, so its date is today in dd.MM.yyyy form.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), text(top, R.id.history_item_date));
        assertEquals(View.GONE, top.findViewById(R.id.history_item_redeemed_layout).getVisibility());

        // Marking the top purchase redeemed should reorder the list, with the unredeemed purchase
        // (first) moving up to position 0.
        top.findViewById(R.id.mark_as_redeemed_layout).performClick();
        // Waiting until first reaches the top shows the reorder is done, so child 1 is now the
        // redeemed row.
        AppTestSupport.await(() -> text(list.getChildAt(0), R.id.history_item_code_text).equals(first));
        View redeemed = list.getChildAt(1);
        assertEquals(second, text(redeemed, R.id.history_item_code_text));
        assertEquals(View.VISIBLE, redeemed.findViewById(R.id.history_item_redeemed_layout).getVisibility());
        assertEquals("Already redeemed", text(redeemed, R.id.history_item_already_redeemed));
        // Reads the purchases straight from the server to check that the redeem reached it, not
        // only the screen; the first entry must carry redeemed 1.
        JSONObject onServer = AppTestSupport.send(false, Utils.getRequestUrl("purchase?skip=0&limit=10"));
        assertEquals(1, onServer.getJSONObject("data").getJSONArray("purchase").getJSONObject(0).getInt("redeemed"));
    }

    @Test
    public void aPurchaseOpensWithItsDetails() throws Exception {
        String code = buyRaffleTicket();
        MyPurchaseListActivity purchases = Robolectric.buildActivity(MyPurchaseListActivity.class).setup().get();
        RecyclerView list = ((UltimateRecyclerView) purchases.findViewById(R.id.history_list)).mRecyclerView;
        // Only one purchase exists, so a single row is expected.
        AppTestSupport.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.history_item_click_layout).performClick();
        // The click does not really launch the details screen; the shadow hands back the intent it
        // would have started.
        Intent intent = shadowOf(purchases).getNextStartedActivity();

        // Building the details activity from that intent gives it the same extras the list passed.
        MyPurchaseDetailsActivity details = Robolectric.buildActivity(MyPurchaseDetailsActivity.class, intent).setup().get();
        // The decor view lets text() search the whole window.
        View screen = details.getWindow().getDecorView();
        assertEquals("Raffle ticket: weekend trip", text(screen, R.id.products_name));
        assertEquals("One ticket in the raffle for a weekend trip.", text(screen, R.id.products_desc));
        assertEquals(code, text(screen, R.id.products_code));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), text(screen, R.id.products_date));
    }

    /** Earns 30 points and buys the 25-point raffle ticket; its code. */
    private static String buyRaffleTicket() throws Exception {
        // Each offerwall request adds points (15 each, as the rewards test counts them); two give
        // 30, while one alone would fall short of the 25-point price.
        AppTestSupport.send(false, Utils.getRequestUrl2("boosts/offerwall/get"));
        AppTestSupport.send(false, Utils.getRequestUrl2("boosts/offerwall/get"));
        JSONObject bought = AppTestSupport.send(true, Utils.getRequestUrl("product/" + RAFFLE + "/purchase"));
        // The purchase code is read from data.purchase.code in the server's reply.
        return bought.getJSONObject("data").getJSONObject("purchase").getString("code");
    }

    /**
     * Throws a NullPointerException if no view has that id under parent, and a ClassCastException
     * if the view is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
