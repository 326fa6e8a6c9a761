/*
 * Shows the paginated reward catalogue under a parallax header that holds the user's points
 * balance, with footer tabs that lead to other screens. getData requests pages of mLimit products
 * starting at mSkip and moves mSkip forward on each success. parsData builds the adapter and
 * header for the first page through initAdapter and appends later pages through addElementsToList.
 * The load-more listener calls getData(true) after a one-second delay, and loading more stops once
 * a page returns fewer than mLimit items. onResume refreshes the balance in both the sticky and
 * the parallax header.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.GoogleAnalyticsTracker;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.adapters.RewardsAdapter;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.models.Product;
import de.belmevan.milebox.milebox2.views.AutoScaleTextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RewardsListActivity extends BaseActivity {

    private UltimateRecyclerView mRecyclerView;
    private RewardsAdapter mRewardsAdapter;
    /**
     * Holds only the most recently parsed page; the adapter keeps the items collected so far.
     */
    private List<Product> mProductList;
    /**
     * Kept so onResume can refresh the header's points text; null until initAdapter runs.
     */
    private View mHeaderView;
    /**
     * Offset of the next page: 0, then 20, 40 and so on with the default limit.
     */
    private int mSkip = 0;
    /**
     * Page size, and also the threshold that decides whether more pages may exist.
     */
    private int mLimit = 20;
    /**
     * Whether the sticky list_header_layout is shown, so the parallax callback changes visibility
     * only on a transition.
     */
    private boolean isHeaderVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_list);
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // An analytics rewards event is sent on every resume, not only on the first start.
        GoogleAnalyticsTracker.getInstance().rewards();

        // With no active user the balance texts are left unchanged.
        if (getActiveUser() != null) {
            ((AutoScaleTextView) findViewById(R.id.list_header_total_text)).setText(String.valueOf(getActiveUser().getBalance()));
            // The parallax header exists only once the first page has been loaded.
            if (mHeaderView != null) {
                ((TextView) mHeaderView.findViewById(R.id.me_first_points_text)).setText(String.valueOf(getActiveUser().getBalance()));
            }

        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started with clear-on-top and this
        // activity is finished, so back leads to the main screen.
        super.onBackPressed();
        startNewActivityClearOnTop(new Intent(this, MainActivity.class));
        finish();
    }

    private void init() {
        ((ImageView) findViewById(R.id.footer_rewards_image)).setImageResource(R.drawable.reward_icon_select);
        findTextView(R.id.footer_rewards_text).setTextColor(getResources().getColor(R.color.mb_orange_text_color));
        mRecyclerView = (UltimateRecyclerView) findViewById(R.id.products_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        setListeners();

        showStartOrStopButtonIfTrackingInProcess();
        // The first page builds the adapter rather than appending.
        getData(false);
    }

    /**
     * The last two calls take ids rather than header views. The boost text is set in upper case.
     */
    private void setFonts(View pHeaderView) {
        setFont(pHeaderView.findViewById(R.id.total_label1), "Montserrat-Bold");
        setFont(pHeaderView.findViewById(R.id.total_label2), "Montserrat-ExtraBold");
        setFont(pHeaderView.findViewById(R.id.total_label3), "Montserrat-Bold");
        setFont(pHeaderView.findViewById(R.id.me_first_points_text), "Montserrat-ExtraBold");
        setFont(pHeaderView.findViewById(R.id.rewards_list_header_get_extra_points_text), "Montserrat-Bold");
        setTextAndFont(R.id.boost_my_points, getString(R.string.boost_my_points).toUpperCase(), "Montserrat-Bold");
        setFont(R.id.product_no_result, "Montserrat-Bold");
    }

    private void setListeners() {
        findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_profile).setOnClickListener(mOnClickListener);
        findViewById(R.id.list_header_layout).setOnClickListener(mOnClickListener);
    }

    /**
     * isLoadMore is final so the callback can pass it to parsData.
     */
    private void getData(final boolean isLoadMore) {
        if (MGConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this);

            HashMap<String, String> params = new HashMap<String, String>();
            // Example: with mSkip 40 and mLimit 20 the path is "product?skip=40&limit=20".
            MBNetworking.makeGetRequest(Utils.getRequestUrl("product?skip=" + mSkip + "&limit=" + mLimit), params, true, new IMBListener() {

                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    // mSkip moves forward only on success, so after a failed request the next
                    // load-more asks for the same offset.
                    mSkip += mLimit;
                    parsData(response, isLoadMore);
                    hideProgressDialog(RewardsListActivity.this);
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    hideProgressDialog(RewardsListActivity.this);
                    showErrorMessage(errorMessage);
                }
            });
        } else {
            // Offline, no dialog opens and nothing is loaded.
            MBAlertDialogManager._showNoInternetDialog(this, null);
        }
    }


    /**
     * Each footer tab checks the connection before navigating; the sticky header checks login
     * instead.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.footer_start:
                    if (MGConnectionDetector.isConnectingToInternet(RewardsListActivity.this)) {
                        startTrackView();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(RewardsListActivity.this, null);
                    }
                    break;
                case R.id.footer_road:
                    if (MGConnectionDetector.isConnectingToInternet(RewardsListActivity.this)) {
                        openRoadActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(RewardsListActivity.this, null);
                    }
                    break;
                case R.id.footer_leaders:
                    if (MGConnectionDetector.isConnectingToInternet(RewardsListActivity.this)) {
                        openLeaderBoardActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(RewardsListActivity.this, null);
                    }
                    break;
                case R.id.footer_profile:
                    if (MGConnectionDetector.isConnectingToInternet(RewardsListActivity.this)) {
                        openMeActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(RewardsListActivity.this, null);
                    }
                    break;
                case R.id.list_header_layout:
                    // Same login check as the get-extra-points area in the parallax header.
                    if (isUserLoggedIn()) {
                        startNewActivity(new Intent(RewardsListActivity.this, BoostExtraPointsActivity.class));
                    } else {
                        MBAlertDialogManager.showWarningDialog(RewardsListActivity.this, getString(R.string.warning_must_login_me_message));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void parsData(JSONObject pJsonObject, boolean isLoadMore) {
        // The parsed page replaces mProductList entirely.
        mProductList = MGJsonParser.parseJsonArray(pJsonObject, "data", "product", Product.class);

        if (isLoadMore) {
            // Later pages are appended to the existing adapter.
            addElementsToList();
        } else {
            initAdapter();
            // An empty first page hides the list, shows the no-result text and shows the sticky
            // header, so the balance stays visible.
            if (mProductList == null || mProductList.size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                findViewById(R.id.product_no_result).setVisibility(View.VISIBLE);
                findViewById(R.id.list_header_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     *  Setup adapter and parallax header for the recycler view.
     */
    private void initAdapter() {
        // The adapter is built from the first page's list.
        mRewardsAdapter = new RewardsAdapter(this, mProductList);
        mRecyclerView.setAdapter(mRewardsAdapter);
        // These 300 ms durations also animate the inserts made by addElementsToList.
        mRecyclerView.getItemAnimator().setAddDuration(300);
        mRecyclerView.getItemAnimator().setRemoveDuration(300);
        if (getActiveUser() != null) {
            ((AutoScaleTextView) findViewById(R.id.list_header_total_text)).setText(String.valueOf(getActiveUser().getBalance()));
        }
        setFont(R.id.list_header_total_text, "Montserrat-SemiBold");
        // Inflated with the inner recycler view as the parent for layout parameters, but not
        // attached to it.
        final View headerView = getLayoutInflater().inflate(R.layout.rewards_list_header, mRecyclerView.mRecyclerView, false);
        mHeaderView = headerView;
        if (getActiveUser() != null) {
            ((TextView) headerView.findViewById(R.id.me_first_points_text)).setText(String.valueOf(getActiveUser().getBalance()));
        }
        setFonts(headerView);
        headerView.findViewById(R.id.rewards_list_header_get_extra_points_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isUserLoggedIn()) {
                    startNewActivity(new Intent(RewardsListActivity.this, BoostExtraPointsActivity.class));
                } else {
                    MBAlertDialogManager.showWarningDialog(RewardsListActivity.this, getString(R.string.warning_must_login_me_message));
                }
            }
        });

        mRecyclerView.setParallaxHeader(headerView);
        // A percentage of exactly 1.0 shows the sticky header and refreshes its balance. Any lower
        // value hides it again. The isHeaderVisible flag limits this work to the switch between
        // the two states.
        mRecyclerView.setOnParallaxScroll(new UltimateRecyclerView.OnParallaxScroll() {
            @Override
            public void onParallaxScroll(float percentage, float offset, View parallax) {
                if (percentage == 1.0f && !isHeaderVisible) {
                    isHeaderVisible = true;
                    findViewById(R.id.list_header_layout).setVisibility(View.VISIBLE);
                    if (getActiveUser() != null) {
                        ((AutoScaleTextView) findViewById(R.id.list_header_total_text)).setText(String.valueOf(getActiveUser().getBalance()));
                    }
                }

                if (percentage < 1.0f && isHeaderVisible) {
                    isHeaderVisible = false;
                    findViewById(R.id.list_header_layout).setVisibility(View.GONE);
                }
            }
        });

        // Example: a first page of 20 with a limit of 20 turns load-more on; a page of 7 leaves
        // the list as a single page.
        if (mProductList.size() >= mLimit) {
            mRecyclerView.enableLoadmore();
            mRewardsAdapter.setCustomLoadMoreView(LayoutInflater.from(this).inflate(R.layout.progress_dialog, null));
        }

        mRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // The Handler is created on the main thread, so getData(true) runs there after the
                // 1000 ms delay.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(true);
                    }
                }, 1000);
            }
        });
    }

    private void addElementsToList() {
        for (int i = 0; i < mProductList.size(); i++) {
            // Each product is inserted at the current item count, which appends it in page order.
            mRewardsAdapter.insert(mProductList.get(i), mRewardsAdapter.getAdapterItemCount());
        }

        // Example: a page of 12 with a limit of 20 turns loading off. When the total is an exact
        // multiple of 20, one more request returns 0 items, and that empty page turns it off.
        if (mProductList.size() < mLimit) {
            mRecyclerView.disableLoadmore();
            mRecyclerView.invalidate();
        }
    }
}
