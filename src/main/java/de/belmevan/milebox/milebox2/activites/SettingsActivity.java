/*
 * Settings screen that shows the app version, routes the footer tabs to other screens and lets the
 * user turn automatic trip tracking on or off. The auto-start switch mirrors the cached
 * "settings_auto_start" flag, which defaults to true. Flipping the switch stores the new value,
 * then either stops the Valterex tracker or runs activateValteRexTracker. That method checks
 * Google Play services and the tracker's dangerous permissions before starting. When it has to ask
 * for permissions, the system result comes back through onRequestPermissionsResult into
 * EasyPermissions, which runs the method again once access is granted.
 */
package de.belmevan.milebox.milebox2.activites;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.PermissionUtils;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;

import java.util.List;

import mobi.valterex.sdk.Valterex;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SettingsActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Auto start/stop switch; it is looked up in init after the layout is set, so it is null until
     * onCreate has run init.
     */
    private Switch mSwitch;

    /**
     * Shared click handler for the back arrow and the four footer tabs; ids not listed in the
     * switch are ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.header_back:
                    finishActivity();
                    break;

                // Each footer tab needs network access: when offline, a no-internet dialog is
                // shown and this screen stays open.
                case R.id.footer_rewards:
                    if (MGConnectionDetector.isConnectingToInternet(SettingsActivity.this))
                        openRewardsActivity();
                    else
                        MBAlertDialogManager._showNoInternetDialog(SettingsActivity.this, null);

                    break;

                case R.id.footer_leaders:
                    if (MGConnectionDetector.isConnectingToInternet(SettingsActivity.this))
                        openLeaderBoardActivity();
                    else
                        MBAlertDialogManager._showNoInternetDialog(SettingsActivity.this, null);

                    break;

                case R.id.footer_start:
                    if (MGConnectionDetector.isConnectingToInternet(SettingsActivity.this))
                        startTrackView();
                    else
                        MBAlertDialogManager._showNoInternetDialog(SettingsActivity.this, null);

                    break;

                case R.id.footer_road:
                    if (MGConnectionDetector.isConnectingToInternet(SettingsActivity.this))
                        openRoadActivity();
                    else
                        MBAlertDialogManager._showNoInternetDialog(SettingsActivity.this, null);

                    break;

            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        init();
    }

    private void init() {

        ((ImageView) findViewById(R.id.footer_profile_image)).setImageResource(R.drawable.me_icon_select);
        // Marks the Me tab as the current one, with the selected icon above and the orange label
        // here.
        findTextView(R.id.footer_me_text).setTextColor(getResources().getColor(R.color.mb_orange_text_color));

        setTextValues();
        setListeners();
        mSwitch = (Switch) findViewById(R.id.settings_auto_start_stop_switch);

        findViewById(R.id.header_back).setOnClickListener(mOnClickListener);
        showStartOrStopButtonIfTrackingInProcess();

        // The switch state is set before its listener is attached, so restoring it here neither
        // stops nor starts the tracker. A missing preference reads as true, so the switch starts
        // checked.
        if (MGPrefsCacheManager.getInstance().getBooleanFromCashe("settings_auto_start", true))
            mSwitch.setChecked(true);
        else
            mSwitch.setChecked(false);

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved first, so it is kept even when starting the tracker later
                // fails or waits for permissions.
                MGPrefsCacheManager.getInstance().putInCashe("settings_auto_start", isChecked);
                if (!isChecked) {

                    Valterex.getInstance(getApplication()).stop();

                } else {
                    activateValteRexTracker();
                }
            }
        });

    }


    /**
     * EasyPermissions calls this method again once request RC_VALTEREX_PERM is granted; the code
     * passed to requestPermissions must stay RC_VALTEREX_PERM.
     */
    @AfterPermissionGranted(PermissionUtils.RC_VALTEREX_PERM)
    private void activateValteRexTracker() {


        //Instantiate the Framework
        Valterex valterex = Valterex.getInstance(getApplication());
        // Full precision is enabled on every call, even when the tracker is already running and
        // nothing else happens.
        valterex.enableFullPrecision(true);

        if (!valterex.isTrackerRunning()) {


            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int status = apiAvailability.isGooglePlayServicesAvailable(this);
            // Without usable Play services the tracker is not started. A fixable problem gets the
            // platform's resolution dialog with request code 1000; an unfixable one shows no
            // message at all.
            if (status != ConnectionResult.SUCCESS) {

                if (apiAvailability.isUserResolvableError(status)) {
                    apiAvailability.getErrorDialog(this, status, 1000).show();
                }
            } else {

                // When permissions are missing, this asks for them and returns; starting is left
                // to the second run of this method after the grant.
                if (!EasyPermissions.hasPermissions(this, Valterex.getAllRequiredDangerousPermissions())) {
                    EasyPermissions.requestPermissions(this,
                            getString(R.string.rationale_valterex_permissions),
                            PermissionUtils.RC_VALTEREX_PERM, Valterex.getAllRequiredDangerousPermissions());
                } else {
                    try {
                        valterex.start();
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Any failure to start is shown to the user as a long toast with the
                        // exception message, while the switch stays checked.
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
    }

    private void setListeners() {

        findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_rewards).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);

    }

    private void setTextValues() {

        setFont(R.id.settings_auto_start_stop_text, "Montserrat-Bold");
        setFont(R.id.settings_version, "Montserrat-Light");
        setTextAndFont(R.id.header_text, getString(R.string.me_settings), "Montserrat-Bold");
        // Shows the version name and code together, for example "Version: 1.0 (7)".
        findTextView(R.id.settings_version).setText("Version: " + MGUtils.getAppVersionName(this) + " (" + MGUtils.getAppVersionCode(this) + ")");
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The framework's onRequestPermissionsResult is only called on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }

        // EasyPermissions turns the result into onPermissionsGranted or onPermissionsDenied. On a
        // full grant it also reruns the method annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);


    }

}
