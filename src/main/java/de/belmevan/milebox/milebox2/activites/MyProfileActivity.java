/*
 * Lets the signed-in user view and edit their profile. On creation it binds the form fields, fonts
 * and click listeners, then fetches the profile; the callback fills the form and reveals the root
 * layout. A new profile picture comes either from the gallery chooser, decoded in
 * onActivityResult, or from the camera through ImageFileSelector, whose callback decodes the file
 * on a worker thread. Both paths leave a resized Base64 string in mBase64. Saving validates the
 * form, then sends a PUT with the field values to the profile endpoint for the user's uid. Save
 * and footer navigation first check connectivity and show a no-internet dialog otherwise.
 */
package de.belmevan.milebox.milebox2.activites;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.sw926.imagefileselector.ImageFileSelector;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.DateFormatter;
import de.belmevan.milebox.milebox2.Utils.ImageUtil;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBDialogItemListener;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.listeners.IMBOkListener;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.utils.MGDateManager;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Represents an Activity for the my profile screen.
 * On this screen user changing it own profile data.
 */
public class MyProfileActivity extends BaseActivity {

    /**
     * Path of the last file delivered by the image file selector. loadImage sets it, the
     * no-argument convertImgToBase64 decodes from it, and a cancelled activity result resets it to
     * null.
     */
    private String mPath = null;
    /**
     * Encoded profile picture to upload on save. It stays null until an image is picked, and
     * updateProfile sends an image parameter only when it is non-null.
     */
    private String mBase64 = null;

    /**
     * Id passed to showDialog for the birthday field and matched in onCreateDialog to build the
     * date picker.
     */
    static final int DATE_DIALOG_ID = 999;

    /**
     * Created in initImageFileSelector, which init calls before any path that can use it. Its
     * activity result and instance state are forwarded from onActivityResult, onSaveInstanceState
     * and onRestoreInstanceState.
     */
    private ImageFileSelector mImageFileSelector;
    /**
     * Last date picked in the dialog. month keeps the picker's zero-based value, so January is
     * stored as 0.
     */
    private int year;
    private int month;
    private int day;

    /**
     * First name text field.
     */
    private AppCompatEditText mFirstName;
    /**
     * Last name text field.
     */
    private AppCompatEditText mLastName;
    /**
     * Birthday text field.
     */
    private AppCompatEditText mBirthday;
    /**
     * Email text filed.
     */
    private AppCompatEditText mEmail;
    /**
     * Password text field.
     */
    private AppCompatEditText mPassword;
    /**
     * Re password text field.
     */
    private AppCompatEditText mRePassword;
    /**
     * Car brand text field.
     */
    private AppCompatEditText mCarBrand;
    /**
     * Car model text field.
     */
    private AppCompatEditText mCarModel;

    /**
     * Represents a gender code. (1 - male, 2 - female)
     */
    private int mGenderCode = DEFAULT_VALUE.MALE;

    /**
     * Click listener implementation for widgets on this Activity (if needed).
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Save and the four footer destinations run only with a connection; otherwise the
            // shared no-internet dialog is shown. The save path also needs isValidate to pass, and
            // an invalid form only leaves the field errors visible without sending a request.
            switch (view.getId()) {
                case R.id.my_profile_image:
                    openListDialog();
                    break;
                case R.id.my_profile_birthday:
                    // Uses the managed dialog API, so onCreateDialog builds the picker the first
                    // time this id is shown.
                    showDialog(DATE_DIALOG_ID);
                    break;
                case R.id.my_profile_save_button:
                    if (MGConnectionDetector.isConnectingToInternet(MyProfileActivity.this)) {
                        if (isValidate())
                            updateProfile();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(MyProfileActivity.this, null);
                    }
                    break;
                case R.id.footer_start:
                    if (MGConnectionDetector.isConnectingToInternet(MyProfileActivity.this)) {
                        startTrackView();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(MyProfileActivity.this, null);
                    }
                    break;
                case R.id.footer_road:
                    if (MGConnectionDetector.isConnectingToInternet(MyProfileActivity.this)) {
                        openRoadActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(MyProfileActivity.this, null);
                    }
                    break;
                case R.id.footer_rewards:
                    if (MGConnectionDetector.isConnectingToInternet(MyProfileActivity.this)) {
                        openRewardsActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(MyProfileActivity.this, null);
                    }
                    break;
                case R.id.footer_leaders:
                    if (MGConnectionDetector.isConnectingToInternet(MyProfileActivity.this)) {
                        openLeaderBoardActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(MyProfileActivity.this, null);
                    }
                    break;
                case R.id.header_back:
                    finishActivity();
                    break;

            }
        }
    };


    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDatePickerListener = new DatePickerDialog.OnDateSetListener() {

        // Stores the picked values and writes them zero-padded. The picker's month is zero-based,
        // so month index 0 and day 5 give the segments 01 and 05, and a trailing space is appended
        // after the day.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // set selected date as yyyy-MM-dd
            mBirthday.setText(new StringBuilder()
                    .append(year).append("-")
                    .append((month + 1) < 10 ? "0" + ((month + 1)) : (month + 1)).append("-")
                    .append((day < 10) ? "0" + day : day)
                    .append(" "));
        }
    };


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Only successful results are dispatched by request code, and unknown codes are ignored. A
        // cancelled result just clears mPath.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1794:
                    // Requests with code 1794 are handed back to the image file selector, which
                    // then calls the callback registered in initImageFileSelector.
                    mImageFileSelector.onActivityResult(requestCode, resultCode, data);
                    break;
                case ACTIVITY_RESULT.OPEN_GALLERY_CODE:
                    if (data != null && data.getData() != null) {
                        Uri selectedImageUri = data.getData();
                        ImageUtil imageUtil = null;
                        // The picked URI is decoded through ImageUtil, shown in the profile image
                        // view and encoded for upload. On IOException only the stack trace is
                        // printed, and mBase64 keeps its previous value.
                        try {
                            imageUtil = new ImageUtil(selectedImageUri, getContentResolver());
                            Bitmap bitmap = imageUtil.getBitmap();
                            ((ImageView) findViewById(R.id.my_profile_image)).setImageBitmap(bitmap);
                            mBase64 = convertImgToBase64(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            mPath = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        init();
    }

    /**
     * Init all components and sets all parameters to them.
     */
    private void init() {
        ((ImageView) findViewById(R.id.footer_profile_image)).setImageResource(R.drawable.me_icon_select);
        // Marks the profile tab as active in the shared footer by swapping its icon and text
        // colour.
        findTextView(R.id.footer_me_text).setTextColor(getResources().getColor(R.color.mb_orange_text_color));

        //Init text fields
        mFirstName = (AppCompatEditText) findViewById(R.id.my_profile_first_name);
        mLastName = (AppCompatEditText) findViewById(R.id.my_profile_last_name);
        mBirthday = (AppCompatEditText) findViewById(R.id.my_profile_birthday);
        mEmail = (AppCompatEditText) findViewById(R.id.my_profile_email);
        mPassword = (AppCompatEditText) findViewById(R.id.my_profile_password);
        mRePassword = (AppCompatEditText) findViewById(R.id.my_profile_re_password);
        mCarBrand = (AppCompatEditText) findViewById(R.id.my_profile_car_brand);
        mCarModel = (AppCompatEditText) findViewById(R.id.my_profile_car_model);
        // Fonts and listeners use the edit-text fields, so the fields must be looked up first.
        setFonts();
        setListeners();

        showStartOrStopButtonIfTrackingInProcess();

        // The callback fills the form from the active user and only then makes the root layout
        // visible, so the form stays hidden while the profile loads. The stored image URL is
        // loaded with Picasso when it is non-empty.
        getUserProfile(new IMBOkListener() {
            @Override
            public void onOk() {

                setValues();
                findViewById(R.id.my_profile_root_layout).setVisibility(View.VISIBLE);
                if (getActiveUser().getImage() != null && !TextUtils.isEmpty(getActiveUser().getImage())) {
                    Picasso.with(MyProfileActivity.this).load(getActiveUser().getImage()).into(((ImageView) findViewById(R.id.my_profile_image)));
                }
            }
        }, true);
        // The selector must exist before checkIsNeedToOpenChooserDialog runs, because the
        // chooser's take-photo option calls it.
        initImageFileSelector();
        checkIsNeedToOpenChooserDialog();

    }

    /**
     * Sets default fonts for all text views on this Activity.
     */
    private void setFonts() {
        // The car brand and model fields are not given this font.
        setFont(mFirstName, "Montserrat-Light");
        setFont(mLastName, "Montserrat-Light");
        setFont(mBirthday, "Montserrat-Light");
        setFont(mEmail, "Montserrat-Light");
        setFont(mPassword, "Montserrat-Light");
        setFont(mRePassword, "Montserrat-Light");
        setTextAndFont(R.id.header_text, getString(R.string.my_profile), "Montserrat-Bold");
    }

    /**
     * Sets click listeners on all widgets on this Activity which user should click (if needed).
     */
    private void setListeners() {
        findViewById(R.id.my_profile_save_button).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_rewards).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_profile).setOnClickListener(mOnClickListener);
        findViewById(R.id.header_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.my_profile_image).setOnClickListener(mOnClickListener);
        mBirthday.setOnClickListener(mOnClickListener);

        ((RadioButton) findViewById(R.id.my_profile_male_radio_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each radio button writes the code only when it becomes checked, so mGenderCode
                // follows whichever button is selected. This includes the programmatic setChecked
                // in setValues.
                if (isChecked) {
                    mGenderCode = DEFAULT_VALUE.MALE;
                }
            }
        });
        ((RadioButton) findViewById(R.id.my_profile_female_radio_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mGenderCode = DEFAULT_VALUE.FEMALE;
                }
            }
        });
    }

    /**
     * Opens list dialog.
     */
    private void openListDialog() {
        final List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.my_profile_button_open_gallery));
        list.add(getResources().getString(R.string.my_profile_button_take_photo));
        // The reply is matched case-insensitively against the same strings, so the list order
        // decides the action. Entry 0 opens the gallery, and entry 1 takes a photo at the capture
        // size.
        MBAlertDialogManager.showCustomListDialog(this, list, null, new IMBDialogItemListener() {
            @Override
            public void onClick(String response) {
                if (response.equalsIgnoreCase(list.get(0))) {
                    openGallery();
                } else if (response.equalsIgnoreCase(list.get(1))) {
                    mImageFileSelector.setOutPutImageSize(DEFAULT_VALUE.CAPTURE_IMAGE_WEIGHT, DEFAULT_VALUE.CAPTURE_IMAGE_HEIGHT);
                    mImageFileSelector.takePhoto(MyProfileActivity.this);
                }

            }
        });
    }

    /**
     * Opens gallery on device.
     */
    private void openGallery() {
        // The chooser's result comes back in onActivityResult with OPEN_GALLERY_CODE, carrying the
        // picked URI in the intent data.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), ACTIVITY_RESULT.OPEN_GALLERY_CODE);
    }

    /**
     * Converts image to the base64 format.
     *
     * @return Base64 value.
     */
    private String convertImgToBase64() {
        // Decodes the file at mPath again, fits it to PROFILE_IMAGE_SIZE in both dimensions and
        // encodes it. loadImage calls it after setting mPath.
        Bitmap bm = BitmapFactory.decodeFile(mPath);
        return Utils.convertBitmapToBase64(Utils.getFitBitmap(bm, DEFAULT_VALUE.PROFILE_IMAGE_SIZE, DEFAULT_VALUE.PROFILE_IMAGE_SIZE));
    }

    /**
     * Converts image to the base64 format.
     *
     * @return Base64 value.
     */
    private String convertImgToBase64(Bitmap bitmap) {
        // Does the same fitting and encoding as the no-argument version, but for a bitmap already
        // in memory from the gallery path.
        return Utils.convertBitmapToBase64(Utils.getFitBitmap(bitmap, DEFAULT_VALUE.PROFILE_IMAGE_SIZE, DEFAULT_VALUE.PROFILE_IMAGE_SIZE));
    }

    // creates the birthday date picker (user must be at least 16 years old)
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case DATE_DIALOG_ID:
                Calendar calendar = Calendar.getInstance();
                int yyyy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);

                // The latest selectable date is today minus MIN_YEAR years, with the same month
                // and day. The picker opens DEFAULT_YEAR years back on today's month and day, and
                // the earliest date is the fixed lower bound parsed from the yyyy-MM-dd literal.
                Calendar maxCal = Calendar.getInstance();
                maxCal.set(Calendar.YEAR, yyyy - DEFAULT_VALUE.MIN_YEAR);
                maxCal.set(Calendar.MONTH, mm);
                maxCal.set(Calendar.DATE, dd);

                DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDatePickerListener, yyyy - DEFAULT_VALUE.DEFAULT_YEAR, mm, dd);
                datePickerDialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
                datePickerDialog.getDatePicker().setMinDate(DateFormatter.fromStringToDate("1900-01-01", "yyyy-MM-dd").getTime());
                return datePickerDialog;
        }
        // Any other id gets no dialog.
        return null;
    }

    /**
     * Sets values for the all widgets.
     */
    private void setValues() {
        mFirstName.setText(getActiveUser().getName() != null ? getActiveUser().getName() : "");
        mLastName.setText(getActiveUser().getSurname() != null ? getActiveUser().getSurname() : "");

        // Any gender other than MALE selects the female button. setChecked fires the listener set
        // in setListeners, which updates mGenderCode to match.
        if (getActiveUser().getGender() == DEFAULT_VALUE.MALE) {
            ((RadioButton) findViewById(R.id.my_profile_male_radio_button)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.my_profile_female_radio_button)).setChecked(true);
        }
        if (getActiveUser().getBirthday() != null) {
            // The stored birthday includes a time part, which is cut down to yyyy-MM-dd for the
            // field. Without a stored birthday, the field keeps its current text.
            String date = MGDateManager.convertDaterFormatTo(getActiveUser().getBirthday(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", Locale.ENGLISH);
            mBirthday.setText(date);
        }

        mEmail.setText(getActiveUser().getEmail() != null ? getActiveUser().getEmail() : "");
        mCarBrand.setText(getActiveUser().getCarBrand() != null ? getActiveUser().getCarBrand() : "");
        mCarModel.setText(getActiveUser().getCarModel() != null ? getActiveUser().getCarModel() : "");
    }

    /**
     * Updates profile.
     */
    private void updateProfile() {
        // Name, surname, email and car fields are trimmed before sending, and the car fields are
        // sent even when empty.
        HashMap<String, String> params = new HashMap<>();
        params.put("name", mFirstName.getText().toString().trim());
        params.put("surname", mLastName.getText().toString().trim());
        params.put("gender", String.valueOf(mGenderCode));
        if (mBirthday.getText() != null) {
            // The field text is passed through the converter with the same input and output
            // pattern before being sent as birthday.
            String date = MGDateManager.convertDaterFormatTo(mBirthday.getText().toString(), "yyyy-MM-dd", "yyyy-MM-dd", Locale.ENGLISH);
            params.put("birthday", date);
        }
        params.put("email", mEmail.getText().toString().trim());
        // The password is included only when its field is non-empty. By this point isValidate has
        // already required both password fields to match whenever either is filled.
        if (!TextUtils.isEmpty(mPassword.getText())) {
            params.put("password", mPassword.getText().toString().trim());
        }
        if (mBase64 != null) {
            params.put("image", "base64://" + mBase64);
        }
        params.put("car_brand", mCarBrand.getText().toString().trim());
        params.put("car_model", mCarModel.getText().toString().trim());
        // The request URL is the profile endpoint followed by the active user's uid. Success shows
        // a confirmation toast, and failure passes the error body to showErrorMessage.
        MBNetworking.makePutRequest(Utils.getRequestUrl("profile") + "/" + getActiveUser().getUid(), params, new IMBListener() {
            @Override
            public void onComplete(int statusCode, JSONObject jsonResponse) {
                Toast.makeText(MyProfileActivity.this, MyProfileActivity.this.getString(R.string.you_re_data_has_been_changed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorMessage) {
                showErrorMessage(errorMessage);
            }
        });
    }

    /**
     * Returns is all fields filled correct values.
     *
     * @return Boolean value.
     */
    private boolean isValidate() {
        // Checks run in a fixed order and stop at the first failure, setting an error on that
        // field only. correct becomes true only when every check passes.
        boolean correct = false;
        // The name, last name, birthday and email checks compare untrimmed text against the empty
        // string, so a value of only spaces passes them.
        if ("".equals(mFirstName.getText().toString())) {
            mFirstName.setError(getString(R.string.register_name_required));
        } else if ("".equals(mLastName.getText().toString())) {
            mLastName.setError(getString(R.string.register_last_name_required));
        } else if ("".equals(mBirthday.getText().toString())) {
            mBirthday.setError(getString(R.string.birthday_name_required));
        } else if ("".equals(mEmail.getText().toString())) {
            mEmail.setError(getString(R.string.email_name_required));
        } else if (!MGUtils.isValidEmail(mEmail.getText().toString())) {
            mEmail.setError(getString(R.string.wrong_email));
        } else if (isFilledAnyPasswordField()) {
            if (TextUtils.isEmpty(mPassword.getText())) {
                mPassword.setError(getString(R.string.password_required));
            } else if (mPassword.getText().toString().trim().length() < 6) {
                mPassword.setError(getString(R.string.password_is_short));
            } else if (TextUtils.isEmpty(mRePassword.getText())) {
                mRePassword.setError(getString(R.string.re_password_required));
            } else if (!(mPassword.getText().toString().equals(mRePassword.getText().toString()))) {
                mRePassword.setError(getString(R.string.password_mismatch));
            } else {
                correct = true;
            }
        } else {
            correct = true;
        }
        return correct;
    }

    /**
     * Inits the image file selector and its callback.
     */
    private void initImageFileSelector() {
        ImageFileSelector.setDebug(true);
        mImageFileSelector = new ImageFileSelector(this);
        mImageFileSelector.setCallback(new ImageFileSelector.Callback() {
            @Override
            public void onSuccess(final String file) {
                // An empty path from the selector is ignored; otherwise the image is loaded off
                // the UI thread.
                if (!TextUtils.isEmpty(file)) {
                    loadImage(file);
                }
            }

            @Override
            public void onError() {

            }
        });

    }

    private void loadImage(final String file) {
        // Decoding happens on a new thread. The field updates, encoding and view change run back
        // on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(file);
                MyProfileActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        mPath = file;
                        // mPath must be set before this call, because the no-argument conversion
                        // decodes the file from mPath.
                        mBase64 = convertImgToBase64();
                        ((ImageView) findViewById(R.id.my_profile_image)).setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selector's own state is saved and restored along with the activity's.
        mImageFileSelector.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageFileSelector.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Checks is some password field filled by user.
     *
     * @return Boolean value.
     */
    private boolean isFilledAnyPasswordField() {
        return !TextUtils.isEmpty(mPassword.getText()) || !TextUtils.isEmpty(mRePassword.getText());
    }


    /**
     * Checks is need to open the image chooser dialog.
     */
    private void checkIsNeedToOpenChooserDialog() {
        // Another screen can open this one with the boolean extra is_need_to_open_dialog set to
        // true to show the image chooser right away. A missing extra reads as false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("is_need_to_open_dialog")) {
            openListDialog();
        }
    }
}
