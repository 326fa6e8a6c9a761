/*
 * Registers a new account from a form, or hands off to a Facebook login, and then signs the user
 * in. The form is checked field by field and posted to the profile endpoint. On success, the same
 * email and password are Base64-encoded as "email:password" and posted with provider "mb" to the
 * membership endpoint; a Facebook result instead posts its token with provider "fb". A successful
 * login caches the auth token, raw response and parsed User, clears local tables, reports
 * analytics and opens the main screen with the back stack cleared. Guest mode, read from the
 * launching intent, adds the cached guest email to the registration.
 */
package de.belmevan.milebox.milebox2.activites;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.DateFormatter;
import de.belmevan.milebox.milebox2.Utils.GoogleAnalyticsTracker;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.database.DBProvider;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.managers.UserManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.mgframework.utils.MGDateManager;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;
import de.belmevan.milebox.milebox2.models.User;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    /**
     * Id of the managed birthday dialog; showDialog with this id reaches onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 999;

    private AppCompatEditText mFirstName;
    private AppCompatEditText mLastName;
    private AppCompatEditText mBirthday;
    private AppCompatEditText mEmail;
    private AppCompatEditText mPassword;
    private AppCompatEditText mRePassword;

    /**
     * Last date chosen in the picker; month is zero-based, as DatePicker reports it.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Set from the guest_login intent extra; when true, registration also sends the cached guest
     * email.
     */
    private boolean isGuestMode = false;

    // buttons click listener
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.register_facebook:
                    startNewActivityForResult(new Intent(RegisterActivity.this, FacebookLoginActivity.class), ACTIVITY_RESULT.FACEBOOK_LOGIN_CODE);
                    break;
                case R.id.register_birthday:
                    showDialog(DATE_DIALOG_ID);
                    break;
                case R.id.register_register_button:
                    if (MGConnectionDetector.isConnectingToInternet(RegisterActivity.this))
                        registerUser();
                    else
                        MBAlertDialogManager._showNoInternetDialog(RegisterActivity.this, null);
                    break;
                case R.id.register_close:
                    finishActivity();
                    break;
            }
        }
    };

    private DatePickerDialog.OnDateSetListener mDatePickerListener = new DatePickerDialog.OnDateSetListener() {
        // when a date is set, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // The text is built as dd.MM.yyyy, with zero padding and the month shifted to
            // one-based: day 7 and month index 4 give "07.05." followed by the year. registerUser
            // parses exactly this pattern, so the two formats must change together.
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // set selected date into textview
            mBirthday.setText(new StringBuilder()
                    .append(day < 10 ? "0" + day : day).append(".")
                    .append(month + 1 < 10 ? "0" + (month + 1) : (month + 1))
                    .append(".").append(year));
        }
    };

    /**
     * Male until a radio button is checked; both listeners react only to becoming checked, so
     * unchecking one button never resets the code by itself.
     */
    private int mGenderCode = DEFAULT_VALUE.MALE;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code FACEBOOK_LOGIN_CODE matches the Facebook login started from the click
        // listener; only a successful result carries a token used for an "fb" login.
        if (requestCode == ACTIVITY_RESULT.FACEBOOK_LOGIN_CODE && resultCode == RESULT_OK) {
            // The Facebook login screen returns its access token in the "token" extra.
            String token = data.getStringExtra("token");
            login(token, "fb");
        }
    }

    /**
     * The Activity caches a managed dialog after first creation, so these bounds are computed on
     * first display. The picker opens DEFAULT_YEAR years back, cannot go later than today minus
     * MIN_YEAR years, and cannot go earlier than the fixed date parsed below. Any other id returns
     * null.
     */
    @Override protected Dialog onCreateDialog(int id) {
        DatePickerDialog datePickerDialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                // set date picker as current date
                Calendar calendar = Calendar.getInstance();

                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH) ;
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                // latest selectable birthday is 16 years ago
                Calendar c = Calendar.getInstance();
                c.set(currentYear-DEFAULT_VALUE.MIN_YEAR, currentMonth, currentDay);

                datePickerDialog = new DatePickerDialog(this, mDatePickerListener, currentYear - DEFAULT_VALUE.DEFAULT_YEAR, currentMonth, currentDay);
                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                datePickerDialog.getDatePicker().setMinDate(DateFormatter.fromStringToDate("1900-01-01", "yyyy-MM-dd").getTime());
                return datePickerDialog;
        }

        return datePickerDialog;
    }

    // initialize all views and variables
    private void init() {
        // get intent extras and check if was clicked guest login button
        Bundle bundle = getIntent().getExtras();
        // Without extras, guest mode stays false.
        if (bundle != null) {
            isGuestMode = bundle.getBoolean("guest_login");
        }

        // init edit texts and text views
        mFirstName = (AppCompatEditText)findViewById(R.id.register_first_name);
        mLastName = (AppCompatEditText)findViewById(R.id.register_last_name);
        mBirthday = (AppCompatEditText)findViewById(R.id.register_birthday);
        mEmail = (AppCompatEditText)findViewById(R.id.register_email);
        mPassword = (AppCompatEditText)findViewById(R.id.register_password);
        mRePassword = (AppCompatEditText)findViewById(R.id.register_repeat_password);
        // Being clickable and using LinkMovementMethod lets links inside the terms text respond to
        // taps.
        findTextView(R.id.register_terms).setClickable(true);
        findTextView(R.id.register_terms).setMovementMethod(LinkMovementMethod.getInstance());

        setTextValues();
        setListeners();
    }

    private void setTextValues() {
        setFont(R.id.reg_reg_in_milebox, "Montserrat-ExtraBold");
        // init edit texts
        setFont(mFirstName, "Montserrat-Light");
        setFont(mLastName, "Montserrat-Light");
        setFont(mBirthday, "Montserrat-Light");
        setFont(mEmail, "Montserrat-Light");
        setFont(mPassword, "Montserrat-Light");
        setFont(mRePassword, "Montserrat-Light");
        setFont(R.id.register_terms, "Montserrat-Regular");
        setFont(R.id.register_register_button);
        setFont(R.id.register_facebook);

    }

    // set click listeners for buttons and radio buttons
    private void setListeners() {
        findViewById(R.id.register_facebook).setOnClickListener(mOnClickListener);
        findViewById(R.id.register_register_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.register_close).setOnClickListener(mOnClickListener);
        mBirthday.setOnClickListener(mOnClickListener);

        ((RadioButton)findViewById(R.id.register_male_radio_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mGenderCode = DEFAULT_VALUE.MALE;
                }
            }
        });

        ((RadioButton)findViewById(R.id.register_female_radio_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mGenderCode = DEFAULT_VALUE.FEMALE;
                }
            }
        });
    }

    // Send registering user request. If user has registered successfully then log in
    private void registerUser() {
        // Nothing is sent unless isValidate passes; it marks the first failing field with an error
        // instead.
        if (isValidate()) {
            showProgressDialog(this);
            HashMap<String, String> params = new HashMap<>();

            // add params
            params.put("name", mFirstName.getText().toString().trim());
            params.put("surname", mLastName.getText().toString().trim());
            params.put("gender", String.valueOf(mGenderCode));

            // Converts the dd.MM.yyyy text written by the date listener into yyyy-MM-dd for the
            // server.
            String date = MGDateManager.convertDaterFormatTo(mBirthday.getText().toString(), "dd.MM.yyyy", "yyyy-MM-dd", Locale.ENGLISH);
            params.put("birthday", date);
            // Email is trimmed and lowercased before sending; the login step below uses the same
            // values.
            params.put("email", mEmail.getText().toString().trim().toLowerCase());
            params.put("password", mPassword.getText().toString().trim());

            if (isGuestMode) {
                // Falls back to an empty string when no guest_email is cached.
                params.put("guest", MGPrefsCacheManager.getInstance().getStringFromCashe("guest_email", ""));
            }

            // The progress dialog stays up across registration and the following login; only
            // parseData or a failure callback hides it.
            MBNetworking.makePostRequestClearHeader(Utils.getRequestUrl("profile"), params, false, new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    // Reads email and password back from params, so the login token uses the same
                    // trimmed, lowercased email and trimmed password that were registered.
                    login(Utils.base64Encode(params.get("email") + ":" + params.get("password")), "mb");
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    hideProgressDialog(RegisterActivity.this);
                    showErrorMessage(errorMessage);
                }
            });
        }
    }

    private void login(String token, final String provider) {
        // The provider field is set before the connectivity check, so it changes even when the
        // request is never sent.
        mCurrentLoggedInProvider = provider;
        if (MGConnectionDetector.isConnectingToInternet(this)) {

            HashMap<String, String> params = new HashMap<>();

            params.put("token", token.trim());
            params.put("provider", provider.trim());

            MBNetworking.makePostRequest(Utils.getRequestUrl("membership"), params, false, new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    // On success the AR flag is stored and parseData runs;
                    // sendRegistrationToBackend is called only after parseData returns.
                    MGPrefsCacheManager.getInstance().putInCashe("is_able_to_detect_ar", true);
                    parseData(response, provider);

                    UserManager.getInstance().sendRegistrationToBackend(null);
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    hideProgressDialog(RegisterActivity.this);
                    handleError(errorMessage);
                }
            });
        } else {
            MBAlertDialogManager._showNoInternetDialog(this, null);
        }
    }

    private void parseData(JSONObject response, String provider) {
        // Steps run in order and stop at the first JSONException, which is only printed: a missing
        // data object or mb-auth-token means nothing is cached and no screen opens.
        try {
            // save auth token in cache
            String authToken = response.getJSONObject("data").getString("mb-auth-token");
            MGPrefsCacheManager.getInstance().putInCashe("auth_token", authToken);

            // parse user data from response
            User user = MGJsonParser.parseJsonObject(response, "data", "profile", User.class);


            //save user data
            MGPrefsCacheManager.getInstance().putInCashe("user_data", response.toString());
            // The logged-in flag below is written only after the token, raw response and user data
            // are saved.
            UserManager.getInstance().saveUserData(user);

            //indicate that user logged in
            MGPrefsCacheManager.getInstance().putInCashe("is_user_logged_in", true);

            // Clears local tables after the new session is stored and before the main screen
            // opens.
            DBProvider.getInstance().clearTables();
            hideProgressDialog(this);

            sendSegmentsAnalytics(user, provider);

            //start main activity
            startNewActivityClearOnTop(new Intent(this, MainActivity.class));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null body shows the default message. Otherwise the code field picks the dialog, and only
     * the three invalid-credential codes show one. Other codes show nothing, and a body without a
     * code only prints the exception.
     */
    private void handleError(JSONObject errorMessage) {
        if (errorMessage != null) {
            try {
                int code = errorMessage.getInt("code");
                switch (code) {
                    case ERROR_CODE.ERROR_INVALID_CREDIENTIALS:
                    case ERROR_CODE.ERROR_INVALID_CREDIENTIALS1:
                    case ERROR_CODE.ERROR_INVALID_CREDIENTIALS2:
                        MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_invalid_credentials_message));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            MBAlertDialogManager.showErrorDialog(this, getString(R.string.error_default_message));
        }
    }

    // check register validation and return true if password is matches and all views are filled, otherwise return false
    private boolean isValidate() {
        // check all edit texts are filled
        if ("".equals(mFirstName.getText().toString())) {
            // The branches form one chain, so each call flags only the first problem. The order is
            // name, surname, email, birthday, email format, password, length, repeat, match.
            // Emptiness is tested on untrimmed text, so a field holding only spaces passes.
            mFirstName.setError(getString(R.string.register_name_required));

        } else if ("".equals(mLastName.getText().toString())) {
            mLastName.setError(getString(R.string.register_last_name_required));

        } else if ("".equals(mEmail.getText().toString())) {
            mEmail.setError(getString(R.string.email_name_required));

        } else if ("".equals(mBirthday.getText().toString())) {
            mBirthday.setError(getString(R.string.birthday_name_required));

        } else if (!MGUtils.isValidEmail(mEmail.getText().toString())) {
            mEmail.setError(getString(R.string.wrong_email));

        } else if ("".equals(mPassword.getText().toString())) {
            mPassword.setError(getString(R.string.password_required));

        } else if (mPassword.getText().length() < 6) {
            mPassword.setError(getString(R.string.password_is_short));

        } else if ("".equals(mRePassword.getText().toString())) {
            mRePassword.setError(getString(R.string.re_password_required));

            // check is password and re passward edit texts are matches or not
        } else if (!mPassword.getText().toString().equals(mRePassword.getText().toString())) {
            // Both password fields get the mismatch error so the user sees it on either one.
            mPassword.setError(getString(R.string.password_mismatch));
            mRePassword.setError(getString(R.string.password_mismatch));
        } else {
            // Reached only when every check above passes.
            return true;
        }

        return false;
    }

    private void sendSegmentsAnalytics(User user, String provider) {
        // A null uid is reported as an empty string, so the tracker always receives a value.
        GoogleAnalyticsTracker.getInstance().registrationID(user.getUid() != null ? user.getUid() : "");
        GoogleAnalyticsTracker.getInstance().registrationSuccess(provider);
    }
}
