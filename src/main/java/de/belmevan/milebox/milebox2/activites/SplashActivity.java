/*
 * Launch screen that starts the tracking service, requires location to be enabled, then routes the
 * user onward after a fixed delay. The route depends on cached flags. Without "is_tutorial_showed"
 * the tutorial opens. Otherwise a logged-in user goes to the main screen, refreshing the profile
 * and push registration first when online, and everyone else goes to the start screen.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.GoogleAnalyticsTracker;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.gcm.RegistrationIntentService;
import de.belmevan.milebox.milebox2.listeners.IMBOkListener;
import de.belmevan.milebox.milebox2.managers.UserManager;
import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;
import de.belmevan.milebox.milebox2.service.DBTrackingService;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The tracking service is started before the location check, so it runs even when the app
        // then closes.
        startService(new Intent(SplashActivity.this, DBTrackingService.class));

        if (MGConnectionDetector.isLocationEnabled(this))
            init();
        else {
            // With location off the app does not continue: confirming the warning just closes the
            // splash screen.
            MBAlertDialogManager.showWarningDialog(SplashActivity.this, getString(R.string.location_message), new IMBOkListener() {
                @Override
                public void onOk() {
                    finish();
                }
            });
        }

    }

    private void init() {

        // Push registration is only attempted when the Play services check passes.
        if (MGUtils.checkPlayServices(SplashActivity.this)) {
            // Start the push registration service.
            startService(new Intent(SplashActivity.this, RegistrationIntentService.class));
        }


        MGUtils.getCurrentLocaleCode(this);

        Handler handler = new Handler();
        // startApplication runs on the thread that created this Handler after
        // DEFAULT_VALUE.SPLASH_TIME_OUT milliseconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startApplication();
            }
        }, DEFAULT_VALUE.SPLASH_TIME_OUT);

    }

    private void startApplication() {


        if (MGPrefsCacheManager.getInstance().getBooleanFromCashe("is_tutorial_showed", false)) {
            GoogleAnalyticsTracker.getInstance().lauchApp(false);
            checkIsLoggedIn();
        } else {
            // On first launch the analytics event is flagged as new and the splash screen is
            // replaced by the tutorial.
            GoogleAnalyticsTracker.getInstance().lauchApp(true);
            startNewActivity(new Intent(SplashActivity.this, TutorialActivity.class));
            finishActivity();
        }

    }

    private void checkIsLoggedIn() {

        if (MGPrefsCacheManager.getInstance().getBooleanFromCashe("is_user_logged_in", false)) {
            if (MGConnectionDetector.isConnectingToInternet(SplashActivity.this)) {
                // When online, the profile is fetched, then the registration is sent, and the main
                // screen opens only after both callbacks. When offline, the cached user is used as
                // it is.
                getUserProfile(new IMBOkListener() {
                    @Override
                    public void onOk() {
                        UserManager.getInstance().sendRegistrationToBackend(new IMBOkListener() {
                            @Override
                            public void onOk() {
                                openMainActivity();
                            }
                        });
                    }
                }, false);
            } else {
                openMainActivity();
            }
        } else {
            startNewActivityClearOnTop(new Intent(this, StartActivity.class));
            finish();
        }

    }


    private void openMainActivity() {

        // A logged-in flag without a stored active user still falls back to the start screen.
        if (getActiveUser() != null) {
            startNewActivityClearOnTop(new Intent(this, MainActivity.class));
            finish();
        } else {
            startNewActivityClearOnTop(new Intent(this, StartActivity.class));
            finish();
        }

    }

}
