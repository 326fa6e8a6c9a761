/*
 * Runs the main driving screen. A start/stop button begins or ends a trip, a speedometer shows
 * live speed, and status icons show tracking, screen-lock and GPS state; after a trip, the points
 * earned are fetched and shown. The isStartTracking flag decides whether the button starts or
 * stops a trip, and it is flipped once on each start and once on each stop. TrackManager,
 * GPSTrackerManager and cached keys such as finish_tracking_time and is_manual_stop hold the trip
 * state shared outside this screen. Stopping a trip sends the recorded track, then polls the trip
 * statistics on a countdown until a non-zero distance arrives or the countdown ends. Permission
 * results go through EasyPermissions, which re-runs the annotated start methods once every
 * permission is granted.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fyber.Fyber;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.MBApplication;
import de.belmevan.milebox.milebox2.Utils.CountDownTimer;
import de.belmevan.milebox.milebox2.Utils.GoogleAnalyticsTracker;
import de.belmevan.milebox.milebox2.Utils.NotificationHelper;
import de.belmevan.milebox.milebox2.Utils.PermissionUtils;
import de.belmevan.milebox.milebox2.Utils.TrackSender;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBConfirmListener;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.listeners.IMBOkListener;
import de.belmevan.milebox.milebox2.listeners.IMBStatsListener;
import de.belmevan.milebox.milebox2.listeners.IMBTrackListener;
import de.belmevan.milebox.milebox2.managers.GPSTrackerManager;
import de.belmevan.milebox.milebox2.managers.TrackManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;
import de.belmevan.milebox.milebox2.models.Stats;
import de.belmevan.milebox.milebox2.service.DBTrackingService;
import de.belmevan.milebox.milebox2.views.Speedometer;

import io.nlopez.smartlocation.SmartLocation;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import mobi.valterex.sdk.Valterex;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private Speedometer mSpeedometer;
    /**
     * True while no trip runs, so the next start-button press starts one; showDrivingModeState and
     * stopTrackingView each invert it, and init can overwrite it from the launching intent.
     */
    private boolean isStartTracking = true;
    /**
     * Picks the "Manual" or "Automatic" label sent to analytics on stop and is also stored under
     * is_manual_stop; the stop broadcast receiver sets it to false.
     */
    private boolean isManualStop = true;
    /**
     * Picks the "Manual" or "Automatic" label sent to analytics when a trip starts; it is read
     * from the launching intent's manual_start extra, which defaults to true.
     */
    private boolean isManualStart = true;
    /**
     * The three receivers are registered in init and unregistered in onDestroy; the null checks
     * there cover the case where init never reached registration.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private BroadcastReceiver mGPSBroadcastReceiver;
    private BroadcastReceiver mSpeedBroadcastReceiver;
    /**
     * Non-null only while the GPS freshness check is scheduled; start and stop use the null state
     * so that at most one timer runs per activity.
     */
    private Timer mTimer;
    private ImageView mGpsImage;

    /**
     * Shared click handler for the footer buttons and the trip info icon; the rewards, leaderboard
     * and profile screens open only with a network connection and otherwise show the no-internet
     * dialog.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.footer_start:
                    // The start button is disabled here to block repeated taps; it is re-enabled
                    // by showDrivingModeState, showWellDoneState, the cooldown and location-off
                    // branches of startTrackingView, and onPermissionsDenied.
                    findViewById(R.id.footer_start).setEnabled(false);
                    isManualStart = true;
                    startOrStopTracking(true);
                    break;
                case R.id.footer_rewards:
                    if (MGConnectionDetector.isConnectingToInternet(MainActivity.this)) {
                        openRewardsActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(MainActivity.this, null);
                    }
                    break;
                case R.id.footer_leaders:
                    if (MGConnectionDetector.isConnectingToInternet(MainActivity.this)) {
                        openLeaderBoardActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(MainActivity.this, null);
                    }
                    break;
                case R.id.footer_profile:
                    if (MGConnectionDetector.isConnectingToInternet(MainActivity.this)) {
                        openMeActivity();
                    } else {
                        MBAlertDialogManager._showNoInternetDialog(MainActivity.this, null);
                    }
                    break;
                case R.id.main_info:
                    openTripDetails();
                    break;

            }
        }
    };
    /**
     * Countdown that polls trip statistics after a track is sent; it is cancelled once statistics
     * arrive and again in onDestroy.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Statistics of the last finished trip, filled by getTripDetails; a null value makes the trip
     * details screen show a warning instead of opening.
     */
    private Stats mStats;
    /**
     * Set by a successful statistics response so that later countdown ticks stop polling and
     * cancel the timer.
     */
    private boolean isTripDetailsDetected = false;
    /**
     * Reset when a trip starts and set by any speed broadcast that carries extras; stopTracking
     * sends the track only when it is true.
     */
    private boolean isMovementDetected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();

        reportAnalyticsAboutUser();

    }

    @Override
    public void onBackPressed() {
        // The back key never closes the screen directly; it asks for confirmation and, on yes,
        // shuts down tracking and every activity in the task.
        showConfirmDialogForExitFromApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The offer SDK is started on every resume with the app id and security token from
        // resources; the status icons are then refreshed, because tracking or lock state may have
        // changed while paused.
        Fyber.with(getString(R.string.fyber_app_id), this)
                .withSecurityToken(getString(R.string.fyber_app_security_token)).start();
        checkStatuses();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        findViewById(R.id.finish_track_layout).setVisibility(View.GONE);
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
        if (mGPSBroadcastReceiver != null)
            unregisterReceiver(mGPSBroadcastReceiver);

        if (mSpeedBroadcastReceiver != null)
            unregisterReceiver(mSpeedBroadcastReceiver);

        // Cancels the GPS freshness timer so its task no longer posts to this destroyed activity's
        // views.
        stopTimerCheckLastLocationChange();
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
    }

    /**
     * Wires the screen: marks the road footer item as selected, restores tracking state, sets
     * fonts, loads the balance, registers the three receivers and starts or stops the background
     * tracker according to the auto-start setting.
     */
    private void init() {
        GoogleAnalyticsTracker.getInstance().home();
        ((ImageView) findViewById(R.id.footer_road_image)).setImageResource(R.drawable.road_icon_select);
        findTextView(R.id.footer_road_text).setTextColor(getResources().getColor(R.color.mb_orange_text_color));

        mSpeedometer = (Speedometer) findViewById(R.id.main_speedometer);
        mGpsImage = findImageView(R.id.status_gps_image_view);
        // A launch with extras comes from code that decides the button state; the flag is set from
        // bundle_track_start and startOrStopTracking runs at once. With SHOW_START_BUTTON the flag
        // is true, so a trip starts; with any other value it is false, so the trip is stopped
        // without the zoom-out animation.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            isManualStart = b.getBoolean("manual_start", true);
            int isTrackDetected = b.getInt("bundle_track_start");
            if (isTrackDetected == TYPE_BUTTON.SHOW_START_BUTTON) {
                isStartTracking = true;
            } else {
                isStartTracking = false;
            }
            startOrStopTracking(false);
        } else {
            // Without extras, a trip already recorded as in progress is resumed visually: the
            // driving image, status row and GPS freshness timer are restored without starting a
            // new track.
            if (TrackManager.getInstance().isTrackingInProcess()) {
                View mainImage = findViewById(R.id.main_image);
                View mainImage2 = findViewById(R.id.main_image2);
                startZoomInAnimation(mainImage, mainImage2);
                isStartTracking = false;
                showTrackingLockUnlockGPSView();
                startTimerCheckLastLocationChange();
            } else {
                showSpaceViews();
            }

        }
        setListeners();

        setTextValues();

        getBalance();


        findTextView(R.id.main_speedometer_text).setText("0");
        findTextView(R.id.main_speedometer_text).setTextColor(getResources().getColor(R.color.speedometer_green));

        createBroadcastToStopTracking();

        initStatusesLayout();

        registrationGPSBroadcastReceiver();

        registrationSpeedBroadcastReceiver();


        // When auto-start is disabled, the background tracker is stopped on every creation of this
        // screen.
        if (Utils.isAutoStartEnabled()) {
            activateValteRexTracker();
        } else {
            Valterex.getInstance(this.getApplication()).stop();
        }
    }

    /**
     * Starts the background tracker at full precision when it is not yet running. It first
     * requires Google Play services, showing the resolution dialog when the error can be fixed by
     * the user, and then requires every dangerous permission the tracker lists. If those
     * permissions are requested, EasyPermissions calls this method again under RC_VALTEREX_PERM
     * once all are granted.
     */
    @AfterPermissionGranted(PermissionUtils.RC_VALTEREX_PERM)
    private void activateValteRexTracker() {
        Valterex valterex = Valterex.getInstance(this.getApplication());
        valterex.enableFullPrecision(true);
        if (!valterex.isTrackerRunning()) {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    // Request code 1000 is the one passed with the Play services error dialog; no
                    // handling for it appears in this activity.
                    apiAvailability.getErrorDialog(this, resultCode, 1000).show();
                }
            } else {

                // Check that we have all the necessary permissions
                if (!EasyPermissions.hasPermissions(this, Valterex.getAllRequiredDangerousPermissions())) {
                    EasyPermissions.requestPermissions(this, getString(R.string.rationale_valterex_permissions),
                            PermissionUtils.RC_VALTEREX_PERM, Valterex.getAllRequiredDangerousPermissions());
                } else {
                    // Start Valterex tracking
                    try {
                        // A start failure is printed and shown to the user as a long toast with
                        // the exception message; the screen keeps running.
                        valterex.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * The lock icon toggles whether the window keeps the screen on, and the GPS icon opens the
     * system location settings. Each creation starts with the screen unlocked and the keep-on flag
     * cleared, whatever was stored before.
     */
    private void initStatusesLayout() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.status_lock_unlock_layout:
                        if (isScreenLocked()) {
                            setScreenLocked(false);
                            keepScreenOff();
                            findImageView(R.id.status_lock_unlock_image_view).setImageResource(R.drawable.unlocked);
                        } else {
                            setScreenLocked(true);
                            keepScreenOn();
                            findImageView(R.id.status_lock_unlock_image_view).setImageResource(R.drawable.locked);
                        }
                        break;
                    case R.id.status_gps_layout:
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        break;
                }
            }
        };
        findViewById(R.id.status_lock_unlock_layout).setOnClickListener(onClickListener);
        findViewById(R.id.status_gps_layout).setOnClickListener(onClickListener);
        setScreenLocked(false);
        keepScreenOff();
        checkStatuses();
    }

    /**
     * Refreshes the tracking indicator (green while a trip is in progress, grey otherwise) and the
     * lock icon from the stored lock state. A running trip also expands the status row through
     * showSpaceViews.
     */
    private void checkStatuses() {
        //check tracking status
        if (TrackManager.getInstance().isTrackingInProcess()) {
            findImageView(R.id.status_tracking_image_view).setImageResource(R.drawable.indicator_green);
            showSpaceViews();
        } else {
            findImageView(R.id.status_tracking_image_view).setImageResource(R.drawable.indicator_grey);
        }

        //check lock/unlock screen status
        if (isScreenLocked()) {
            findImageView(R.id.status_lock_unlock_image_view).setImageResource(R.drawable.locked);
        } else {
            findImageView(R.id.status_lock_unlock_image_view).setImageResource(R.drawable.unlocked);
        }


    }


    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void keepScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Shows the status row and sets the points area to the 250 dimension height; hideSpaceViews is
     * the reverse, with the 200 dimension height.
     */
    private void showSpaceViews() {
        findViewById(R.id.tracking_lock_gps_status_view).setVisibility(View.VISIBLE);
        LinearLayout layout = findLinearLayout(R.id.main_point_layout);
        layout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.main_layout_height_250);
    }

    private void hideSpaceViews() {
        findViewById(R.id.tracking_lock_gps_status_view).setVisibility(View.GONE);
        LinearLayout layout = findLinearLayout(R.id.main_point_layout);
        layout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.main_layout_height_200);
    }

    private void showTrackingLockUnlockGPSView() {
        findLinearLayout(R.id.tracking_lock_gps_status_linear_layout).setVisibility(View.VISIBLE);
    }

    private void hideTrackingLockUnlockGPSView() {
        findLinearLayout(R.id.tracking_lock_gps_status_linear_layout).setVisibility(View.GONE);
    }

    private void setTextValues() {
        setFont(R.id.main_speedometer_text, "Montserrat-ExtraBold");
        setFont(R.id.main_speedometer_speed, "Montserrat-Light");
        setFont(R.id.main_speedometer_speed_text, "Montserrat-Light");
        setFont(R.id.total_label1, "Montserrat-Bold");
        setFont(R.id.total_label2, "Montserrat-ExtraBold");
        setFont(R.id.total_label3, "Montserrat-Bold");
        setFont(R.id.me_first_points_text, "Montserrat-ExtraBold");
    }

    private void setListeners() {
        findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_rewards).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_profile).setOnClickListener(mOnClickListener);
        findViewById(R.id.main_info).setOnClickListener(mOnClickListener);
    }


    /**
     * Shows the points balance. Online with a logged-in user, it requests profile/<uid>/balance;
     * the data.balance value is stored on the user, cached under balance and displayed. A failed
     * request, or being offline or logged out, shows the cached balance, or "-" when none was
     * cached.
     */
    private void getBalance() {
        if (MGConnectionDetector.isConnectingToInternet(this) && getActiveUser() != null) {
            HashMap<String, String> params = new HashMap<String, String>();


            MBNetworking.makeGetRequest(Utils.getRequestUrl(String.format("profile/%s/balance", getActiveUser().getUid())), params, true, new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    try {
                        // A response without data.balance throws JSONException, which is printed;
                        // the displayed text then stays unchanged.
                        int balance = response.getJSONObject("data").getInt("balance");
                        getActiveUser().setBalance(balance);
                        MGPrefsCacheManager.getInstance().putInCashe("balance", balance);
                        ((TextView) findViewById(R.id.me_first_points_text)).setText(String.valueOf(balance));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog(MainActivity.this);

                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    ((TextView) findViewById(R.id.me_first_points_text)).setText(MGPrefsCacheManager.getInstance().getStringFromCashe("balance", "-"));
                }
            });
        } else {
            ((TextView) findViewById(R.id.me_first_points_text)).setText(MGPrefsCacheManager.getInstance().getStringFromCashe("balance", "-"));
        }
    }

    /**
     * Starts a trip when isStartTracking is true; otherwise it stops the current one as a manual
     * stop and persists that flag. Either way the current notification is cleared and the status
     * icons refreshed. The argument only controls the zoom-out animation on stop.
     */
    private void startOrStopTracking(boolean isShowZoomOutAnimation) {
        if (isStartTracking) {
            MGUtils.sendEvent("pressed start button manually");
            startTrackingView();
            GPSTrackerManager.getInstance().startLocalStopTimer();
        } else {
            // Storing is_manual_stop as true makes startTrackingView enforce the cooldown after
            // this stop.
            isManualStop = true;
            MGPrefsCacheManager.getInstance().putInCashe("is_manual_stop", isManualStop);
            stopTracking(isShowZoomOutAnimation);
            GPSTrackerManager.getInstance().stopLocatStopTimer();
            MGUtils.sendEvent("pressesd stop button manually");
        }
        // Cancel current notification
        NotificationHelper.cancelNotification();

        checkStatuses();
    }

    /**
     * Ends the trip. The UI and services are reset first, and the track ID is cleared so that no
     * more points are attributed to it. Then, online with recorded movement, the track is sent and
     * trip statistics are polled on success. Online without movement, an error dialog restarts
     * this screen. Offline, or if sending fails, the progress spinner is replaced by the info
     * button after two seconds.
     */
    private void stopTracking(boolean isShowZoomOutAnimation) {
        MGUtils.sendEvent("stop tracking");
        stopTrackingView(isShowZoomOutAnimation);
        hideTrackingLockUnlockGPSView();
        reportAnalyticsStoptTrip();
        stopTimerCheckLastLocationChange();
        TrackManager.getInstance().setTrackID(null);
        if (MGConnectionDetector.isConnectingToInternet(this)) {
            if (isMovementDetected) {
                TrackSender.getInstance().sendTrack(new IMBTrackListener() {
                    @Override
                    public void onTrackComplete() {
                        callTripDetails();
                    }

                    @Override
                    public void onTrackFailed() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressAndShowInfoButton();
                            }
                        }, 2000);

                    }


                });
            } else {
                MBAlertDialogManager.showErrorDialog(MainActivity.this, getString(R.string.no_trip_details_available), new IMBOkListener() {

                    @Override
                    public void onOk() {
                        // The new instance is launched without extras, so its init takes the idle
                        // path because tracking was already marked as not in progress.
                        startNewActivity(new Intent(MainActivity.this, MainActivity.class));
                        finish();
                    }
                });
            }
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressAndShowInfoButton();
                }
            }, 2000);

        }
    }

    /**
     * Starts a trip after permission, location and cooldown checks. If permissions are missing,
     * they are requested under RC_VALTEREX_PERM2 and EasyPermissions calls this method again once
     * all are granted. Location services must be on, or a warning is shown and the button
     * re-enabled.
     */
    @AfterPermissionGranted(PermissionUtils.RC_VALTEREX_PERM2)
    private void startTrackingView() {
        if (!EasyPermissions.hasPermissions(this, Valterex.getAllRequiredDangerousPermissions())) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_valterex_permissions),
                    PermissionUtils.RC_VALTEREX_PERM2, Valterex.getAllRequiredDangerousPermissions());
        } else {
            if (SmartLocation.with(MBApplication.getAppContext()).location().state().locationServicesEnabled()) {
                // Cooldown applies only after a manual stop: when the stored is_manual_stop is
                // false, the last finish time is treated as 0, so the elapsed time is huge and a
                // new trip may start at once.
                long lastFinishTime = MGPrefsCacheManager.getInstance().getLongFromCache("finish_tracking_time", 0);
                if (!MGPrefsCacheManager.getInstance().getBooleanFromCashe("is_manual_stop", true)) {
                    lastFinishTime = 0;
                }
                if (System.currentTimeMillis() - lastFinishTime >= INTERVALS.INTERVAL_TIME_FOR_NEXT_TRACKING) {
                    // Resets the cached start-notification interval and count before the new trip
                    // begins.
                    MGPrefsCacheManager.getInstance().putInCashe("show_start_notification_interval", INTERVALS.SHOW_START_NOTIFICATION_INTERVAL);
                    MGPrefsCacheManager.getInstance().putInCashe("show_start_notification_count", -1);

                    showTrackingLockUnlockGPSView();
                    // A fresh random UUID becomes both the current and the last track ID;
                    // getTripDetails later queries statistics by the last one.
                    String trackID = UUID.randomUUID().toString();
                    TrackManager.getInstance().setLastTrackID(trackID);
                    TrackManager.getInstance().setTrackID(trackID);
                    isMovementDetected = false;
                    // Flips isStartTracking to false and plays the zoom-in animation, which also
                    // marks tracking as in progress and records the start time.
                    showDrivingModeState();
                    startGPSService();

                    //start timer to check unreceived Last location changes
                    startTimerCheckLastLocationChange();
                    reportAnalyticsStartTrip();
                } else {
                    // The cast applies to the millisecond difference and the division by 1000 is
                    // integer division. For example, 125000 ms remaining gives 125 s, which is
                    // over 60, so the message shows 2 (125 / 60) with the minute unit. 45000 ms
                    // shows 45 with the second unit, and exactly 60 s still shows 60 seconds.
                    int remainingSeconds = (int) (INTERVALS.INTERVAL_TIME_FOR_NEXT_TRACKING - (System.currentTimeMillis() - lastFinishTime)) / 1000;

                    MBAlertDialogManager.showErrorDialog(MainActivity.this,
                            String.format(getString(R.string.error_value_cool_down),
                                    remainingSeconds > 60 ? remainingSeconds / 60 : remainingSeconds,
                                    remainingSeconds > 60 ? getString(R.string.min) : getString(R.string.sec)
                            ));
                    findViewById(R.id.footer_start).setEnabled(true);
                }
            } else {
                findViewById(R.id.footer_start).setEnabled(true);
                MBAlertDialogManager.showWarningDialog(this, getString(R.string.location_message));
            }
        }
    }


    /**
     * Marks GPS as live and displays the speed scaled by 3.6, the m/s to km/h factor. The int cast
     * truncates: 12.9 gives 46.44, shown as 46.
     */
    private void setSpeedometerData(float pSpeed) {
        mGpsImage.setImageResource(R.drawable.indicator_green);
        String speed = String.valueOf((int) (pSpeed * 3.6));
        findTextView(R.id.main_speedometer_speed).setText(speed);
        mSpeedometer.onSpeedChanged((int) (pSpeed * 3.6));
        MGUtils.sendEvent(" speed changed==" + speed);
    }

    /**
     * Records the finish time used by the cooldown, flips isStartTracking back to true, stops GPS
     * tracking (telling the manager whether the stop was manual), stops the GPS service and marks
     * tracking as finished.
     */
    private void stopTrackingView(boolean isShowZoomOutAnimation) {
        hideSpaceViews();
        MGPrefsCacheManager.getInstance().putInCashe("finish_tracking_time", System.currentTimeMillis());
        isStartTracking = !isStartTracking;

        showWellDoneState(isShowZoomOutAnimation);
        GPSTrackerManager.getInstance().stopTracking(isManualStop);
        stopGPSService();
        TrackManager.getInstance().setTrackingInProcess(false);
        MGUtils.sendEvent("stop tracking view");
    }


    /**
     * The flip here is the start half of the isStartTracking toggle; stopTrackingView performs the
     * matching flip on stop.
     */
    private void showDrivingModeState() {
        isStartTracking = !isStartTracking;
        findViewById(R.id.footer_start).setEnabled(true);
        View mainImage = findViewById(R.id.main_image);
        View mainImage2 = findViewById(R.id.main_image2);
        startZoomInAnimation(mainImage, mainImage2);
    }

    /**
     * After a stop, the button is re-enabled, the zoom-out is played only when requested, and
     * guests are offered login or registration.
     */
    private void showWellDoneState(boolean isShowZoomOutAnimation) {
        findViewById(R.id.footer_start).setEnabled(true);
        if (isShowZoomOutAnimation) {
            View mainImage = findViewById(R.id.main_image);
            View mainImage2 = findViewById(R.id.main_image2);
            startZoomOutAnimation(mainImage2, mainImage);
        }
        suggestToLoginOrRegisterIfNeeded();
    }

    /**
     * For a user who is not logged in, confirming opens the start screen with guest_login set;
     * cancelling does nothing.
     */
    private void suggestToLoginOrRegisterIfNeeded() {
        if (!isUserLoggedIn()) {
            MBAlertDialogManager.showConfirmAlertDialog(MainActivity.this, getString(R.string.warning_title), getString(R.string.warning_not_logged_in_track_stop_message), new IMBConfirmListener() {

                @Override
                public void onPositive() {
                    Intent intent = new Intent(MainActivity.this, StartActivity.class);
                    intent.putExtra("guest_login", true);
                    startNewActivity(intent);
                }

                @Override
                public void onNegative() {
                }
            });
        }
    }

    /**
     * Besides animating, this marks tracking as in progress, stores start_tracking_time and shows
     * the stop button, so it also runs when an ongoing trip is restored in init. The first image
     * zooms in, then is replaced by the second image fading in over 2000 ms.
     */
    private void startZoomInAnimation(final View mainImage, final View mainImage2) {
        MGPrefsCacheManager.getInstance().putInCashe("start_tracking_time", System.currentTimeMillis());
        TrackManager.getInstance().setTrackingInProcess(true);
        showStopButton();
        final Animation zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        mainImage.setAnimation(zoomInAnimation);
        mainImage.startAnimation(zoomInAnimation);
        zoomInAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainImage.setVisibility(View.GONE);
                mainImage2.setVisibility(View.VISIBLE);
                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(2000);
                mainImage2.setAnimation(fadeIn);
                mainImage2.startAnimation(fadeIn);
            }
        });
        // The trip result and points panels are hidden while driving and reappear at the end of
        // the zoom-out.
        findViewById(R.id.finish_track_layout).setVisibility(View.GONE);
        findViewById(R.id.main_point_layout).setVisibility(View.GONE);
    }

    /**
     * The reverse of the zoom-in. It records finish_tracking_time, clears the in-progress flag and
     * shows the start button, swaps the images back, and fades in the result panel over 500 ms.
     */
    private void startZoomOutAnimation(final View mainImage2, final View mainImage) {
        MGPrefsCacheManager.getInstance().putInCashe("finish_tracking_time", System.currentTimeMillis());
        TrackManager.getInstance().setTrackingInProcess(false);
        showStartButton();
        mainImage2.setVisibility(View.GONE);
        mainImage.setVisibility(View.VISIBLE);
        final Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        mainImage.setAnimation(zoomOutAnimation);
        mainImage.startAnimation(zoomOutAnimation);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);
        findViewById(R.id.finish_track_layout).setAnimation(fadeIn);
        findViewById(R.id.finish_track_layout).startAnimation(fadeIn);

        fadeIn.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Only when the fade finishes are the result panels made visible, adjusted for screen
            // density and filled with the current statistics, which are still "-" if none have
            // arrived.
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.finish_track_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.main_point_layout).setVisibility(View.VISIBLE);
                setMarginFor26ScaleDensityDevice();
                showBoostPoints();
            }

            private void setMarginFor26ScaleDensityDevice() {
                // Applies only when scaledDensity lies between 2.6 and 2.7 inclusive. There, 65 dp
                // and 110 dp are converted with the display density; at density 2.625 that gives
                // 170 px left and 288 px top for both the progress layout and the info icon.
                if (MGUtils.getDensity(MainActivity.this).scaledDensity >= 2.6 && MGUtils.getDensity(MainActivity.this).scaledDensity <= 2.7) {
                    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.main_progress_layout);
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) relativeLayout.getLayoutParams();
                    mlp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
                    mlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
                    ImageView imageView = (ImageView) findViewById(R.id.main_info);
                    ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                    mlp2.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
                    mlp2.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
                }
            }
        });
    }

    /**
     * Fades out the result panel and, as the fade starts, opens the trip details screen if the
     * connection is still up. If the connection has dropped in the meantime, the info icon is
     * hidden and the track ID cleared instead.
     */
    private void openTripDetails() {
        if (MGConnectionDetector.isConnectingToInternet(this)) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setInterpolator(new DecelerateInterpolator());
            fadeOut.setDuration(500);
            findViewById(R.id.finish_track_layout).setAnimation(fadeOut);
            findViewById(R.id.finish_track_layout).startAnimation(fadeOut);

            fadeOut.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (MGConnectionDetector.isConnectingToInternet(MainActivity.this)) {
                        MainActivity.this.findViewById(R.id.main_info).setVisibility(View.VISIBLE);
                        openTripDetailsActivity();
                    } else {
                        MainActivity.this.findViewById(R.id.main_info).setVisibility(View.GONE);
                        TrackManager.getInstance().setTrackID(null);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        } else {
            MBAlertDialogManager._showNoInternetDialog(this, null);
        }
    }


    /**
     * Passes the last fetched statistics to the details screen; with no statistics, it only warns.
     */
    private void openTripDetailsActivity() {
        if (mStats != null) {
            Intent intent = new Intent(MainActivity.this, TripDetailsActivity.class);
            intent.putExtra("stats", mStats);
            startNewActivity(intent);
        } else {
            MBAlertDialogManager.showWarningDialog(MainActivity.this, getString(R.string.no_trip_details_available));
        }
    }

    /**
     * Polls trip statistics for the last track on each tick of the countdown until one response
     * has a positive distance. If the countdown finishes first, the track ID is cleared and a
     * warning is shown; on OK the tracking database service is started and the info button shown.
     */
    private void callTripDetails() {
        MGUtils.sendEvent("trying to call trip details");
        // Reset before polling so that a success from an earlier trip cannot stop this round's
        // polling.
        isTripDetailsDetected = false;
        mCountDownTimer = new CountDownTimer(INTERVALS.TRIP_DETAILS_CALCULATION_TIMER, INTERVALS.COUNT_DOWN_INTERVAL) {
            public void onTick(long millisUntilFinished) {

                if (!isTripDetailsDetected) {
                    getTripDetails(null);
                } else {
                    if (mCountDownTimer != null)
                        mCountDownTimer.cancel();
                }

            }

            public void onFinish() {
                MGUtils.sendEvent("Trip not calculated in 7 sec");
                TrackManager.getInstance().setTrackID(null);
                if (mCountDownTimer != null)
                    mCountDownTimer.cancel();
                MBAlertDialogManager.showWarningDialog(MainActivity.this, getString(R.string.we_are_not_able_to_synchronize_your_trip), new IMBOkListener() {
                    @Override
                    public void onOk() {
                        startService(new Intent(MainActivity.this, DBTrackingService.class));
                        hideProgressAndShowInfoButton();
                    }
                });

            }
        }.start();

    }

    /**
     * Requests the statistics of the last track ID; the URL template is built first and the ID
     * formatted into it afterwards. Both point fields show "-" while waiting. Only a parsed result
     * with a distance above 0 counts as success: polling and all pending requests are cancelled,
     * the points are shown, and a distance of 2 or less adds a short-trip warning.
     */
    private void getTripDetails(final IMBStatsListener listener) {
        findTextView(R.id.total_label2).setText("-");
        findTextView(R.id.me_first_points_text).setText("-");
        String url = String.format(Utils.getRequestUrl("track_stat/track/%s"), TrackManager.getInstance().getLastTrackID());
        MBNetworking.makeGetRequest(url, true, new IMBListener() {

            @Override
            public void onComplete(int statusCode, JSONObject response) {
                mStats = MGJsonParser.parseJsonObject(response, "data", "track_stat", Stats.class);
                if (mStats != null && mStats.getTrack_distance() > 0) {
                    MGUtils.sendEvent("Trip  calculated");
                    isTripDetailsDetected = true;
                    if (mCountDownTimer != null)
                        mCountDownTimer.cancel();
                    hideProgressAndShowInfoButton();
                    TrackManager.getInstance().setTrackID(null);
                    showBoostPoints();
                    MBNetworking.cancelAllRequest();
                    if (mStats.getTrack_distance() <= 2) {
                        MBAlertDialogManager.showWarningDialog(MainActivity.this, getString(R.string.track_point_less_2km_message));
                    }
                    if (listener != null)
                        listener.onComplete();
                } else {
                    MGUtils.sendEvent("Trip  calculated but stats is 0s");
                    if (listener != null)
                        listener.onFailed();

                }
                // Every completed response, success or not, starts the tracking database service.
                startService(new Intent(MainActivity.this, DBTrackingService.class));
            }

            @Override
            public void onFailure(int statusCode, JSONObject errorMessage) {
                // A failed request leaves the flag false so that the next countdown tick requests
                // again.
                isTripDetailsDetected = false;
                MGUtils.sendEvent("Trip not calculated in 7 sec");
                if (listener != null)
                    listener.onFailed();
            }
        });
    }


    private void hideProgressAndShowInfoButton() {
        findViewById(R.id.main_progress).setVisibility(View.GONE);
        findViewById(R.id.main_info).setVisibility(View.VISIBLE);
    }


    /**
     * On confirmation, the finish time is stored only if a track was active, so the cooldown
     * starts only for a real trip. Tracking state is then cleared, GPS is stopped, every activity
     * in the task is finished, and the cached is_guest flag is reset.
     */
    private void showConfirmDialogForExitFromApp() {

        MBAlertDialogManager.showConfirmAlertDialog(MainActivity.this, getString(R.string.warning_title), getString(R.string.exit_from_app_message), new IMBConfirmListener() {

            @Override
            public void onPositive() {
                if (TrackManager.getInstance().getTrackID() != null)
                    MGPrefsCacheManager.getInstance().putInCashe("finish_tracking_time", System.currentTimeMillis());
                TrackManager.getInstance().setTrackingInProcess(false);
                TrackManager.getInstance().setTrackID(null);
                GPSTrackerManager.getInstance().stopTracking(isManualStop);
                stopGPSService();
                ActivityCompat.finishAffinity(MainActivity.this);
                MGPrefsCacheManager.getInstance().putInCashe("is_guest", false);

            }

            @Override
            public void onNegative() {
            }
        });
    }

    public void reportAnalyticsAboutUser() {

        if (isUserLoggedIn() && getActiveUser() != null) {

            if (getActiveUser().getName() != null && getActiveUser().getSurname() != null && getActiveUser().getEmail() != null) {



            }
        }

    }

    /**
     * Handles the start_zoom_out broadcast sent by other components. It acts only while a trip
     * runs (isStartTracking false), marks the stop as automatic so no cooldown follows, and stops
     * with the zoom-out animation.
     */
    private void createBroadcastToStopTracking() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                MGUtils.sendEvent("stop tracking received broadcast==>" + action);
                if (action.equals("start_zoom_out") && !isStartTracking) {
                    isManualStop = false;
                    MGPrefsCacheManager.getInstance().putInCashe("is_manual_stop", isManualStop);
                    stopTracking(true);
                }
            }
        };
        registerReceiver(mBroadcastReceiver, new IntentFilter("start_zoom_out"));
    }

    /**
     * Shows the trip's points in the result panel. The seven score parts are summed: speed 5,
     * acceleration 3, braking 2, distance 10, road 0, weather 1 and day/night 0 give 21, shown
     * with the plus prefix. A zero total, zero insurance boost or missing statistics each show
     * "-".
     */
    private void showBoostPoints() {

        findViewById(R.id.total_label1).setVisibility(View.VISIBLE);
        findTextView(R.id.total_label1).setText(getResources().getString(R.string.trip));
        findTextView(R.id.total_label1).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        findTextView(R.id.total_label2).setTextColor(getResources().getColor(R.color.mb_orange_text_color));
        findTextView(R.id.total_label2).setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        if (mStats != null) {
            int totalPoints = mStats.getSpeed() +
                    mStats.getAcceleration() +
                    mStats.getBreaking() +
                    mStats.getDistance() +
                    mStats.getRoad() +
                    mStats.getWeather() +
                    mStats.getDay_night();
            if (totalPoints != 0) {
                findTextView(R.id.total_label2).setText(getString(R.string.plus) + totalPoints);
            } else {
                findTextView(R.id.total_label2).setText("-");
            }
            if (mStats.getInsurance_boost() != 0) {
                findTextView(R.id.me_first_points_text).setText(getString(R.string.plus) + (int) mStats.getInsurance_boost());
            } else {
                findTextView(R.id.me_first_points_text).setText("-");
            }


        } else {
            findTextView(R.id.total_label2).setText("-");
            findTextView(R.id.me_first_points_text).setText("-");
        }

        findViewById(R.id.total_label3).setVisibility(View.VISIBLE);
        findTextView(R.id.total_label3).setText(getString(R.string.insurance_boost));
        findTextView(R.id.total_label3).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        findTextView(R.id.me_first_points_text).setTextColor(getResources().getColor(R.color.footer_gray));
        findTextView(R.id.me_first_points_text).setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
    }

    private void registrationGPSBroadcastReceiver() {
        mGPSBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                checkStatuses();

            }
        };
        // Any change of location providers refreshes the status icons.
        registerReceiver(mGPSBroadcastReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    /**
     * Receives speed_filter broadcasts. Each one carrying extras updates the speedometer and marks
     * the trip as having movement, which allows the track to be sent on stop; a missing speed key
     * reads as 0.
     */
    private void registrationSpeedBroadcastReceiver() {
        mSpeedBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    setSpeedometerData(b.getFloat("speed"));
                    isMovementDetected = true;
                }
            }
        };
        registerReceiver(mSpeedBroadcastReceiver, new IntentFilter("speed_filter"));
    }

    /**
     * The analytics label for a start follows isManualStart, and the label for a stop follows
     * isManualStop.
     */
    private void reportAnalyticsStartTrip() {
        GoogleAnalyticsTracker.getInstance().startTrip(isManualStart ? "Manual" : "Automatic");
    }

    private void reportAnalyticsStoptTrip() {
        GoogleAnalyticsTracker.getInstance().stopTrip(isManualStop ? "Manual" : "Automatic");
    }

    /**
     * Every 5000 ms, starting at once, it compares now with the cached
     * time_of_last_location_change. A gap above 5 s, such as 7000 ms, turns the GPS icon grey and
     * broadcasts gps_tracking false; otherwise the icon turns green and true is sent. An absent
     * key reads as 0, which counts as stale.
     */
    public void startTimerCheckLastLocationChange() {

        // The Handler binds to the calling thread, which here is the UI thread; the Timer's
        // background task posts through it so the icon changes run on the UI thread.
        final Handler handler = new Handler();

        if (mTimer == null) {
            mTimer = new Timer();
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            long lastLocationChangeTime = MGPrefsCacheManager.getInstance().getLongFromCache("time_of_last_location_change", 0);
                            if (System.currentTimeMillis() - lastLocationChangeTime > 5000) {
                                sendBroadcastGPSStatus(false);
                                mGpsImage.setImageResource(R.drawable.indicator_grey);

                            } else {
                                sendBroadcastGPSStatus(true);
                                mGpsImage.setImageResource(R.drawable.indicator_green);
                                MGUtils.sendEvent(" Start receiving location updates (green light is blinking)");
                            }
                        }
                    });
                }
            };
            mTimer.schedule(doAsynchronousTask, 0, 5000); //execute every 5 sec
        }
    }

    /**
     * Broadcasts the GPS freshness state under the gps_tracking action and extra for other
     * components.
     */
    private void sendBroadcastGPSStatus(boolean status) {
        Intent intent = new Intent();
        intent.setAction("gps_tracking");
        intent.putExtra("gps_tracking", status);
        sendBroadcast(intent);
    }

    /**
     * Cancelling and nulling the timer lets a later start schedule a new one; a cancelled Timer
     * cannot be reused.
     */
    public void stopTimerCheckLastLocationChange() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * A refused permission leaves no trip started, so the start button disabled on tap is enabled
     * again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        findViewById(R.id.footer_start).setEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Pass the result to the framework only on API 23 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The framework receives the result only on API 23 and above. EasyPermissions then
            // gets the result in every case, calls the denied callback or re-runs the method
            // annotated with the matching request code.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
