/*
 * Profile screen that shows the signed-in user's name, picture, points balance, total distance and
 * security index. It also offers a menu for profile, settings, feedback, about and logout, plus
 * footer navigation. init fills the name from the cached user right away and requests profile/me.
 * When that request answers, or fails while cached data exists, a two-page ViewPager is built, and
 * its points page then requests the balance on its own. Pressing back always returns to
 * MainActivity with the stack cleared. Logout sends a delete request, clears local login and
 * tracking state, and moves to StartActivity when the server confirms it.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.squareup.picasso.Picasso;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.GoogleAnalyticsTracker;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.adapters.MainPagerAdapter;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBDialogItemListener;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.listeners.IMBOkListener;
import de.belmevan.milebox.milebox2.managers.TrackManager;
import de.belmevan.milebox.milebox2.managers.UserManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeActivity extends BaseActivity {

    /**
     * Assigned only in initViewPager, which runs after the profile request has answered.
     */
    private ViewPager mViewPager;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen; MainActivity is then started with the stack
        // cleared, so back from here always lands on the main screen rather than the previous one.
        startNewActivityClearOnTop(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the profile on each resume; the name is always updated, the picture only when
        // the user has a non-empty image URL.
        getUserProfile(new IMBOkListener() {
            @Override
            public void onOk() {
                if (getActiveUser().getImage() != null && !TextUtils.isEmpty(getActiveUser().getImage())) {
                    Picasso.with(MeActivity.this).load(getActiveUser().getImage()).into(((ImageView) findViewById(R.id.me_edit_profile_button)));
                }
                ((TextView) findViewById(R.id.me_name_text)).setText(getActiveUser().getName() + " " + getActiveUser().getSurname());
            }
        }, true);
    }

    private void init() {
        ((ImageView) findViewById(R.id.footer_profile_image)).setImageResource(R.drawable.me_icon_select);
        findTextView(R.id.footer_me_text).setTextColor(getResources().getColor(R.color.mb_orange_text_color));
        ((TextView) findViewById(R.id.me_name_text)).setText(getActiveUser().getName() + " " + getActiveUser().getSurname());
        setTextValues();
        setListeners();
        showStartOrStopButtonIfTrackingInProcess();
        getUserData();
    }

    private void getUserData() {
        // Reads the user from data.profile and saves it through UserManager before touching the
        // UI. The picture and both pager pages then read that fresh data through getActiveUser.
        MBNetworking.makeGetRequest(Utils.getRequestUrl("profile/me"), true, new IMBListener() {
            @Override
            public void onComplete(int statusCode, JSONObject response) {
                User user = MGJsonParser.parseJsonObject(response, "data", "profile", User.class);
                UserManager.getInstance().saveUserData(user);
                if (getActiveUser().getImage() != null && !getActiveUser().getImage().equalsIgnoreCase(""))
                    Picasso.with(MeActivity.this).load(getActiveUser().getImage()).into(((ImageView) findViewById(R.id.me_edit_profile_button)));
                // The pager is built only after the new user is saved, because its pages read uid,
                // distance and security index from the active user.
                initViewPager();
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorMessage) {
                // On failure the pager is built from cached data when a cached user exists; its
                // picture is loaded only when it has a non-empty image.
                if (UserManager.getInstance().getUserData() != null) {
                    if (getActiveUser().getImage() != null && !getActiveUser().getImage().equalsIgnoreCase(""))
                        Picasso.with(MeActivity.this).load(getActiveUser().getImage()).into(((ImageView) findViewById(R.id.me_edit_profile_button)));
                    initViewPager();
                }
            }
        });
    }

    private void setTextValues() {
        setFont(R.id.me_insurance_program_text, "Montserrat-ExtraBold");
        setFont(R.id.me_my_vouchers_text, "Montserrat-ExtraBold");
        setFont(R.id.me_my_rides, "Montserrat-ExtraBold");
        setFont(R.id.me_invite_friends, "Montserrat-ExtraBold");
        setFont(R.id.me_name_text, "Montserrat-Regular");
    }

    /**
     * The pager has exactly two pages, and the count 2 is repeated in the dots and the loop below.
     * Dots are drawn for page 0 first and redrawn on every page selection.
     */
    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.me_view_pager);
        drawPagination(0, 2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                drawPagination(position, 2);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter();
        mViewPager.setAdapter(mainPagerAdapter);
        // Page 0 is the points view and page 1 the car view; each is filled before being added at
        // its index, and the adapter is notified after each add.
        for (int i = 0; i < 2; i++) {
            View view = null;
            switch (i) {
                case 0:
                    view = View.inflate(this, R.layout.me_first_layout, null);
                    setupPointsView(view);
                    break;
                case 1:
                    view = View.inflate(this, R.layout.me_second_layout, null);
                    setupCarView(view);
                    break;

            }
            mainPagerAdapter.addView(view, i);
            mainPagerAdapter.notifyDataSetChanged();
        }
    }

    private void setupPointsView(final View pView) {
        // Starts the balance request for the user's uid; the points text is filled in later, when
        // that request answers.
        getBalance(pView, getActiveUser().getUid());
        float distance = getActiveUser().getDistance();
        ((TextView) pView.findViewById(R.id.me_first_total_distance_value)).setText(String.format("%.1f", distance));
        setupSecurityIndex(pView);

        setFont(pView.findViewById(R.id.me_first_total_point), "Montserrat-Bold");
        setFont(pView.findViewById(R.id.me_first_points_text), "Montserrat-Bold");
        setFont(pView.findViewById(R.id.me_first_total_distance), "Montserrat-Bold");
        setFont(pView.findViewById(R.id.me_first_total_distance_value), "Montserrat-ExtraBold");
        setFont(pView.findViewById(R.id.me_first_total_distance_km), "Montserrat-Bold");
        setFont(pView.findViewById(R.id.me_first_security_index), "Montserrat-Bold");
        setFont(pView.findViewById(R.id.me_name_text));


    }

    private void setupSecurityIndex(final View pView) {
        // The stored index is treated as a fraction of one and scaled to percent, so 0.42 becomes
        // 42.0, shows as "42" followed by the percent string, and selects security_index_2.
        double securityIndex = getActiveUser().getSecurity_index() * 100;
        String securityIndexText = String.format("%.0f", securityIndex) + getString(R.string.percent);
        ((TextView) pView.findViewById(R.id.me_first_security_index_value)).setText(securityIndexText);
        setFont(pView.findViewById(R.id.me_first_points_text), "Montserrat-Regular");

        // Four bands of 25: [0,25), [25,50), [50,75) and [75,100]; values outside 0–100 leave the
        // image unchanged. The text is rounded but the band uses the unrounded value, so 24.6
        // shows "25" yet gets security_index_1.
        if (securityIndex >= 0 && securityIndex < 25)
            ((ImageView) pView.findViewById(R.id.me_first_security_index_image)).setImageResource(R.drawable.security_index_1);

        else if (securityIndex >= 25 && securityIndex < 50)
            ((ImageView) pView.findViewById(R.id.me_first_security_index_image)).setImageResource(R.drawable.security_index_2);

        else if (securityIndex >= 50 && securityIndex < 75)
            ((ImageView) pView.findViewById(R.id.me_first_security_index_image)).setImageResource(R.drawable.security_index_3);

        else if (securityIndex >= 75 && securityIndex <= 100)
            ((ImageView) pView.findViewById(R.id.me_first_security_index_image)).setImageResource(R.drawable.security_index_4);
    }

    /**
     * A progress dialog covers the request, and both callbacks hide it. On success the balance is
     * stored on the active user and shown. On failure the previously stored balance is shown
     * instead. When offline, only the no-internet dialog appears and the text is left as it is.
     */
    private void getBalance(final View pView, String uid) {
        if (MGConnectionDetector.isConnectingToInternet(this)) {
            showProgressDialog(this);
            HashMap<String, String> params = new HashMap<>();
            MBNetworking.makeGetRequest(Utils.getRequestUrl(String.format("profile/%s/balance", uid)), params, true, new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    try {
                        // The balance comes from data.balance; a missing key throws, the exception
                        // is printed, and the dialog is still hidden because hideProgressDialog
                        // follows the try block.
                        int balance = response.getJSONObject("data").getInt("balance");
                        if (getActiveUser() != null)
                            getActiveUser().setBalance(balance);
                        ((TextView) pView.findViewById(R.id.me_first_points_text)).setText(String.valueOf(balance));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog(MeActivity.this);
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    hideProgressDialog(MeActivity.this);
                    if (getActiveUser() != null)
                        ((TextView) pView.findViewById(R.id.me_first_points_text)).setText(String.valueOf(getActiveUser().getBalance()));
                }
            });
        } else
            MBAlertDialogManager._showNoInternetDialog(this, null);
    }

    private void setupCarView(final View pView) {
        setFont(pView.findViewById(R.id.me_second_status));
        setFont(pView.findViewById(R.id.me_current_car));
    }

    /**
     * Rebuilds all dots on each call; the dot at position gets shape_pagination and the others get
     * shape_pagination_select. Nothing is drawn for one page or fewer.
     */
    public void drawPagination(int position, int pCount) {
        // Clears the container before adding dots, so repeated calls on page changes never pile up
        // extra dots.
        if (pCount > 1) {
            ((LinearLayout) findViewById(R.id.me_pager_layout)).removeAllViews();
            for (int j = 0; j < pCount; j++) {
                ImageView imageView = new ImageView(this);
                // Adds 5 density-scaled units of padding on each side of every dot.
                imageView.setPadding(getDensity(5), 0, getDensity(5), 0);

                if (position == j)
                    imageView.setImageResource(R.drawable.shape_pagination);
                else
                    imageView.setImageResource(R.drawable.shape_pagination_select);
                ((LinearLayout) findViewById(R.id.me_pager_layout)).addView(imageView);
            }
        }
    }

    private void setListeners() {
        findViewById(R.id.me_settings_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_rewards).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);
        findViewById(R.id.me_my_purchase_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.me_invite_friends_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.me_my_rides_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.me_insurance_program_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.me_edit_profile_button).setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.me_settings_button:
                    openDialog();
                    break;
                case R.id.me_my_rides_layout:
                    startNewActivity(new Intent(MeActivity.this, MyRidesActivity.class));
                    break;
                case R.id.me_insurance_program_layout:
                    reportAnalytics();
                    startNewActivity(new Intent(MeActivity.this, InsuranceProgramActivity.class));
                    break;
                case R.id.me_my_purchase_layout:
                    startNewActivity(new Intent(MeActivity.this, MyPurchaseListActivity.class));
                    break;
                case R.id.me_invite_friends_layout:
                    startNewActivity(new Intent(MeActivity.this, InviteFriendsActivity.class));
                    break;
                case R.id.me_edit_profile_button:
                    Intent intent = new Intent(MeActivity.this, MyProfileActivity.class);
                    // Unlike the menu's edit-profile entry, this path sets is_need_to_open_dialog
                    // to true for MyProfileActivity.
                    intent.putExtra("is_need_to_open_dialog", true);
                    startNewActivity(intent);
                    break;
                // Each footer button checks connectivity first; when offline it only shows the
                // no-internet dialog, and this screen stays open.
                case R.id.footer_start:
                    if (MGConnectionDetector.isConnectingToInternet(MeActivity.this))
                        startTrackView();
                    else
                        MBAlertDialogManager._showNoInternetDialog(MeActivity.this, null);
                    break;
                case R.id.footer_road:
                    if (MGConnectionDetector.isConnectingToInternet(MeActivity.this))
                        openRoadActivity();
                    else
                        MBAlertDialogManager._showNoInternetDialog(MeActivity.this, null);
                    break;
                case R.id.footer_rewards:
                    if (MGConnectionDetector.isConnectingToInternet(MeActivity.this))
                        openRewardsActivity();
                    else
                        MBAlertDialogManager._showNoInternetDialog(MeActivity.this, null);
                    break;
                case R.id.footer_leaders:
                    if (MGConnectionDetector.isConnectingToInternet(MeActivity.this))
                        openLeaderBoardActivity();
                    else
                        MBAlertDialogManager._showNoInternetDialog(MeActivity.this, null);
                    break;
            }
        }
    };

    /**
     * The menu labels are localized strings, and a tapped item is matched back by its text against
     * the same list. The order of list entries therefore decides which action each label triggers,
     * and index 4 is logout.
     */
    private void openDialog() {
        final List<String> list = new ArrayList<>();
        list.add(getString(R.string.me_edit_profile));
        list.add(getString(R.string.me_settings));
        list.add(getString(R.string.me_feedback));
        list.add(getString(R.string.me_about_milebox));
        list.add(getString(R.string.logout));
        MBAlertDialogManager.showCustomListDialog(this, list, null, new IMBDialogItemListener() {
            @Override
            public void onClick(String text) {
                // equalsIgnoreCase compares against the exact strings shown in the dialog, so two
                // labels differing only in case would always resolve to the earlier one.
                if (text.equalsIgnoreCase(list.get(0)))
                    startNewActivity(new Intent(MeActivity.this, MyProfileActivity.class));
                else if (text.equalsIgnoreCase(list.get(1)))
                    startNewActivity(new Intent(MeActivity.this, SettingsActivity.class));
                else if (text.equalsIgnoreCase(list.get(2)))
                    startNewActivity(new Intent(MeActivity.this, FeedbackActivity.class));
                else if (text.equalsIgnoreCase(list.get(3)))
                    startNewActivity(new Intent(MeActivity.this, AboutActivity.class));
                else if (text.equalsIgnoreCase(list.get(4)))
                    logout();
            }
        });
    }

    /**
     * A DELETE on "membership" ends the session on the server. On success the response is handed
     * to parseLogoutData; on failure the error is shown and no local state is cleared.
     */
    private void logout() {
        if (MGConnectionDetector.isConnectingToInternet(this)) {
            MBNetworking.makeDeleteRequest(Utils.getRequestUrl("membership"), true, new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    parseLogoutData(response);
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    showErrorMessage(errorMessage);
                }
            });
        } else
            MBAlertDialogManager._showNoInternetDialog(this, null);
    }

    private void parseLogoutData(JSONObject response) {
        // Local login and tracking state are cleared before the status is read. So even when
        // status is false or missing, the user is logged out locally, but this screen stays open.
        MGPrefsCacheManager.getInstance().putInCashe("is_user_logged_in", false);
        TrackManager.getInstance().setTrackID(null);
        TrackManager.getInstance().setTrackingInProcess(false);
        // The Facebook SDK is initialized before LoginManager is used, so its logout runs even if
        // nothing else in this process has initialized the SDK yet.
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();

        try {
            boolean status = response.getJSONObject("data").getBoolean("status");
            if (status) {
                // Pending requests are cancelled before StartActivity replaces the cleared stack,
                // so no late response lands in a screen that is gone.
                MBNetworking.cancelAllRequest();
                startNewActivityClearOnTop(new Intent(this, StartActivity.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportAnalytics();
    }

    private void reportAnalytics() {
        // Sends the logout event with mCurrentLoggedInProvider, a field from the base class, to
        // the shared tracker.
        GoogleAnalyticsTracker.getInstance().logout(mCurrentLoggedInProvider);
    }
}
