/*
 * Both methods go through LocalBroadcastManager, so only receivers registered with it in this
 * process get the intents; sendAction wraps a bare action in a new Intent.
 */
package mobi.valterex.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends the SDK's broadcasts inside the app process only.
 */
public class BroadcastHelper {

    public static void sendBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendAction(Context context, String action) {
        sendBroadcast(context, new Intent(action));
    }
}
