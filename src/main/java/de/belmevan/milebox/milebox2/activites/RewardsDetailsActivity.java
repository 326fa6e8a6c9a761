/*
 * Shows one reward loaded by the id in the intent extras, offers it for purchase when the user's
 * points cover its price, and then shows the purchase result. The screen loads in a chain:
 * getProduct stores the parsed product in mProduct, its success calls getBalance, and that
 * response goes to initView, which saves the balance, sets up the buy button and fills the views
 * through makeView. A click on the buy button runs buyProduct, which posts the purchase, lowers
 * the stored balance and passes the response through parsResponse to showResponse. Every step
 * after getProduct reads mProduct.
 */
package de.belmevan.milebox.milebox2.activites;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.GoogleAnalyticsTracker;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.mgframework.utils.MGDateManager;
import de.belmevan.milebox.milebox2.models.Product;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsDetailsActivity extends BaseActivity {

    /**
     * Null until getProduct parses a product; initView, makeView, buyProduct, showResponse and the
     * analytics report all read it afterwards.
     */
    private Product mProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_details);
        init();
    }

    private void init() {
        // Click handlers and fonts are set before the product request, so they are in place while
        // the product loads.
        setOnClickListener();
        setTextAndValues();
        Bundle bundle = getIntent().getExtras();
        // Without extras no request is made and the layout keeps its default content.
        if (bundle != null) {
            // A missing key gives null here, which string concatenation turns into the path
            // "product/null".
            String id = bundle.getString("bundle_product_id");
            getProduct(id);
        }
    }

    private void setTextAndValues() {
        setFont(R.id.products_name, "Montserrat-ExtraBold");
        setFont(R.id.products_date_text, "Montserrat-Regular");
        setFont(R.id.products_date, "Montserrat-ExtraBold");
        setFont(R.id.products_desc, "Montserrat-Regular");
        setFont(R.id.product_buy);
        setFont(R.id.products_congratulations, "Montserrat-ExtraBold");
        setFont(R.id.products_code_text, "Montserrat-Light");
        setFont(R.id.products_code, "Montserrat-ExtraBold");
        setFont(R.id.products_clarifications, "Montserrat-Regular");
        setFont(R.id.products_got_a_product, "Montserrat-Regular");

    }

    /**
     * Turns the offer view into the result view: name, description and buy button are hidden, and
     * the congratulation, message, code and clarification views are shown. The texts are then
     * chosen by the product type.
     */
    private void showResponse(String pCode) {
        findViewById(R.id.products_name).setVisibility(View.GONE);
        findViewById(R.id.products_desc).setVisibility(View.GONE);
        findViewById(R.id.product_buy).setVisibility(View.GONE);

        findViewById(R.id.products_congratulations).setVisibility(View.VISIBLE);
        findViewById(R.id.products_got_a_product).setVisibility(View.VISIBLE);
        findViewById(R.id.products_code_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.products_clarifications).setVisibility(View.VISIBLE);

        // The code row and its label are hidden for null, for an empty code, and for the text
        // "null" in any letter case. parsResponse passes null when the code path is missing.
        if (pCode == null || pCode.length() == 0 || pCode.equalsIgnoreCase("null")) {
            findViewById(R.id.products_code).setVisibility(View.GONE);
            findViewById(R.id.products_code_text).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.products_code)).setText(pCode);
        }

        // product types: 0 = product, 1 = voucher, 2 = raffle ticket
        switch (mProduct.getType()) {
            // The product message has the product name formatted into it.
            case REWARD.PRODUCT:
                findTextView(R.id.products_congratulations).setText(getString(R.string.product_congratulations));
                findTextView(R.id.products_got_a_product).setText(String.format(getString(R.string.got_a_product), mProduct.getName()));
                break;
            // The second setText below replaces the plain voucher text with the version that has
            // the product name formatted in.
            case REWARD.VOUCHER:
                findTextView(R.id.products_congratulations).setText(getString(R.string.voucher_congratulations));
                findTextView(R.id.products_got_a_product).setText(getString(R.string.got_a_voucher));
                findTextView(R.id.products_got_a_product).setText(String.format(getString(R.string.got_a_voucher), mProduct.getName()));
                break;
            // The raffle message is used as it is, with no name formatted in.
            case REWARD.RAFFLE_TICKET:
                findTextView(R.id.products_congratulations).setText(getString(R.string.raffle_congratulations));
                findTextView(R.id.products_got_a_product).setText(getString(R.string.got_a_raffleticket));
                break;
            // Any other type keeps the texts the layout already has.
            default:
                break;
        }
    }

    /**
     * The progress dialog opened here stays open through the chained balance request. It is closed
     * here only when parsing fails or the request fails; otherwise initView closes it.
     */
    private void getProduct(String pProductId) {
        if (MGConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this);

            HashMap<String, String> params = new HashMap<String, String>();
            MBNetworking.makeGetRequest(Utils.getRequestUrl("product/" + pProductId), params, true, new IMBListener() {

                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    // If parsing yields null, only the progress dialog opened above is closed.
                    mProduct = MGJsonParser.parseJsonObject(response, "data", "product", Product.class);
                    if (mProduct != null) {
                        // The dialog is left open because the balance request for the active
                        // user's uid continues the loading.
                        getBalance(getActiveUser().getUid());
                    } else {
                        hideProgressDialog(RewardsDetailsActivity.this);
                    }
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    hideProgressDialog(RewardsDetailsActivity.this);
                    showErrorMessage(errorMessage);
                }
            });
        } else {
            // Offline, no dialog opens and the screen stays unfilled.
            MBAlertDialogManager._showNoInternetDialog(this, null);
        }
    }

    private void setOnClickListener() {
        // Both buttons share one listener that branches on the view id.
        findViewById(R.id.product_buy).setOnClickListener(mOnClickListener);
        findViewById(R.id.product_close).setOnClickListener(mOnClickListener);
    }

    /**
     * Get requests and display the current balance
     */
    private void getBalance(String pUID) {
        // Called only after a product has been parsed, so mProduct is set when the response
        // reaches initView.
        if (MGConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this);

            HashMap<String, String> params = new HashMap<String, String>();
            MBNetworking.makeGetRequest(Utils.getRequestUrl(String.format("profile/%s/balance", pUID)), params, true, new IMBListener() {

                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    // initView parses the response and closes the dialog itself.
                    initView(response);
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    // Unlike getProduct, a failure here closes the dialog without showing an error
                    // message.
                    hideProgressDialog(RewardsDetailsActivity.this);
                }
            });
        } else {
            MBAlertDialogManager._showNoInternetDialog(this, null);
        }
    }

    /**
     * Stores the balance and shows the product with the matching buy button.
     *
     * @param pJSONObject balance response
     */
    private void initView(JSONObject pJSONObject) {
        try {
            // A missing data.balance path throws a JSONException. The catch below then skips the
            // rest of this method.
            int balance = pJSONObject.getJSONObject("data").getInt("balance");
            // The balance is stored on the active user before the product check, so it is updated
            // even when no product is set.
            getActiveUser().setBalance(balance);
            if (mProduct == null) {
                return;
            }
            // Example: with a price of 500 and a balance of 350, the button shows the "need more
            // points" text formatted with 150 and a gray background. With a balance of 500 or more
            // it shows "get it" on the normal selector.
            if (balance >= mProduct.getPrice()) {
                ((Button) findViewById(R.id.product_buy)).setText(getString(R.string.get_it));
                findViewById(R.id.product_buy).setBackgroundResource(R.drawable.mc_selector_button);
                findViewById(R.id.product_buy).setVisibility(View.VISIBLE);
            } else {
                ((Button) findViewById(R.id.product_buy)).setText(String.format(getString(R.string.you_need_more_point_to_get_it), mProduct.getPrice() - balance));
                findViewById(R.id.product_buy).setBackgroundResource(R.drawable.mc_selector_gray_button);
                findViewById(R.id.product_buy).setVisibility(View.VISIBLE);
            }
            // The product fields are filled before the dialog is hidden, so the filled view
            // appears when the dialog closes.
            makeView();
            hideProgressDialog(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void makeView() {
        // Picasso loads the image URL in the background and puts it into product_image when it
        // arrives.
        Picasso.with(this).load(mProduct.getImage()).into(((ImageView) findViewById(R.id.product_image)));

        // A null name or description leaves whatever text the layout defines.
        if (mProduct.getName() != null) {
            ((TextView) findViewById(R.id.products_name)).setText(mProduct.getName());
        }

        if (mProduct.getDescription() != null) {
            ((TextView) findViewById(R.id.products_desc)).setText(mProduct.getDescription());
        }

        if (mProduct.getValid_until() != null) {
            // The server value is parsed as "yyyy-MM-dd HH:mm:ss" and shown as day, month and
            // four-digit year separated by dots.
            String date = MGDateManager.convertDaterFormatTo(mProduct.getValid_until(), "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy", Locale.ENGLISH);
            ((TextView) findViewById(R.id.products_date)).setText(date);
        } else {
            // Only the date label is hidden; the products_date view itself is left untouched.
            findViewById(R.id.products_date_text).setVisibility(View.GONE);
        }
    }

    /**
     * Posts an empty parameter map to the purchase endpoint of the loaded product. The buy button
     * was made unclickable by the listener before this call.
     */
    private void buyProduct() {
        if (MGConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this);

            // The %s goes through getRequestUrl first and is filled with String.format afterwards.
            // The URL that comes back must keep the %s and contain no other format specifiers.
            String url = String.format(Utils.getRequestUrl("product/%s/purchase"), mProduct.getUid());

            HashMap<String, String> params = new HashMap<String, String>();
            MBNetworking.makePostRequest(url, params, true, new IMBListener() {

                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    // The local balance is lowered without asking the server again. Example: a
                    // balance of 800 and a price of 500 leave 300.
                    getActiveUser().setBalance(getActiveUser().getBalance() - mProduct.getPrice());
                    hideProgressDialog(RewardsDetailsActivity.this);
                    // The code is read from data.purchase.code; if that path is missing, the
                    // result view is shown without a code.
                    parsResponse(response);
                    // Reported after the result view is shown, using the same mProduct.
                    reportToAnalyticsAboutPurchase();
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    hideProgressDialog(RewardsDetailsActivity.this);
                    // Re-enables the button that the click handler disabled, so the user can try
                    // again.
                    findViewById(R.id.product_buy).setClickable(true);
                    showErrorMessage(errorMessage);
                }
            });

        } else {
            // Offline, the button is re-enabled at once, because no request will do it.
            findViewById(R.id.product_buy).setClickable(true);
            MBAlertDialogManager._showNoInternetDialog(this, null);
        }
    }

    /**
     * Reads data.purchase.code. A JSONException at any step still shows the result view, with null
     * as the code, which hides the code row.
     */
    private void parsResponse(JSONObject pJsonObject) {
        try {
            String code = pJsonObject.getJSONObject("data")
                    .getJSONObject("purchase")
                    .getString("code");

            showResponse(code);
        } catch (JSONException e) {
            e.printStackTrace();
            showResponse(null);
        }
    }

    /**
     * Shared by the buy and close buttons; the branch is picked by the clicked view's id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.product_buy:
                    // Clicks are disabled before the request to stop a double purchase; a failed
                    // request enables them again.
                    findViewById(R.id.product_buy).setClickable(false);
                    buyProduct();
                    break;
                case R.id.product_close:
                    finishActivity();
                    break;
                default:
                    break;
            }
        }
    };

    private void reportToAnalyticsAboutPurchase() {
        // only vouchers are reported
        if (mProduct.getType() == REWARD.VOUCHER) {
            // Sends the product uid and name.
            GoogleAnalyticsTracker.getInstance().rewardActivationSuccess(mProduct.getUid(), mProduct.getName());
        }
    }
}
