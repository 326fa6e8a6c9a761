/*
 * Checks that the Facebook login screen starts Facebook's own activity for a result as soon as it
 * is set up. When that activity reports a cancel with no data, the screen must finish with
 * RESULT_CANCELED and no result intent, so callers get no token.
 */
package de.belmevan.milebox.milebox2.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Facebook login as the login and register screens start it: a cancelled login returns no token.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginActivityTest {

    @Test
    public void aCancelledLoginReturnsWithoutAToken() {
        // no network tasks of the SDK
        FacebookSdk.setExecutor(command -> { });
        FacebookLoginActivity activity = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
        // The login is started for a result during setup, so it is already queued when setup()
        // returns.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());

        // The cancel comes with a null data intent, the barest answer the screen must handle.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A null result intent means the caller receives no token at all.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
