/*
 * Loads the user's purchases from the purchase endpoint and shows them in a vertical list. On
 * creation it highlights the profile tab, wires the footer and back buttons, then requests one
 * page. The response is parsed into History items and sorted so lower redeemed values come first.
 * The first redeemed entry is flagged, and the list is handed to a PurchaseAdapter. mSkip and
 * mLimit build the query and advance after each successful response, and an empty first result
 * hides the list and shows the no-result view.
 */
package de.belmevan.milebox.milebox2.activites;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.adapters.PurchaseAdapter;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.models.History;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyPurchaseListActivity extends BaseActivity {

    private List<History> mHistoryList;
    private UltimateRecyclerView mUltimateRecyclerView;
    private PurchaseAdapter mPurchaseAdapter;

    /**
     * Offset for the next request: it starts at 0 and grows by mLimit after each successful
     * response, so with the default limit the second request asks for skip=1000.
     */
    private int mSkip = 0;
    /**
     * Page size sent as the limit query parameter.
     */
    private int mLimit = 1000;

    // footer and header buttons click listener
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Each footer tab checks connectivity first and shows the no-internet dialog instead of
        // navigating when offline; the back header finishes without any check.
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.footer_start:
                    if (MGConnectionDetector.isConnectingToInternet(MyPurchaseListActivity.this))
                        startTrackView();
                    else
                        MBAlertDialogManager._showNoInternetDialog(MyPurchaseListActivity.this, null);
                    break;
                case R.id.footer_road:
                    if (MGConnectionDetector.isConnectingToInternet(MyPurchaseListActivity.this))
                        openRoadActivity();
                    else
                        MBAlertDialogManager._showNoInternetDialog(MyPurchaseListActivity.this, null);
                    break;
                case R.id.footer_rewards:
                    if (MGConnectionDetector.isConnectingToInternet(MyPurchaseListActivity.this))
                        openRewardsActivity();
                    else
                        MBAlertDialogManager._showNoInternetDialog(MyPurchaseListActivity.this, null);
                    break;
                case R.id.footer_leaders:
                    if (MGConnectionDetector.isConnectingToInternet(MyPurchaseListActivity.this))
                        openLeaderBoardActivity();
                    else
                        MBAlertDialogManager._showNoInternetDialog(MyPurchaseListActivity.this, null);
                    break;
                case R.id.footer_profile:
                    if (MGConnectionDetector.isConnectingToInternet(MyPurchaseListActivity.this))
                        openMeActivity();
                    else
                        MBAlertDialogManager._showNoInternetDialog(MyPurchaseListActivity.this, null);
                    break;
                case R.id.header_back:
                    finishActivity();
                    break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);
        init();
    }

    /**
     * Every view is looked up here, so the layout must already be set; the layout manager is
     * attached before the request because the adapter arrives later from the network callback.
     */
    private void init() {

        // set image and text color
        ((ImageView)findViewById(R.id.footer_profile_image)).setImageResource(R.drawable.me_icon_select);
        findTextView(R.id.footer_me_text).setTextColor(getResources().getColor(R.color.mb_orange_text_color));
        mUltimateRecyclerView = (UltimateRecyclerView)findViewById(R.id.history_list);

        setListeners();
        setTextValues();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mUltimateRecyclerView.setLayoutManager(linearLayoutManager);

        showStartOrStopButtonIfTrackingInProcess();

        getData(false);
    }

    private void setTextValues() {

        setTextAndFont(R.id.header_text, getString(R.string.my_purchases), "Montserrat-Bold");
        setFont(R.id.history_no_result, "Montserrat-Bold");
    }

    private void setListeners() {
        findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_rewards).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_profile).setOnClickListener(mOnClickListener);
        findViewById(R.id.header_back).setOnClickListener(mOnClickListener);

    }

    /**
     * Fetches one page using the current mSkip and mLimit; the params map stays empty because
     * paging travels in the URL. On success the offset advances before parsing, and the progress
     * dialog is hidden only after parsing and adapter setup finish. On failure the dialog is
     * hidden and the server error shown; offline, nothing is requested.
     */
    private void getData(final boolean isLoadMore) {
        if (MGConnectionDetector.isConnectingToInternet(this)) {

            //show progress
            showProgressDialog(this);

            HashMap<String, String> params = new HashMap<>();

            MBNetworking.makeGetRequest(Utils.getRequestUrl("purchase?skip=" + mSkip + "&limit=" + mLimit), params, true, new IMBListener() {
                @Override public void onComplete(int statusCode, JSONObject response) {
                    mSkip += mLimit;
                    parsData(response, isLoadMore);
                    hideProgressDialog(MyPurchaseListActivity.this);
                }

                @Override public void onFailure(int statusCode, JSONObject errorMessage) {
                    hideProgressDialog(MyPurchaseListActivity.this);
                    showErrorMessage(errorMessage);
                }
            });
        } else {
            MBAlertDialogManager._showNoInternetDialog(this, null);
        }
    }

    private void parsData(JSONObject pResponse, boolean isLoadMore) {

        // Replaces mHistoryList with the parsed data.purchase array, so on a load-more call it
        // holds only the new page, which addElementsToList then appends.
        mHistoryList = MGJsonParser.parseJsonArray(pResponse, "data", "purchase", History.class);

        // Sorts ascending by getRedeemed, and Collections.sort is stable, so server order is kept
        // within each group; for example redeemed values 1,0,1,0 become 0,0,1,1.
        Collections.sort(mHistoryList, new RedeemedComparator());

        // Flags only the first entry whose redeemed value is 1; in the sorted example 0,0,1,1 that
        // is the third item, the point where redeemed purchases begin.
        for (History h : mHistoryList) {
            if (h.getRedeemed() == 1) {
                h.setFirst_redeemed(1);
                break;
            }
        }

        if (isLoadMore) {
            addElementsToList();
        } else {
            // A first load builds a fresh adapter over the list; if it came back empty, the list
            // view is hidden and the no-result text shown instead.
            initAdapter(isLoadMore);

            if (mHistoryList == null || mHistoryList.size() == 0) {
                mUltimateRecyclerView.setVisibility(View.GONE);
                findViewById(R.id.history_no_result).setVisibility(View.VISIBLE);
            }
        }
    }

    private void initAdapter(boolean isNextPageLoaded) {
        mPurchaseAdapter = new PurchaseAdapter(this, mHistoryList);
        mUltimateRecyclerView.setAdapter(mPurchaseAdapter);
    }

    /**
     * Appends each new item at the adapter's current end, keeping the sorted order; a page with
     * fewer than 6 items turns off further load-more on the list view.
     */
    private void addElementsToList() {

        for (int i = 0; i < mHistoryList.size(); i++) {
            mPurchaseAdapter.insert(mHistoryList.get(i), mPurchaseAdapter.getAdapterItemCount());
        }

        if (mHistoryList.size() < 6) {
            mUltimateRecyclerView.disableLoadmore();
        }
    }

    /**
     * Orders History by its redeemed int, lower first; equal values compare as 0, so the stable
     * sort leaves them where they were.
     */
    public class RedeemedComparator implements Comparator<History> {
        @Override
        public int compare(History x, History y) {
            int X = x.getRedeemed();
            int Y = y.getRedeemed();
            return (X > Y ? 1 : (X == Y ? 0 : -1));
        }
    }
}
