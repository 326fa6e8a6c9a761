/*
 * Shows a leaderboard of up to 100 profiles in a recycler view, with a monthly tab and an all-time
 * tab; it opens on the monthly tab. Each tab switch restyles the two tab headers and calls
 * getData. getData hides the current-user footer and fetches the list. parsData stores the result
 * in mProfilesList, loads the active user, and fills the adapter. findCurrentUserAndUpdateFooter
 * shows a pinned row for the active user when their position is beyond the shown-items threshold.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.squareup.picasso.Picasso;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.adapters.LeaderBoardAdapter;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.listeners.IMBOkListener;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.mgframework.widget.CircularImageView;
import de.belmevan.milebox.milebox2.models.Profile;

import java.util.List;

import org.json.JSONObject;

/**
 * The footer buttons open the app's other screens, but only when a connection is detected.
 */
public class LeadersBoardActivity extends BaseActivity {

    private UltimateRecyclerView mUltimateRecyclerView;
    private LeaderBoardAdapter mAdapter;
    /**
     * Replaced by each successful fetch, and read by both the adapter and
     * findCurrentUserAndUpdateFooter.
     */
    private List<Profile> mProfilesList;

    private String mCurrentUserId;
    /**
     * Set only when the user's position exceeds the threshold; createUserItem reads it right
     * after.
     */
    private Profile mCurrentUserProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaders_board);
        init();
    }

    /**
     * Going back starts MainActivity through the base-class helper and finishes this screen,
     * rather than only popping it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startNewActivityClearOnTop(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Order matters: listeners and fonts are set before the first fetch. getData(true) matches the
     * monthly tab, which is the default selection.
     */
    private void init() {
        ((ImageView) findViewById(R.id.footer_leaders_image)).setImageResource(R.drawable.leaders_icon_select);
        findTextView(R.id.footer_shop_text).setTextColor(getResources().getColor(R.color.mb_orange_text_color));

        mUltimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.leaders_board_ultimate_recycler_view);
        setListeners();
        setTextAndValues();
        showStartOrStopButtonIfTrackingInProcess();

        getData(true);
    }

    private void setListeners() {
        findViewById(R.id.leaders_board_month_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.leaders_board_all_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_profile).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_rewards).setOnClickListener(mOnClickListener);
    }

    private void setTextAndValues() {
        setFont(R.id.leaders_board_month_text_view, "Montserrat-ExtraBold");
        setFont(R.id.leaders_board_all_text_view, "Montserrat-ExtraBold");
    }

    /**
     * One listener serves all six views and dispatches on the view id. The tab cases skip the
     * connection check here because getData performs its own.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.leaders_board_month_layout: {
                    selectMonthly();
                    break;
                }
                case R.id.leaders_board_all_layout: {
                    selectAll();
                    break;
                }
                case R.id.footer_start: {
                    if (MGConnectionDetector.isConnectingToInternet(LeadersBoardActivity.this)) {
                        startTrackView();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(LeadersBoardActivity.this, null);
                    }
                    break;
                }
                case R.id.footer_road: {
                    if (MGConnectionDetector.isConnectingToInternet(LeadersBoardActivity.this)) {
                        openRoadActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(LeadersBoardActivity.this, null);
                    }
                    break;
                }
                case R.id.footer_rewards: {
                    if (MGConnectionDetector.isConnectingToInternet(LeadersBoardActivity.this)) {
                        openRewardsActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(LeadersBoardActivity.this, null);
                    }
                    break;
                }
                case R.id.footer_profile: {
                    if (MGConnectionDetector.isConnectingToInternet(LeadersBoardActivity.this)) {
                        openMeActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(LeadersBoardActivity.this, null);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Highlights the monthly tab (white background, dark text, triangle marker) and clears the
     * not-found message before reloading with isMonthly true.
     */
    private void selectMonthly() {
        findViewById(R.id.leaders_board_month_layout).setBackgroundColor(getResources().getColor(R.color.white));
        findViewById(R.id.leaders_board_all_layout).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        ((TextView) findViewById(R.id.leaders_board_month_text_view)).setTextColor(getResources().getColor(R.color.dark_gray));
        ((TextView) findViewById(R.id.leaders_board_all_text_view)).setTextColor(getResources().getColor(R.color.white));

        findViewById(R.id.leaders_board_triangle_month_view).setVisibility(View.VISIBLE);
        findViewById(R.id.leaders_board_triangle_all_view).setVisibility(View.GONE);

        findViewById(R.id.leader_board_not_found).setVisibility(View.GONE);

        getData(true);
    }

    /**
     * Mirror of selectMonthly: highlights the all-time tab and reloads with isMonthly false.
     */
    private void selectAll() {
        findViewById(R.id.leaders_board_all_layout).setBackgroundColor(getResources().getColor(R.color.white));
        findViewById(R.id.leaders_board_month_layout).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        ((TextView) findViewById(R.id.leaders_board_month_text_view)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.leaders_board_all_text_view)).setTextColor(getResources().getColor(R.color.dark_gray));

        findViewById(R.id.leaders_board_triangle_month_view).setVisibility(View.GONE);
        findViewById(R.id.leaders_board_triangle_all_view).setVisibility(View.VISIBLE);

        findViewById(R.id.leader_board_not_found).setVisibility(View.GONE);

        getData(false);
    }

    /**
     * The only difference between the two queries is the monthly=1 parameter; both cap the list at
     * limit=100. Without a connection, only the no-internet dialog is shown, and the list keeps
     * whatever it showed before.
     */
    private void getData(final boolean isMonthly) {

        if (MGConnectionDetector.isConnectingToInternet(this)) {
            // Show Progress dialog
            showProgressDialog(this);

            String url = Utils.getRequestUrl("profile/action/leaders?limit=100");

            if (isMonthly) {
                url = Utils.getRequestUrl("profile/action/leaders?monthly=1&limit=100");
            }

            // The footer is hidden before each request. It reappears only if the new data puts the
            // user beyond the threshold.
            hideCurrentUserLayout();

            MBNetworking.makeGetRequest(url, true, new IMBListener() {
                        @Override
                        public void onComplete(int statusCode, JSONObject response) {
                            parsData(response, isMonthly);
                        }

                        // On failure the progress dialog is closed, and nothing else changes.
                        @Override
                        public void onFailure(int statusCode, JSONObject errorMessage) {
                            hideProgressDialog(LeadersBoardActivity.this);
                        }
                    }
            );
        } else {
            MBAlertDialogManager._showNoInternetDialog(this, null);
        }
    }

    /**
     * On an empty list, the dialog is closed and the not-found view is shown; the adapter is not
     * replaced. Otherwise the dialog stays open until getUserProfile calls back.
     */
    private void parsData(JSONObject pResponse, boolean isMonthly) {
        // Parse Data
        mProfilesList = MGJsonParser.parseJsonArray(pResponse, "data", Profile.class);

        if (mProfilesList.size() > 0) {
            findViewById(R.id.leader_board_not_found).setVisibility(View.GONE);
            getUserProfile(new IMBOkListener() {
                @Override
                public void onOk() {
                    hideProgressDialog(LeadersBoardActivity.this);
                    // The active user's uid must be set before findCurrentUserAndUpdateFooter,
                    // which compares it against every entry.
                    mCurrentUserId = getActiveUser().getUid();
                    findCurrentUserAndUpdateFooter();

                    // A new adapter and layout manager are attached on every load, so the tab's
                    // isMonthly flag reaches the adapter each time.
                    mAdapter = new LeaderBoardAdapter(LeadersBoardActivity.this, mProfilesList, isMonthly);

                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(LeadersBoardActivity.this);
                    mUltimateRecyclerView.setLayoutManager(linearLayoutManager);
                    mUltimateRecyclerView.setAdapter(mAdapter);
                }
            }, false);

        } else {
            hideProgressDialog(LeadersBoardActivity.this);
            findViewById(R.id.leader_board_not_found).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Nothing is removed from mProfilesList. The matching entry stays in the list, and the
     * counter i is never read.
     */
    private void findCurrentUserAndUpdateFooter() {
        // The uid comparison ignores case. If the active user is absent from the list, neither
        // branch runs, and the footer stays hidden from getData.
        int i = 0;

        for (Profile profile : mProfilesList) {
            if (mCurrentUserId.equalsIgnoreCase(profile.getProfile().getUid())) {

                // Example: with a threshold of 10, a user at position 12 gets the pinned footer
                // row, while a user at position 5 is already visible in the list, so the footer is
                // hidden.
                if (profile.getPosition() > DEFAULT_VALUE.LEADER_BOARD_SHOW_ITEMS_COUNT) {
                    mCurrentUserProfile = profile;

                    createUserItem();

                    findViewById(R.id.leaders_board_footer_layout).setVisibility(View.VISIBLE);
                } else {
                    hideCurrentUserLayout();
                }
            }
            i++;
        }


    }

    /**
     * Hides the footer and rebuilds the recycler's layout params from scratch. The list fills its
     * parent below the header, with a small top margin and a bottom margin of footer_height2.
     * These params replace any set in the layout file.
     */
    private void hideCurrentUserLayout() {

        findViewById(R.id.leaders_board_footer_layout).setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.activity_small_margin), 0, getResources().getDimensionPixelSize(R.dimen.footer_height2));
        params.addRule(RelativeLayout.BELOW, R.id.leaders_board_header_layout);
        findViewById(R.id.leaders_board_ultimate_recycler_view).setLayoutParams(params);
    }

    /**
     * Builds one standalone leaderboard row for mCurrentUserProfile, mirroring the list row
     * layout, and places it in the footer container.
     */
    private void createUserItem() {
        View view = LayoutInflater.from(this).inflate(R.layout.leaders_board_item, null, false);

        TextView paginationTextView = (TextView) view.findViewById(R.id.leaders_board_item_pagination_text_view);
        TextView nameTextView = (TextView) view.findViewById(R.id.leaders_board_item_name_text_view);
        TextView securityIndexValueTextView = (TextView) view.findViewById(R.id.leaders_board_item_security_index_value_text_view);
        CircularImageView userImageView = (CircularImageView) view.findViewById(R.id.leaders_board_item_user_image_view);
        ImageView securityIndexImageView = (ImageView) view.findViewById(R.id.leaders_board_item_security_index_image_view);

        setFont(paginationTextView, "Montserrat-Bold");
        setFont(nameTextView, "Montserrat-Bold");
        setFont(securityIndexImageView, "Montserrat-Bold");

        // The position is shown with a trailing dot; for example, 12 is shown as "12.".
        paginationTextView.setText(String.valueOf(mCurrentUserProfile.getPosition()) + ".");
        nameTextView.setText(mCurrentUserProfile.getProfile().getName() + " " + mCurrentUserProfile.getProfile().getSurname());

        // With no image URL, the view gets a background drawable instead of a Picasso load; with a
        // URL, the launcher icon is the placeholder.
        if (!TextUtils.isEmpty(mCurrentUserProfile.getProfile().getImage())) {
            Picasso.with(this).load(mCurrentUserProfile.getProfile().getImage()).placeholder(R.mipmap.ic_launcher).into(userImageView);
        } else {
            userImageView.setBackgroundResource(R.drawable.img_edit_profile_button);
        }
        setupSecurityIndex(securityIndexImageView, securityIndexValueTextView, mCurrentUserProfile);

        ((LinearLayout) findViewById(R.id.leaders_board_user_item_view)).removeAllViews();
        ((LinearLayout) findViewById(R.id.leaders_board_user_item_view)).addView(view);

    }

    /**
     * The stored index is scaled by 100 to get a percentage. For example, 0.624 becomes 62.4,
     * which is shown as "62" followed by the percent string and gets the third image (50 to under
     * 75). The image bands use the unscaled-by-rounding value. A value below 0 or above 100
     * matches no band, and the image is left unchanged.
     */
    private void setupSecurityIndex(ImageView imageView, TextView textView, Profile pProfile) {
        double securityIndex = pProfile.getProfile().getSecurity_index() * 100;

        String securityIndexText = String.format("%.0f", securityIndex) + getString(R.string.percent);
        textView.setText(securityIndexText);

        if (securityIndex >= 0 && securityIndex < 25) {
            imageView.setImageResource(R.drawable.security_index_1);
        } else if (securityIndex >= 25 && securityIndex < 50) {
            imageView.setImageResource(R.drawable.security_index_2);
        } else if (securityIndex >= 50 && securityIndex < 75) {
            imageView.setImageResource(R.drawable.security_index_3);
        } else if (securityIndex >= 75 && securityIndex <= 100) {
            imageView.setImageResource(R.drawable.security_index_4);
        }
    }
}
