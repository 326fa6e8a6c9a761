/*
 * Starts DBTrackingService whenever this receiver gets any broadcast, after logging. The new
 * intent names the service class directly, so the incoming action and extras are not passed on.
 */
package de.belmevan.milebox.milebox2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.belmevan.milebox.milebox2.service.DBTrackingService;

public class RestartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("MB","onReceive");
        context.startService(new Intent(context.getApplicationContext(),DBTrackingService.class));
    }
}
