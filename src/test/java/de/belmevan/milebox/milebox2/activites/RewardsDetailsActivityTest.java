/*
 * Robolectric tests for the reward details screen, opened for the coffee reward by passing its id
 * as an intent extra. open() waits until the product name has loaded from the server before any
 * test reads the screen. One test first earns points through offerwall requests and then buys the
 * reward. The other keeps the new user's zero balance and checks the shortfall text and the
 * server's refusal dialog.
 */
package de.belmevan.milebox.milebox2.activites;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.AppTestSupport;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.managers.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A reward's details: buying it with enough points, and the refusal without. */
@RunWith(RobolectricTestRunner.class)
public class RewardsDetailsActivityTest {

    /**
     * Product id sent as the bundle_product_id extra by open().
     */
    private static final String COFFEE = "7f1c2a10-0001-4c1e-9a01-000000000001";

    @Rule
    public final AppTestSupport.ServerRunning serverRunning = new AppTestSupport.ServerRunning().loggedInAs("Lena", "lena@mail.example");

    @Test
    public void withEnoughPointsTheRewardIsBought() {
        // 7 x 15 = 105 points, enough for the 100-point coffee.
        for (int i = 0; i < 7; i++) {
            AppTestSupport.send(false, Utils.getRequestUrl2("boosts/offerwall/get")); // 7 x 15 points
        }
        RewardsDetailsActivity details = open();
        assertEquals("Get it", text(details, R.id.product_buy));
        assertEquals("Coffee to go", text(details, R.id.products_name));
        assertEquals("31.12.2030", text(details, R.id.products_date));

        // The buy result arrives asynchronously, so the test waits for the congratulations text to
        // appear.
        details.findViewById(R.id.product_buy).performClick();
        AppTestSupport.await(() -> details.findViewById(R.id.products_congratulations).getVisibility() == View.VISIBLE);
        assertEquals("Congratulations on your product!", text(details, R.id.products_congratulations));
        assertEquals("You got Coffee to go.", text(details, R.id.products_got_a_product));
        assertEquals(View.GONE, details.findViewById(R.id.products_code).getVisibility()); // a product has no code
        assertEquals(View.GONE, details.findViewById(R.id.product_buy).getVisibility());
        // 105 earned minus the 100-point price leaves 5 in the locally held user data.
        assertEquals(5, UserManager.getInstance().getUserData().getBalance());
    }

    @Test
    public void withoutEnoughPointsTheShortfallShowsAndTheServerRefusesThePurchase() {
        // No points are earned here, so a balance of 0 against a price of 100 gives a shortfall of
        // 100.
        RewardsDetailsActivity details = open();
        assertEquals("You need 100 more points", text(details, R.id.product_buy));

        // The click still sends the purchase, and the server's refusal comes back as an error
        // dialog.
        details.findViewById(R.id.product_buy).performClick();
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(details.getString(R.string.error_value_insufficient_balance_message), error.getContentView().getText().toString());
        // After the refusal the product stays on screen instead of switching to the
        // congratulations view.
        assertEquals(View.VISIBLE, details.findViewById(R.id.products_name).getVisibility());
    }

    private static RewardsDetailsActivity open() {
        Intent intent = new Intent().putExtra("bundle_product_id", COFFEE);
        RewardsDetailsActivity details = Robolectric.buildActivity(RewardsDetailsActivity.class, intent).setup().get();
        // A non-empty name shows that the product data has arrived.
        AppTestSupport.await(() -> text(details, R.id.products_name).length() > 0);
        return details;
    }

    private static String text(RewardsDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
