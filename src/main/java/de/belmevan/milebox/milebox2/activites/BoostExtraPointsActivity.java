/*
 * Lists the available boosts and sends a tap on one of them to the details screen. init highlights
 * the rewards footer tab, shows the user's balance, wires the back and footer buttons and loads
 * the boost list. Only after that list arrives is the referral link fetched and kept for later
 * taps. A tap on a row maps the boost id to a BoostTypes constant and passes the type, the boost
 * and the link as extras. onResume rereads the balance, so points earned on the details screen
 * show on return.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.GoogleAnalyticsTracker;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.adapters.BoostArrayAdapter;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.models.Boost;
import de.belmevan.milebox.milebox2.views.AutoScaleTextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BoostExtraPointsActivity extends BaseActivity {

    /**
     * Null until getData succeeds. A row tapped earlier sends a null "boost_link", which the
     * details screen reads as its empty default.
     */
    private String mReferralLink;

    /**
     * Shared by the back button, the footer buttons and, through the adapter, the list rows. A
     * row's tag is cast to Boost. Each footer button navigates only when online and shows the
     * no-internet dialog otherwise.
     */
    private View.OnClickListener mOnClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.boost_extra_points_back: finishActivity(); break;
                case R.id.boost_main_layout: openItemByID((Boost) view.getTag()); break;
                case R.id.footer_road:if (MGConnectionDetector.isConnectingToInternet(BoostExtraPointsActivity.this)){openRoadActivity();} else MBAlertDialogManager._showNoInternetDialog(BoostExtraPointsActivity.this, null); break;
                case R.id.footer_start:if (MGConnectionDetector.isConnectingToInternet(BoostExtraPointsActivity.this)){startTrackView();} else MBAlertDialogManager._showNoInternetDialog(BoostExtraPointsActivity.this, null); break;
                case R.id.footer_leaders:if (MGConnectionDetector.isConnectingToInternet(BoostExtraPointsActivity.this)){openLeaderBoardActivity();}else MBAlertDialogManager._showNoInternetDialog(BoostExtraPointsActivity.this,null); break;
                case R.id.footer_profile:if (MGConnectionDetector.isConnectingToInternet(BoostExtraPointsActivity.this)){openMeActivity();} else MBAlertDialogManager._showNoInternetDialog(BoostExtraPointsActivity.this,null); break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_extra_points);
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The balance is rewritten on every resume because addPoints on the details screen changes
        // the cached value while this screen is paused.
        GoogleAnalyticsTracker.getInstance().boost();
        ((AutoScaleTextView) findViewById(R.id.list_header_total_text)).setText(String.valueOf(getActiveUser().getBalance()));
    }

    private void init(){
        ((ImageView) findViewById(R.id.footer_rewards_image)).setImageResource(R.drawable.reward_icon_select);
        setTextValues();
        setListeners();
        showStartOrStopButtonIfTrackingInProcess();
        // The two requests are chained: boosts first, then the referral link from inside the
        // boosts success callback.
        getBoostAvailableData();

    }

    private void getBoostAvailableData(){
        if (MGConnectionDetector.isConnectingToInternet(this)){
            showProgressDialog(this);
            HashMap<String,String> params = new HashMap<>();
            MBNetworking.makeGetRequest(Utils.getRequestUrl2("settings/boosts/"), params, true, new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    hideProgressDialog(BoostExtraPointsActivity.this);
                    // The "data" array is parsed into Boost objects that the adapter renders, each
                    // with this screen's click listener.
                    List<Boost> boostList = MGJsonParser.parseJsonArray(response, "data", Boost.class);
                    findListView(R.id.boost_list).setAdapter(new BoostArrayAdapter(BoostExtraPointsActivity.this, boostList, mOnClickListener));
                    // The referral link is requested only after the boosts load, so a failed
                    // boosts request means no link is ever fetched.
                    getData();
                }
                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    hideProgressDialog(BoostExtraPointsActivity.this);
                    showErrorMessage(errorMessage);
                }
            });
        }else {
            MBAlertDialogManager._showNoInternetDialog(this,null);
        }
    }

    private void setTextValues(){
        setTextAndFont(R.id.boost_my_points,getString(R.string.get_extra_points).toUpperCase(),"Montserrat-Bold");
        ((AutoScaleTextView) findViewById(R.id.list_header_total_text)).setText(String.valueOf(getActiveUser().getBalance()));
        setFont(R.id.list_header_total_text, "Montserrat-SemiBold");
    }

    private void setListeners(){
        findViewById(R.id.boost_extra_points_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_profile).setOnClickListener(mOnClickListener);
    }

    private void getData(){
        if (MGConnectionDetector.isConnectingToInternet(this)){
            showProgressDialog(this);
            HashMap<String,String> params = new HashMap<>();
            // Uses getRequestUrl, not getRequestUrl2, with the path profile/<uid>/referral_link
            // built from the active user.
            MBNetworking.makeGetRequest(Utils.getRequestUrl(String.format("profile/%s/referral_link",getActiveUser().getUid())), params, true, new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    hideProgressDialog(BoostExtraPointsActivity.this);
                    try {
                        // Expects {"data":{"referral_link":...}}. A missing key prints the
                        // exception and leaves mReferralLink unchanged.
                        mReferralLink = response.getJSONObject("data").getString("referral_link");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    hideProgressDialog(BoostExtraPointsActivity.this);
                    showErrorMessage(errorMessage);
                }
            });
        }else {
            MBAlertDialogManager._showNoInternetDialog(this,null);
        }
    }

    /**
     * Only the five ids listed map to a type. A row with any other id does nothing when tapped.
     */
    private void openItemByID(Boost boost) {
        switch (boost.getId()){
            case "facebook":openItem(BoostTypes.FACEBOOK, boost);break;
            case "mail":  openItem(BoostTypes.EMAIL, boost);break;
            case "note": openItem(BoostTypes.SMS, boost);break;
            case "video": openItem(BoostTypes.VIDEO, boost);break;
            case "offerwall": openItem(BoostTypes.OFFER_WALL, boost);break;
        }
    }

    /**
     * The extra keys must match the ones BoostExtraPointDetailsActivity.init reads: boost_type,
     * boost and boost_link.
     */
    public void openItem(int pBoostType,Boost boost) {
        Intent intent = new Intent(this, BoostExtraPointDetailsActivity.class);
        intent.putExtra("boost_type", pBoostType);
        intent.putExtra("boost",boost);
        intent.putExtra("boost_link", mReferralLink);
        startNewActivity(intent);


    }
}
