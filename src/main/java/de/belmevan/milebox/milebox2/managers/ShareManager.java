/*
 * Static helpers that hand a share message to other apps: a Twitter tweet composer, WhatsApp, the
 * SMS app or an email client. The Twitter, WhatsApp and SMS invite methods join the
 * invite_share_text resource and the given URL with a newline. The SMS boost and email methods
 * send the caller's text unchanged.
 */
package de.belmevan.milebox.milebox2.managers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.MBApplication;
import de.belmevan.milebox.milebox2.activites.BaseActivity;

public class ShareManager {
// Social share
    public static void shareWithTwitter(BaseActivity pActivity, String pURL) {
        String text = MBApplication.getAppContext().getString(R.string.invite_share_text);

       TweetComposer.Builder builder = new TweetComposer.Builder(pActivity)
                .text(text + "\n" + pURL);
        builder.show();

    }

    public static void shareWithWhatsAPP(BaseActivity pActivity, String pURL) {
        String text = MBApplication.getAppContext().getString(R.string.invite_share_text);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text+"\n" + pURL);
        sendIntent.setType("text/plain");
        // Restricts the send intent to the WhatsApp package, so no chooser appears and only that
        // app can receive it.
        sendIntent.setPackage("com.whatsapp");
        pActivity.startActivity(sendIntent);
    }

    public static void shareWithSMS(BaseActivity pActivity, String pURL) {
        String text = MBApplication.getAppContext().getString(R.string.invite_share_text);


        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("text/plain");
        // The sms: URI selects a messaging app, and the sms_body extra pre-fills its message.
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", text+"\n" + pURL);
        pActivity.startActivity(sendIntent);
    }


    public static void shareWithSMSBoost(BaseActivity pActivity, String text) {

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("text/plain");
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", text);
        pActivity.startActivity(sendIntent);
    }

    public static void shareWithEmail(BaseActivity pActivity, String text) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits matching apps to email clients, and the subject is set to
        // the app name.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, pActivity.getString(R.string.app_name));
        i.putExtra(Intent.EXTRA_TEXT   , text);
        try {
            pActivity.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(pActivity, pActivity.getString(R.string.no_email_installed_message), Toast.LENGTH_SHORT).show();
        }
    }

}
