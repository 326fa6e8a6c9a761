/*
 * Entry screen after the tutorial that offers login, registration or a guest account. Opening it
 * resets the cached session flags and clears notifications. Each button then checks the isClicked
 * guard, so only one action starts at a time. The guest path creates an account with a random
 * email and password through the "profile" endpoint, then signs in with those credentials through
 * "membership", stores the returned auth token and profile, and opens the main screen. Each
 * failure path shown hides the progress dialog and clears isClicked so the user can try again.
 */
package de.belmevan.milebox.milebox2.activites;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.managers.UserManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.models.User;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    /**
     * Guards against repeated taps starting several screens or requests; reset in onResume and
     * when creating the guest account stops short of the main screen.
     */
    private boolean isClicked = false;

    /**
     * Read from the "guest_login" extra and passed on unchanged to the login and registration
     * screens.
     */
    private boolean isGuestMode = false;

    /**
     * Read from the "is_from_guest" extra; when it is true, the guest link is hidden.
     */
    private boolean isNeedToHideGUestButton = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_end);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back from login or registration lets the buttons respond again.
        isClicked = false;
    }

    private void init() {

        // Opening this screen counts as being logged out: the guest and login flags are cleared
        // and auto tracking is reset to on.
        MGPrefsCacheManager.getInstance().putInCashe("is_guest", false);
        MGPrefsCacheManager.getInstance().putInCashe("is_user_logged_in", false);
        MGPrefsCacheManager.getInstance().putInCashe("settings_auto_start", true);

        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has shown.
        nMgr.cancelAll();

        setTextValues();

        // Without extras, both flags stay false and the guest link is visible.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isGuestMode = bundle.getBoolean("guest_login");
            isNeedToHideGUestButton = bundle.getBoolean("is_from_guest");
        }

        if (isGuestMode)
            findViewById(R.id.tutorial_skip_text).setVisibility(View.GONE);
        else
            findViewById(R.id.tutorial_skip_text).setVisibility(View.VISIBLE);

        if (isNeedToHideGUestButton)
            findViewById(R.id.tutorial_skip_text).setVisibility(View.GONE);
        else
            findViewById(R.id.tutorial_skip_text).setVisibility(View.VISIBLE);

        setListenersAndClicks();
    }

    private void setTextValues() {
        ((TextView) findViewById(R.id.tutorial_title)).setText(getResources().getString(R.string.tutorial5_title).toUpperCase());
        setFont(findViewById(R.id.tutorial_title), "Montserrat-ExtraBold");

        ((TextView) findViewById(R.id.tutorial_text1)).setText(getResources().getString(R.string.tutorial5_text1));
        setFont(findViewById(R.id.tutorial_text1), "Montserrat-Regular");

        SpannableString content = new SpannableString(getResources().getString(R.string.tutorial_skip2).toUpperCase());
        // The underline spans the whole upper-cased text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        ((TextView) findViewById(R.id.tutorial_skip_text)).setText(content);
        setFont(findViewById(R.id.tutorial_skip_text), "Montserrat-Regular");
    }

    private void setListenersAndClicks() {

        findViewById(R.id.tutorial_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isClicked) {
                    isClicked = true;
                    // Marking the tutorial as seen makes the splash screen skip it on the next
                    // launch, even if the user then backs out of login.
                    MGPrefsCacheManager.getInstance().putInCashe("is_tutorial_showed", true);
                    Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                    intent.putExtra("guest_login", isGuestMode);
                    startNewActivity(intent);
                }
            }
        });

        findViewById(R.id.tutorial_reg_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isClicked) {
                    isClicked = true;
                    MGPrefsCacheManager.getInstance().putInCashe("is_tutorial_showed", true);
                    Intent intent = new Intent(StartActivity.this, RegisterActivity.class);
                    intent.putExtra("guest_login", isGuestMode);
                    startNewActivity(intent);
                }
            }
        });

        findViewById(R.id.tutorial_skip_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isClicked) {
                    isClicked = true;

                    MGPrefsCacheManager.getInstance().putInCashe("is_tutorial_showed", true);

                    if (MGConnectionDetector.isConnectingToInternet(StartActivity.this))
                        registerAsAGuest();
                    else {
                        MBAlertDialogManager._showNoInternetDialog(StartActivity.this, null);
                        // When offline, the guard is released so the link can be tapped again.
                        isClicked = false;
                    }
                }


            }
        });

    }

    private void registerAsAGuest() {

        // Any stored auth token is dropped before the account is created.
        MGPrefsCacheManager.getInstance().removeCacheItem("auth_token");

        // A fresh UUID after a "g" prefix, with its four dashes turned into dots, gives a
        // different throwaway address on every call. The password masks off the sign bit so its
        // number is never negative; for example, a draw of -1 becomes "gm9223372036854775807".
        final String email = ("g" + UUID.randomUUID().toString()).replaceAll("-", ".") + "@mail.example";
        // unpredictable numeric guest password
        final String password = "gm" + (new SecureRandom().nextLong() & Long.MAX_VALUE);
        showProgressDialog(StartActivity.this);

        HashMap<String, String> params = new HashMap<>();

        // Fixed placeholder profile values, so only the email and password differ between guest
        // accounts.
        params.put("name", "no_name");
        params.put("surname", "no_surname");
        params.put("gender", String.valueOf(DEFAULT_VALUE.MALE));
        params.put("birthday", "1987-01-01");
        params.put("email", email);
        params.put("password", password);

        MBNetworking.makePostRequestClearHeader(Utils.getRequestUrl("profile"), params, false, new IMBListener() {
            @Override
            public void onComplete(int statusCode, JSONObject response) {
                // The generated email is cached; the password is used only for the login call
                // below and is not put in the cache here.
                MGPrefsCacheManager.getInstance().putInCashe("guest_email", email.trim());

                // The credentials go as Base64 of "email:password", with provider "mb".
                loginAsAGuest(Utils.base64Encode(email.trim() + ":" + password.trim()), "mb");
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorMessage) {
                hideProgressDialog(StartActivity.this);
                showErrorMessage(errorMessage);
                isClicked = false;
            }
        });

    }

    private void loginAsAGuest(String token, String provider) {

        // The token is cleared again before the login request; a new token is only written when
        // the request succeeds.
        MGPrefsCacheManager.getInstance().removeCacheItem("auth_token");
        // Being offline here, after the account was already created, hides the progress dialog and
        // releases the guard.
        if (MGConnectionDetector.isConnectingToInternet(this)) {

            HashMap<String, String> params = new HashMap<>();

            params.put("token", token);
            params.put("provider", provider);

            MBNetworking.makePostRequestClearHeader(Utils.getRequestUrl("membership"), params, false, new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    try {

                        // A guest session is marked by is_guest true and is_user_logged_in false,
                        // so the splash screen sends the next launch to this screen instead of the
                        // main one.
                        MGPrefsCacheManager.getInstance().putInCashe("is_guest", true);
                        MGPrefsCacheManager.getInstance().putInCashe("is_user_logged_in", false);

                        // The token is read from data.mb-auth-token and the profile from
                        // data.profile; a missing key throws JSONException and skips the remaining
                        // steps.
                        String authToken = response.getJSONObject("data").getString("mb-auth-token");
                        MGPrefsCacheManager.getInstance().putInCashe("auth_token", authToken);


                        User user = MGJsonParser.parseJsonObject(response, "data", "profile", User.class);
                        UserManager.getInstance().saveUserData(user);

                        hideProgressDialog(StartActivity.this);
                        // The main screen is opened and this one finished, so going back does not
                        // return here.
                        startNewActivity(new Intent(StartActivity.this, MainActivity.class));

                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    showErrorMessage(errorMessage);
                    hideProgressDialog(StartActivity.this);
                    isClicked = false;
                }
            });


        } else {
            hideProgressDialog(StartActivity.this);
            MBAlertDialogManager._showNoInternetDialog(this, null);
            isClicked = false;
        }
    }
}
