/*
 * Thin wrappers over android.util.Log under one tag: log(String) and debug at DEBUG, logDetail at
 * VERBOSE, info at INFO, log(Throwable) at WARN, logException at ERROR with the message
 * "Exception".
 */
package mobi.valterex.sdk.common;

import android.util.Log;

/**
 * The SDK's log, under the tag "ValterexSDK".
 */
public class DebugLog {

    private static final String TAG = "ValterexSDK";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(Throwable e) {
        Log.w(TAG, e);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "Exception", e);
    }

    public static void logDetail(String message) {
        Log.v(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
