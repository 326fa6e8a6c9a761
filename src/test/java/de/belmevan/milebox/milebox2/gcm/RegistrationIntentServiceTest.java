package de.belmevan.milebox.milebox2.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import de.belmevan.milebox.milebox2.mgframework.cache.MGPrefsCacheManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push registration at start-up when no token can be had (offline): the token kept earlier stays
 * for the profile update, the not-sent flag is set and completion is still announced.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Test
    public void keepsTheEarlierTokenWhenNoneCanBeHad() {
        MGPrefsCacheManager.getInstance().putInCashe("gsm_token", "earlier");
        MGPrefsCacheManager.getInstance().putInCashe(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true);
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));

        Robolectric.buildIntentService(RegistrationIntentService.class).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("earlier", MGPrefsCacheManager.getInstance().getStringFromCashe("gsm_token", ""));
        assertFalse(MGPrefsCacheManager.getInstance().getBooleanFromCashe(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true));
        assertEquals(1, received.size());
    }
}
