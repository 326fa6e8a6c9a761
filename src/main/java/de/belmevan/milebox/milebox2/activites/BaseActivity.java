/*
 * Shared base for the app's screens. It creates one reusable progress dialog per activity, records
 * the resumed activity on the application object, and wraps navigation so each start or finish
 * uses a fade transition. It also gives typed view lookups, helpers that set fonts and HTML text
 * with a typeface chosen by view type, footer start/stop toggling based on the tracking state,
 * navigation that sends guests to the start screen for pages that need login, and a profile fetch
 * that caches and stores the user. Server failures go to showErrorMessage, which turns the error
 * code in the JSON body into a localized dialog and logs the user out on invalid credentials.
 */
package de.belmevan.milebox.milebox2.activites;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.MBApplication;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.constants.MBConstants;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.listeners.IMBOkListener;
import de.belmevan.milebox.milebox2.managers.TrackManager;
import de.belmevan.milebox.milebox2.managers.UserManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.font.MGTypeFaceProvider;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.models.User;
import de.belmevan.milebox.milebox2.service.GPSService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing MBConstants lets the TYPE_BUTTON and ERROR_CODE names below resolve without
 * qualification.
 */
@SuppressWarnings("ALL")
public class BaseActivity extends AppCompatActivity implements MBConstants{

    /**
     * Created once in onCreate and reused by showProgressDialog and hideProgressDialog, so a
     * subclass must call super.onCreate before either is used.
     */
    public Dialog mProgressDialog;
    public String mCurrentLoggedInProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed closes the activity by default, and finishActivity then applies the
        // fade transition to the exit.
        super.onBackPressed();
        finishActivity();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here detaches the dialog's window before the activity's window is destroyed.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the application object always points at the most recently
        // resumed screen until the next one replaces it.
        MBApplication.getInstance().setCurrentActivity(this);
        Log.d("MB", "Current activity:::"+this.getClass().getSimpleName());
    }

    private void init ( ) {
        mProgressDialog = new Dialog(this);
        // Android requires window features to be requested before content is set, so this call has
        // to come before setContentView.
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(R.layout.progress_dialog);
        // Being cancelable lets the user close the spinner with back.
        mProgressDialog.setCancelable(true);
        // A transparent window background leaves only the progress layout visible.
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showProgressDialog(final BaseActivity pActivity){
        // Posted to the UI thread so network callbacks can call it from any thread. runOnUiThread
        // runs the code at once when already on that thread. The dialog belongs to this activity,
        // while the finishing check uses pActivity, which callers here pass as this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(pActivity != null && !pActivity.isFinishing())
                    mProgressDialog.show();
            }
        });
    }

    /**
     * Same rules as showing: when the activity is finishing, the dismiss is skipped too, and
     * onDestroy dismisses it.
     */
    public void hideProgressDialog(final BaseActivity pActivity){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(pActivity != null && !pActivity.isFinishing())
                    mProgressDialog.dismiss();
            }
        });
    }



    public void startNewActivity(Intent pIntent){
        startActivity(pIntent);
        // The fade override applies to this transition because it is called straight after
        // startActivity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startNewActivityClearOnTop(Intent pIntent){
        // makeRestartActivityTask builds a new intent from only pIntent's component and sets
        // NEW_TASK and CLEAR_TASK. pIntent's extras and flags are not carried over, and the
        // existing back stack is cleared.
        startActivity(IntentCompat.makeRestartActivityTask(pIntent.getComponent()));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected void startNewActivityForResult(Intent pIntent, int REQUEST_CODE){
        startActivityForResult(pIntent, REQUEST_CODE);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected void finishActivity(){
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public User getActiveUser ( ) {
return UserManager.getInstance().getUserData();
    }

    /**
     * These typed lookups cast without checking. A view of another type throws ClassCastException,
     * and an id not in the layout gives null.
     */
    protected TextView findTextView(int id){
        return (TextView) findViewById(id);
    }

    protected LinearLayout findLinearLayout(int id){
        return (LinearLayout) findViewById(id);
    }

    protected ListView findListView(int id){
        return (ListView) findViewById(id);
    }

    protected ImageView findImageView(int id){
        return (ImageView) findViewById(id);
    }

    protected Button findButton(int id){
        return (Button) findViewById(id);
    }

    protected EditText findEditText(int id){
        return (EditText) findViewById(id);
    }

    protected AppCompatEditText findAppCompatEditText(int id){
        return (AppCompatEditText) findViewById(id);
    }

    public void startGPSService ( ) {
        startService(new Intent(this, GPSService.class));
    }

    public void stopGPSService ( ) {
        stopService(new Intent(this, GPSService.class));
    }

    /**
     * Checks EditText and Button before TextView because both are subclasses of TextView. For an
     * EditText the text becomes the hint, not the content. An id that is not found, or a view of
     * any other type, is left unchanged.
     */
    public void setTextAndFont(int id_for_set, String textValue, String typeFaceName) {
        View viewForSet = findViewById(id_for_set);

        if (viewForSet instanceof EditText) {
            findEditText(id_for_set).setTypeface(MGTypeFaceProvider
                    .getInstance().getTypeFace(this, typeFaceName));
            findEditText(id_for_set).setHint(Html.fromHtml(textValue));
        } else if (viewForSet instanceof Button) {
            findButton(id_for_set).setTypeface(MGTypeFaceProvider
                    .getInstance().getTypeFace(this, typeFaceName));
            findButton(id_for_set).setText(Html.fromHtml(textValue));
        } else if (viewForSet instanceof TextView) {
            findTextView(id_for_set).setTypeface(MGTypeFaceProvider
                    .getInstance().getTypeFace(this, typeFaceName));
            findTextView(id_for_set).setText(Html.fromHtml(textValue));
        }
    }

    /**
     * Uses the same dispatch as the id overload, applied to a view the caller already holds.
     */
    public void setTextAndFont(View pView, String textValue,
                               String typeFaceName) {

        if (pView instanceof EditText) {
            ((EditText) pView).setTypeface(MGTypeFaceProvider.getInstance()
                    .getTypeFace(this, typeFaceName));
            ((EditText) pView).setHint(Html.fromHtml(textValue));
        } else if (pView instanceof Button) {
            ((Button) pView).setTypeface(MGTypeFaceProvider.getInstance()
                    .getTypeFace(this, typeFaceName));
            ((Button) pView).setText(Html.fromHtml(textValue));
        } else if (pView instanceof TextView) {
            ((TextView) pView).setTypeface(MGTypeFaceProvider.getInstance()
                    .getTypeFace(this, typeFaceName));
            ((TextView) pView).setText(Html.fromHtml(textValue));
        }
    }


    /**
     * Picks a default typeface by type: buttons get Montserrat-SemiBold, and EditText and TextView
     * get Montserrat-Regular.
     */
    public void setTextAndFont(int id_for_set, String textValue) {
        View viewForSet = findViewById(id_for_set);

        if (viewForSet instanceof EditText) {
            findEditText(id_for_set).setTypeface(
                    MGTypeFaceProvider.getInstance().getTypeFace(this,
                            "Montserrat-Regular"));
            findEditText(id_for_set).setHint(Html.fromHtml(textValue));
        } else if (viewForSet instanceof Button) {

            findButton(id_for_set).setTypeface(
                    MGTypeFaceProvider.getInstance().getTypeFace(this,
                            "Montserrat-SemiBold"));
            findButton(id_for_set).setText(Html.fromHtml(textValue));
        } else if (viewForSet instanceof TextView) {
            findTextView(id_for_set).setTypeface(
                    MGTypeFaceProvider.getInstance().getTypeFace(this,
                            "Montserrat-Regular"));
            findTextView(id_for_set).setText(Html.fromHtml(textValue));
        }
    }

    public void setTextAndFont(View pView, String textValue) {
        if (pView instanceof EditText) {
            ((EditText) pView).setTypeface(MGTypeFaceProvider.getInstance()
                    .getTypeFace(this, "Montserrat-Regular"));
            ((EditText) pView).setHint(Html.fromHtml(textValue));
        } else if (pView instanceof Button) {
            ((Button) pView).setTypeface(MGTypeFaceProvider.getInstance()
                    .getTypeFace(this, "Montserrat-SemiBold"));
            ((Button) pView).setText(Html.fromHtml(textValue));
        } else if (pView instanceof TextView) {
            ((TextView) pView).setTypeface(MGTypeFaceProvider.getInstance()
                    .getTypeFace(this, "Montserrat-Regular"));
            ((TextView) pView).setText(Html.fromHtml(textValue));
        }
    }

    /**
     * Resolves the string resource first, then parses it as HTML like the other overloads.
     */
    public void setTextAndFont(View pView, int ressourceId) {
        if (pView instanceof EditText) {
            ((EditText) pView).setTypeface(MGTypeFaceProvider.getInstance()
                    .getTypeFace(this, "Montserrat-Regular"));
            ((EditText) pView).setHint(Html.fromHtml(this.getString(ressourceId)));
        } else if (pView instanceof Button) {
            ((Button) pView).setTypeface(MGTypeFaceProvider.getInstance()
                    .getTypeFace(this, "Montserrat-SemiBold"));
            ((Button) pView).setText(Html.fromHtml(this.getString(ressourceId)));
        } else if (pView instanceof TextView) {
            ((TextView) pView).setTypeface(MGTypeFaceProvider.getInstance()
                    .getTypeFace(this, "Montserrat-Regular"));
            ((TextView) pView).setText(Html.fromHtml(this.getString(ressourceId)));
        }
    }

    /**
     * Changes only the typeface and leaves the text alone.
     */
    public void setFont(int id_for_set, String typeFaceName) {
        View viewForSet = findViewById(id_for_set);

        if (viewForSet instanceof EditText) {
            ((EditText) findViewById(id_for_set)).setTypeface(MGTypeFaceProvider
                    .getInstance().getTypeFace(this, typeFaceName));
        } else if (viewForSet instanceof Button) {
            ((Button) findViewById(id_for_set)).setTypeface(MGTypeFaceProvider
                    .getInstance().getTypeFace(this, typeFaceName));
        } else if (viewForSet instanceof TextView) {
            ((TextView) findViewById(id_for_set)).setTypeface(MGTypeFaceProvider
                    .getInstance().getTypeFace(this, typeFaceName));
        }

    }

    /**
     * Uses the same defaults as setTextAndFont(int, String): SemiBold for buttons and Regular for
     * the rest.
     */
    public void setFont(int id_for_set) {
        View viewForSet = findViewById((id_for_set));

        if (viewForSet instanceof EditText) {
            ((EditText) findViewById(id_for_set)).setTypeface(MGTypeFaceProvider
                    .getInstance().getTypeFace(this, "Montserrat-Regular"));
        } else if (viewForSet instanceof Button) {
            ((Button) findViewById(id_for_set)).setTypeface(MGTypeFaceProvider
                    .getInstance().getTypeFace(this, "Montserrat-SemiBold"));
        } else if (viewForSet instanceof TextView) {
            ((TextView) findViewById(id_for_set)).setTypeface(MGTypeFaceProvider
                    .getInstance().getTypeFace(this, "Montserrat-Regular"));
        }
    }

    /**
     * There is no Button branch, so a Button falls into the TextView case and still gets the given
     * typeface.
     */
    public void setFont(View viewForSet, String typeFaceName) {

        if (viewForSet instanceof EditText) {
            ((EditText) viewForSet).setTypeface(MGTypeFaceProvider.getInstance()
                    .getTypeFace(this, typeFaceName));
        } else if (viewForSet instanceof TextView) {
            ((TextView) viewForSet).setTypeface(MGTypeFaceProvider
                    .getInstance().getTypeFace(this, typeFaceName));
        }
    }

    /**
     * A Button matches the TextView branch here and gets Montserrat-Regular, while setFont(int)
     * gives it Montserrat-SemiBold.
     */
    public void setFont(View viewForSet) {

        if (viewForSet instanceof EditText) {
            ((EditText) viewForSet).setTypeface(MGTypeFaceProvider.getInstance()
                    .getTypeFace(this, "Montserrat-Regular"));
        } else if (viewForSet instanceof TextView) {
            ((TextView) viewForSet).setTypeface(MGTypeFaceProvider
                    .getInstance().getTypeFace(this, "Montserrat-Regular"));
        }
    }


    /**
     * Converts dp to pixels by multiplying by the display density and truncating: 10 dp at density
     * 1.5 gives 15 px, and 3 dp at 1.5 gives 4 (4.5 truncated).
     */
    public int getDensity(int pDp){
        return  (int)(pDp* this.getResources().getDisplayMetrics().density);
    }



    /**
     * Fetches the signed-in user's profile. Without a connection it shows the no-internet dialog
     * and never calls pListener.
     */
    public void getUserProfile(final IMBOkListener pListener, final boolean isShowProgressDialog){

        if(MGConnectionDetector.isConnectingToInternet(this)) {
            if(isShowProgressDialog)
                showProgressDialog(this);
            MBNetworking.makeGetRequest(Utils.getRequestUrl("profile/me"), true, new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {

                    // The raw response is cached under user_data before it is parsed.
                    MGPrefsCacheManager.getInstance().putInCashe("user_data", response.toString());

                    System.out.println(response);
                    if(isShowProgressDialog)
                        hideProgressDialog(BaseActivity.this);

                    // Reads the user from the data.profile path of the response and stores it in
                    // UserManager; only after that is pListener notified.
                    User user = MGJsonParser.parseJsonObject(response, "data", "profile", User.class);
                    UserManager.getInstance().saveUserData(user);
                    pListener.onOk();
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    // On failure pListener is never called, and the error body goes to
                    // showErrorMessage instead.
                    if(isShowProgressDialog)
                        hideProgressDialog(BaseActivity.this);
                    showErrorMessage(errorMessage);
                }
            });
        }else {
            MBAlertDialogManager._showNoInternetDialog(this,null);
        }
    }


    /**
     * The footer helpers expect the current layout to contain footer_start and footer_start_text.
     */
    protected void showStopButton ( ) {
        ((ImageView) findViewById(R.id.footer_start)).setImageResource(R.drawable.btn_footer_stop);
        ((TextView) findViewById(R.id.footer_start_text)).setText(getResources().getString(R.string.stop));
    }

    protected void showStartButton ( ) {
        ((ImageView) findViewById(R.id.footer_start)).setImageResource(R.drawable.btn_footer_start);
        ((TextView) findViewById(R.id.footer_start_text)).setText(getResources().getString(R.string.start));
    }

    /**
     * Opens the main screen with an extra that says which footer button to show, chosen by whether
     * tracking is running. NEW_TASK is set and this screen is finished.
     */
    protected void startTrackView ( ) {
        Intent intent = new Intent(this, MainActivity.class);
        if(TrackManager.getInstance().isTrackingInProcess()) {
            intent.putExtra("bundle_track_start", TYPE_BUTTON.SHOW_STOP_BUTTON);
        }else {
            intent.putExtra("bundle_track_start", TYPE_BUTTON.SHOW_START_BUTTON);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startNewActivity(intent);
        finish();
    }

    /**
     * Keeps the footer button in line with the current tracking state.
     */
    protected void showStartOrStopButtonIfTrackingInProcess ( ) {
        if(TrackManager.getInstance().isTrackingInProcess()) {
            showStopButton();
        }else {
            showStartButton();
        }
    }

    public boolean isUserLoggedIn ( ) {
        return UserManager.getInstance().isUserLoggedIn();
    }

    /**
     * Reads the flag from the prefs cache and returns false when it has never been set.
     * setScreenLocked writes the same key.
     */
    protected boolean isScreenLocked ( ) {
        return MGPrefsCacheManager.getInstance().getBooleanFromCashe("is_screen_locked", false);
    }

    protected void setScreenLocked (boolean isLock) {
        MGPrefsCacheManager.getInstance().putInCashe("is_screen_locked", isLock);
    }

    /**
     * Calling finish() after starting the next screen takes this one off the back stack.
     */
    protected void openRoadActivity ( ) {
        startNewActivity(new Intent(this, MainActivity.class));
        finish();
    }

    protected void openRewardsActivity ( ) {
        startNewActivity(new Intent(this, RewardsListActivity.class));
        finish();
    }

    protected void openLeaderBoardActivity ( ) {
        // A guest is sent to the start screen, and the current screen stays open because
        // openStartActivityFromGuest does not finish it.
        if(isUserLoggedIn()){
            startNewActivity(new Intent(this, LeadersBoardActivity.class));
            finish();
        }else {
            openStartActivityFromGuest();
        }
    }

    protected void openMeActivity ( ) {
        if(isUserLoggedIn()){
            startNewActivity(new Intent(this, MeActivity.class));
            finish();
        }else {
            openStartActivityFromGuest();
        }
    }

    private void openStartActivityFromGuest ( ) {
        Intent startActivity = new Intent(this, StartActivity.class);
        // is_from_guest marks the start screen as opened from a guest action.
        startActivity.putExtra("is_from_guest", true);
        startNewActivity(startActivity);
    }

    /**
     * Turns the code field of a server error body into a dialog message. A null body, or one with
     * no int code, shows the default message, and a code no case matches shows nothing.
     */
    public void showErrorMessage(JSONObject response) {
        if(response != null) {
            try {
                int code = response.getInt("code");
                switch (code) {
                    case ERROR_CODE.ERROR_INVALID_CREDIENTIALS:
                    case ERROR_CODE.ERROR_INVALID_CREDIENTIALS1:
                    case ERROR_CODE.ERROR_INVALID_CREDIENTIALS2:
                        // Invalid credentials end the session: the Facebook SDK is initialized so
                        // LoginManager can log out, the logged-in flag is cleared, and confirming
                        // the dialog restarts the task at the start screen with the back stack
                        // cleared.
                        FacebookSdk.sdkInitialize(getApplicationContext());
                        LoginManager.getInstance().logOut();
                        MGPrefsCacheManager.getInstance().putInCashe("is_user_logged_in", false);
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_invalid_credentials_message),new IMBOkListener() {
                            @Override
                            public void onOk() {
                                startNewActivityClearOnTop(new Intent(BaseActivity.this,StartActivity.class));
                            }
                        });
                        break;
                    case ERROR_CODE.ERROR_NOT_FOUND:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_not_found_message));
                        break;
                    case ERROR_CODE.ERROR_VALUE_REQUIRED:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_value_required_message));
                        break;
                    case ERROR_CODE.ERROR_PROFILE_EXIST:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_profile_exist_message));
                        break;
                    case 70003:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_value_no_points_for_calculation));
                        break;
                    case ERROR_CODE.ERROR_UNFINISHED_TRACK:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_value_unfinished_track_message));
                        break;
                    case ERROR_CODE.ERROR_POINTS_EXIST:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_value_point_already_exist));
                        break;
                    case ERROR_CODE.ERROR_PRODUCT_EXIST:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_value_product_already_exist));
                        break;
                    case ERROR_CODE.ERROR_PURCHASE_EXIST:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_value_purchase_already_exist));
                        break;
                    case ERROR_CODE.ERROR_INSUFFICIENT_BALANCE:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_value_insufficient_balance_message));
                        break;
                    case ERROR_CODE.ERROR_TRACK_STATS_EXIST:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_value_track_stats_already_exist));
                        break;
                    // These validation codes all share the default message.
                    case ERROR_CODE.ERROR_NOT_FOUND2:
                    case ERROR_CODE.ERROR_INT:
                    case ERROR_CODE.ERROR_FLOAT:
                    case ERROR_CODE.ERROR_STRING:
                    case ERROR_CODE.ERROR_UUID:
                    case ERROR_CODE.ERROR_ENUM:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_default_message));
                        break;
                    case ERROR_CODE.ERROR_EMAIL:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_email_message));
                        break;
                    case ERROR_CODE.ERROR_DATETIME:
                    case ERROR_CODE.ERROR_DATE:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_date_message));
                        break;
                    case ERROR_CODE.ERROR_PASSWORD:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_password_message));
                        break;
                    case ERROR_CODE.ERROR_REQUIRED:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_value_required_fields));
                        break;
                    default :
                        break;
                }
            } catch (JSONException e) {
                // A missing code field, or one that is not an int, raises JSONException, and the
                // default message is shown.
                MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_default_message));
                e.printStackTrace();
            }
        }else {
            MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_default_message));
        }
    }


    /**
     * Sends the title, the description and both flags as extras to StatusActivity; this screen
     * stays open under it.
     */
    protected void openStatusActivity(String pTitle, String pDesc, boolean isHTML, boolean isURL) {
        Intent intent= new Intent(this, StatusActivity.class);
        intent.putExtra("title", pTitle);
        intent.putExtra("description", pDesc);
        intent.putExtra("ishtml", isHTML);
        intent.putExtra("isURL", isURL);
        startNewActivity(intent);
    }
}
