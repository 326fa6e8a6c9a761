/*
 * Handles sign-in by email and password or through Facebook, and switches the same screen into a
 * password-restore form. Every login path goes through login(), which posts a token and a provider
 * to the membership endpoint. parseData then stores the auth token, the login flags and the user,
 * clears the local database, and opens MainActivity. isShowPasswordBox decides whether the main
 * button logs in or restores, whether the password is validated, and what back does.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.GoogleAnalyticsTracker;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.database.DBProvider;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.listeners.IMBOkListener;
import de.belmevan.milebox.milebox2.managers.TrackManager;
import de.belmevan.milebox.milebox2.managers.UserManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;
import de.belmevan.milebox.milebox2.models.User;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private AppCompatEditText mEmailBox;
    private AppCompatEditText mPasswordBox;

    /**
     * True in login mode, false in restore mode. showLoginView and showForgetPasswordView are the
     * only places that flip it.
     */
    private boolean isShowPasswordBox = true;

    /**
     * When true, login() adds the cached guest email so the backend receives it with the login.
     */
    private boolean isGuestMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FACEBOOK_LOGIN_CODE must match the request code used when FacebookLoginActivity is
        // started below. The returned token is sent with provider "fb".
        if (requestCode == ACTIVITY_RESULT.FACEBOOK_LOGIN_CODE) {
            if (resultCode == RESULT_OK) {
                String token = data.getStringExtra("token");
                login(token, "fb");
            }
        }
    }

    /**
     * Tracking is marked as not in progress on entry. Guest mode comes from the "guest_login"
     * extra, and getBoolean yields false when the key is absent.
     */
    private void init() {
        TrackManager.getInstance().setTrackingInProcess(false);

        mEmailBox = (AppCompatEditText) findViewById(R.id.login_email_edit_text);
        mPasswordBox = (AppCompatEditText) findViewById(R.id.login_password_edit_text);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isGuestMode = bundle.getBoolean("guest_login");
        } else {
            isGuestMode = false;
        }

        setListeners();
        setTextValues();
    }

    private void setTextValues() {
        setFont(mEmailBox, "Montserrat-Light");
        setFont(mPasswordBox, "Montserrat-Light");
        setFont(R.id.login_login_button);
        setFont(R.id.login_facebook_button);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // This timestamp is shared by all four buttons, so any tap within 1000 ms of the previous
        // accepted tap is ignored, whichever button it hits.
        private long mLastClickTime = 0;

        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            switch (v.getId()) {
                case R.id.login_login_button: {

                    if (isShowPasswordBox) {
                        if (checkRequiredFill()) {
                            String token = Utils.base64Encode(mEmailBox.getText().toString().trim().toLowerCase() + ":" + mPasswordBox.getText().toString());
                            login(token, "mb");
                        }
                    } else {
                        // In restore mode, the connection is checked before validation.
                        // checkRequiredFill then skips the password, because isShowPasswordBox is
                        // false.
                        if (MGConnectionDetector.isConnectingToInternet(LoginActivity.this)) {
                            if (checkRequiredFill()) {
                                restorePassword();
                            }
                        } else {
                            MBAlertDialogManager._showNoInternetDialog(LoginActivity.this, null);
                        }
                    }
                    break;
                }

                case R.id.login_forget_password: {
                    showForgetPasswordView();
                    break;
                }

                case R.id.login_close: {
                    callOnBackPressed();
                    break;
                }

                case R.id.login_facebook_button: {
                    startNewActivityForResult(new Intent(LoginActivity.this, FacebookLoginActivity.class), ACTIVITY_RESULT.FACEBOOK_LOGIN_CODE);
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * mCurrentLoggedInProvider is set before the connection check, so it changes even when no
     * request is sent. The guest field uses an empty-string default when no guest email is cached.
     */
    private void login(String token, final String provider) {
        mCurrentLoggedInProvider = provider;

        if (MGConnectionDetector.isConnectingToInternet(this)) {
            // Show Progress dialog
            showProgressDialog(this);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", token.trim());
            params.put("provider", provider.trim());

            if (isGuestMode) {
                String email = MGPrefsCacheManager.getInstance().getStringFromCashe("guest_email", "");
                params.put("guest", email.trim());
            }

            MBNetworking.makePostRequest(Utils.getRequestUrl("membership"), params, false, new IMBListener() {
                        @Override
                        public void onComplete(int statusCode, JSONObject response) {

                            // The flag is written before parseData, and the device registration is
                            // sent after the user data has been saved.
                            MGPrefsCacheManager.getInstance().putInCashe("is_able_to_detect_ar", true);

                            // Parse Data
                            parseData(response, provider);

                            UserManager.getInstance().sendRegistrationToBackend(null);
                        }

                        @Override
                        public void onFailure(int statusCode, JSONObject errorMessage) {
                            hideProgressDialog(LoginActivity.this);
                            handleError(errorMessage);
                        }
                    }
            );
        } else {
            MBAlertDialogManager._showNoInternetDialog(this, null);
        }
    }

    /**
     * If "data" or "mb-auth-token" is missing, the exception is printed and the remaining steps
     * still run. Any previously stored token is left in place. The full response is cached as
     * "user_data", and data.profile is parsed into a User.
     */
    private void parseData(JSONObject response, String provider) {
        try {
            String authToken = response.getJSONObject("data").getString("mb-auth-token");
            MGPrefsCacheManager.getInstance().putInCashe("auth_token", authToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MGPrefsCacheManager.getInstance().putInCashe("is_user_logged_in", true);
        MGPrefsCacheManager.getInstance().putInCashe("is_guest", false);

        MGPrefsCacheManager.getInstance().putInCashe("user_data", response.toString());
        User user = MGJsonParser.parseJsonObject(response, "data", "profile", User.class);
        UserManager.getInstance().saveUserData(user);

        // The local tables are cleared on every successful login, so data left from a previous
        // account is not carried into the new session.
        DBProvider.getInstance().clearTables();

        reportAnalytics(provider);

        // The progress dialog is hidden only after navigation has been started.
        startNewActivityClearOnTop(new Intent(this, MainActivity.class));
        hideProgressDialog(this);
    }

    /**
     * A null body shows the default error. Three credential codes share one message, and the
     * profile-exists code has its own. Any other code shows no dialog. A body without a "code" key
     * throws, the exception is printed, and no dialog appears.
     */
    private void handleError(JSONObject errorMessage) {
        if (errorMessage != null) {
            try {
                int code = errorMessage.getInt("code");
                switch (code) {
                    case ERROR_CODE.ERROR_INVALID_CREDIENTIALS:
                    case ERROR_CODE.ERROR_INVALID_CREDIENTIALS1:
                    case ERROR_CODE.ERROR_INVALID_CREDIENTIALS2: {
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_invalid_credentials_message));
                        break;
                    }

                    case ERROR_CODE.ERROR_PROFILE_EXIST: {
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_profile_exist_message));
                        break;
                    }

                    default:
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_default_message));
        }
    }

    /**
     * Called only after the connection and email checks have passed. Only the normalized email is
     * posted.
     */
    private void restorePassword() {
        // Show Progress dialog
        showProgressDialog(this);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", mEmailBox.getText().toString().trim().toLowerCase());

        MBNetworking.makePostRequest(Utils.getRequestUrl("profile/action/restore"), params, false, new IMBListener() {
                    @Override
                    public void onComplete(int statusCode, JSONObject response) {
                        hideProgressDialog(LoginActivity.this);
                        // Confirming the success dialog returns the screen to login mode.
                        MBAlertDialogManager.showSuccessDialog(LoginActivity.this, getString(R.string.success_restore_account_message), new IMBOkListener() {
                            @Override
                            public void onOk() {
                                showLoginView();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, JSONObject errorMessage) {
                        hideProgressDialog(LoginActivity.this);
                        showErrorMessage(errorMessage);
                    }

                }
        );
    }

    @Override
    public void onBackPressed() {
        callOnBackPressed();
    }

    /**
     * In restore mode, back switches the screen to login mode instead of leaving. Only in login
     * mode does it fall through to the default behaviour.
     */
    private void callOnBackPressed() {
        if (!isShowPasswordBox) {
            showLoginView();
        } else {
            super.onBackPressed();
        }
    }

    private void setListeners() {
        findViewById(R.id.login_forget_password).setOnClickListener(mOnClickListener);
        findViewById(R.id.login_login_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.login_close).setOnClickListener(mOnClickListener);
        findViewById(R.id.login_facebook_button).setOnClickListener(mOnClickListener);
    }

    /**
     * Restores the login button label, the password field, the Facebook section, the "or" divider
     * and the forgot link, and clears errors left from either field.
     */
    private void showLoginView() {
        isShowPasswordBox = true;
        ((Button) findViewById(R.id.login_login_button)).setText(getString(R.string.login));
        findViewById(R.id.login_forget_password).setVisibility(View.VISIBLE);
        findViewById(R.id.login_fb_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.login_password).setVisibility(View.VISIBLE);
        findViewById(R.id.login_or_layout).setVisibility(View.VISIBLE);
        findTextView(R.id.login_log_on_milebox).setText(getString(R.string.log_on_milebox).toUpperCase());
        mEmailBox.setError(null);
        mPasswordBox.setError(null);
    }

    /**
     * Inverse of showLoginView: hides everything except the email field and relabels the button
     * for restore.
     */
    private void showForgetPasswordView() {
        isShowPasswordBox = false;
        ((Button) findViewById(R.id.login_login_button)).setText(getString(R.string.restore));
        findViewById(R.id.login_forget_password).setVisibility(View.GONE);
        findViewById(R.id.login_fb_layout).setVisibility(View.GONE);
        findViewById(R.id.login_password).setVisibility(View.GONE);
        findViewById(R.id.login_or_layout).setVisibility(View.GONE);
        findTextView(R.id.login_log_on_milebox).setText(getString(R.string.forget_password));
        mEmailBox.setError(null);
        mPasswordBox.setError(null);
    }

    /**
     * The email is checked first, and only the first failing field gets an error. The password is
     * checked only in login mode. Returns true only when every applicable check passes.
     */
    private boolean checkRequiredFill() {
        boolean isRequiredFill = false;
        if (TextUtils.isEmpty(mEmailBox.getText()) || !MGUtils.isValidEmail(mEmailBox.getText().toString())) {
            mEmailBox.setError(getString(R.string.error_email_message));
        } else if (isShowPasswordBox && TextUtils.isEmpty(mPasswordBox.getText())) {
            mPasswordBox.setError(getString(R.string.error_password_message));
        } else {
            isRequiredFill = true;
        }

        return isRequiredFill;
    }

    private void reportAnalytics(String provider) {
        GoogleAnalyticsTracker.getInstance().login(provider);
    }
}
