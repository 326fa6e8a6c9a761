/*
 * Static helpers for an Activity-based Android app: e-mail format checks, package version and
 * install lookups, Google Play Services availability and display metrics. getUserAgent and
 * getCurrentLocaleCode work together with MGPrefsCacheManager. Given an Activity, they compute
 * their value and store it under a fixed key ("user_agent" or "header_lang"). Given null, they
 * only read that key back with an empty-string default. At least one call with a live Activity
 * must therefore come before null calls can return a computed value.
 */
package de.belmevan.milebox.milebox2.mgframework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

import java.util.Locale;

public class MGUtils {

    /**
     * A null target is rejected up front. Anything else must match the platform's e-mail pattern
     * as a whole, not just contain an address.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The versionName comes from this app's own package info. The result is an empty string when
     * activity is null or the package lookup fails, and the stack trace is printed in the second
     * case.
     */
    public static String getAppVersionName(Activity activity) {
        if (activity != null) {
            try {
                return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Works like getAppVersionName but reads versionCode. -1 marks a null activity or a failed
     * lookup.
     */
    public static int getAppVersionCode(Activity activity) {
        if (activity != null) {
            try {
                return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Drops the final two characters, for example "a, b, " becomes "a, b". The builder must hold
     * at least two characters, or substring throws StringIndexOutOfBoundsException.
     */
    public static String cutLastString(StringBuilder pStringBuilder) {
        String str = pStringBuilder.toString();
        return str.substring(0, str.length() - 2);
    }

    /**
     * The lookup throws NameNotFoundException for a package the PackageManager does not know, and
     * that case becomes false. Other exceptions are not caught.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Appends the app version to the WebView default user agent. For example, agent X with
     * versionName "2.1" and code 21 yields "X AppVersion/2.1(21)". If both version lookups fail,
     * the suffix becomes "AppVersion/(-1)".
     */
    public static String getUserAgent(Activity activity) {
        if (activity == null)
            return MGPrefsCacheManager.getInstance().getStringFromCashe("user_agent", "");

        String ua = new WebView(activity).getSettings().getUserAgentString();
        String versionName = MGUtils.getAppVersionName(activity);
        int versionCode = MGUtils.getAppVersionCode(activity);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ua).append(" ")
                .append("AppVersion/").append(versionName).append("(").append(versionCode).append(")");
        // Stored so that later calls with a null activity can return the same string.
        MGPrefsCacheManager.getInstance().putInCashe("user_agent", stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Returns Locale.toString() of the current configuration, in language_COUNTRY form such as
     * "de_DE", and caches it for null-activity calls.
     */
    public static String getCurrentLocaleCode(Activity activity) {
        if (activity == null)
            return MGPrefsCacheManager.getInstance().getStringFromCashe("header_lang", "");
        Locale current = activity.getResources().getConfiguration().locale;
        MGPrefsCacheManager.getInstance().putInCashe("header_lang", current.toString());
        return current.toString();
    }

    /**
     * activity must be non-null. The result is true only when Play Services reports SUCCESS; every
     * other code yields false.
     */
    public static boolean checkPlayServices(Activity activity) {
        boolean isCompability = false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A resolvable error shows the library's error dialog, using the request code passed
            // here. An unresolvable one finishes the calling activity.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, 9899).show();
            } else {
                activity.finish();
            }
            isCompability = false;
        } else {
            isCompability = true;
        }
        return isCompability;
    }

    public static void sendEvent(String event) {
    }

    /**
     * Fills a new DisplayMetrics from the default display of the activity's WindowManager.
     * activity must be non-null.
     */
    public static DisplayMetrics getDensity(Activity activity) {
        final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }

}
