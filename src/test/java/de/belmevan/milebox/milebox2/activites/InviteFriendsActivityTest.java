/*
 * Checks that each invite channel gets the invite. WhatsApp first refuses with a toast while its
 * package is missing. Once a package of that name is installed in the shadow package manager, it
 * gets an intent aimed at that package. The SMS intent carries the text as sms_body, and the
 * Twitter intent as the text query parameter of the tweet page. The mail intent gets a subject and
 * a longer body of its own.
 */
package de.belmevan.milebox.milebox2.activites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.FacebookSdk;

import de.belmevan.milebox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Inviting friends through WhatsApp, SMS, Twitter and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {

    /**
     * The exact text the WhatsApp, SMS and Twitter channels must carry; the mail body differs and
     * is checked on its own.
     */
    private static final String INVITE = "I collect points for safe driving with MileBox. Join me!\nhttps://milebox.example/invite";

    @Test
    public void eachChannelGetsTheInvite() {
        FacebookSdk.setExecutor(command -> { }); // no network tasks of the SDK
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        invite.findViewById(R.id.invite_whatsapp_layout).performClick();
        assertEquals(invite.getString(R.string.no_whatsapp_message), ShadowToast.getTextOfLatestToast());
        // Nothing is started while the package is missing.
        assertEquals(null, shadowOf(invite).getNextStartedActivity());
        PackageInfo whatsappApp = new PackageInfo();
        whatsappApp.packageName = "com.whatsapp";
        // Registering a package with this name in the shadow package manager is all the screen's
        // check needs; no app runs.
        shadowOf(invite.getPackageManager()).installPackage(whatsappApp);
        invite.findViewById(R.id.invite_whatsapp_layout).performClick();
        Intent whatsapp = shadowOf(invite).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(INVITE, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        invite.findViewById(R.id.invite_contacts_layout).performClick();
        assertEquals(INVITE, shadowOf(invite).getNextStartedActivity().getStringExtra("sms_body"));

        invite.findViewById(R.id.invite_twitter_layout).performClick();
        Intent tweet = shadowOf(invite).getNextStartedActivity();
        // Host and path are joined so the check ignores the scheme.
        assertEquals("twitter.com/intent/tweet", tweet.getData().getHost() + tweet.getData().getPath());
        assertEquals(INVITE, tweet.getData().getQueryParameter("text"));

        invite.findViewById(R.id.invite_mailbox_layout).performClick();
        Intent mail = shadowOf(invite).getNextStartedActivity();
        assertEquals("MileBox", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello,\n\nI collect points for safe driving with MileBox and spend them on rewards. Join me: https://milebox.example/invite",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
