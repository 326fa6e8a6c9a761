/*
 * Offers several ways to share the app's invite link: WhatsApp, SMS to contacts, a Facebook share
 * dialog, Twitter and email, plus the footer tab bar and a back button. init first initialises the
 * Facebook SDK and creates the CallbackManager, then highlights the profile tab, sets texts and
 * fonts, and registers the shared click listener. The Facebook share result returns through
 * onActivityResult, which forwards it to the CallbackManager so the callback registered in
 * shareWithFacebook runs. The other channels pass the invite URL or email text to ShareManager.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.managers.ShareManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.utils.MGUtils;

public class InviteFriendsActivity extends BaseActivity {

	/**
	 * Created in init and used by onActivityResult and shareWithFacebook. It stays null until init
	 * runs.
	 */
	CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the Facebook SDK route it to the ShareDialog callback.
		// Without this call, onSuccess, onCancel and onError would never run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	

	private void init() {

		// The SDK is initialised with the application context before the CallbackManager and any
		// ShareDialog are created.
		FacebookSdk.sdkInitialize(this.getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		
		((ImageView) findViewById(R.id.footer_profile_image)).setImageResource(R.drawable.me_icon_select);
		// Uses the same selected profile icon and orange label as the other profile-tab screens.
		findTextView(R.id.footer_me_text).setTextColor(getResources().getColor(R.color.mb_orange_text_color));

		setTextValues();

		setListeners();
	}

	private void setTextValues() {
		// Only the header title is upper-cased; the channel names and descriptions keep their
		// resource casing.
		setTextAndFont(R.id.header_text, getString(R.string.invite_friends).toUpperCase(), "Montserrat-Bold");
		setTextAndFont(R.id.invite_whatsapp_name, getString(R.string.whatsapp), "Montserrat-SemiBold");
		setTextAndFont(R.id.invite_whatsapp_desc, getString(R.string.whatsapp_invite), "Montserrat-Regular");
		setTextAndFont(R.id.invite_contacts_name, getString(R.string.contacts), "Montserrat-SemiBold");
		setTextAndFont(R.id.invite_contacts_desc, getString(R.string.contacts_invite), "Montserrat-Regular");
		setTextAndFont(R.id.invite_facebook_name, getString(R.string.facebook), "Montserrat-SemiBold");
		setTextAndFont(R.id.invite_facebook_desc, getString(R.string.facebook_invite), "Montserrat-Regular");
		setTextAndFont(R.id.invite_twitter_name, getString(R.string.twitter), "Montserrat-SemiBold");
		setTextAndFont(R.id.invite_twitter_desc, getString(R.string.twitter_invite), "Montserrat-Regular");
		setTextAndFont(R.id.invite_mailbox_name, getString(R.string.email), "Montserrat-SemiBold");
		setTextAndFont(R.id.invite_mailbox_desc, getString(R.string.mailbox_invite), "Montserrat-Regular");
	}

	private void setListeners() {
		findViewById(R.id.invite_whatsapp_layout).setOnClickListener(mOnClickListener);
		findViewById(R.id.invite_contacts_layout).setOnClickListener(mOnClickListener);
		findViewById(R.id.invite_facebook_layout).setOnClickListener(mOnClickListener);
		findViewById(R.id.invite_twitter_layout).setOnClickListener(mOnClickListener);
		findViewById(R.id.invite_mailbox_layout).setOnClickListener(mOnClickListener);
		findViewById(R.id.header_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
		findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
		findViewById(R.id.footer_rewards).setOnClickListener(mOnClickListener);
		findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = (new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			/** share app */
			case R.id.invite_whatsapp_layout:
				// Shares only when the WhatsApp package is installed; otherwise a long toast tells
				// the user.
				if (MGUtils.isAppInstalled(InviteFriendsActivity.this, "com.whatsapp")) {
					ShareManager.shareWithWhatsAPP(InviteFriendsActivity.this, getString(R.string.invite_share_url));
				} else {
					Toast.makeText(InviteFriendsActivity.this, getString(R.string.no_whatsapp_message), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.invite_contacts_layout:
				// The contacts row shares the invite URL by SMS.
				ShareManager.shareWithSMS(InviteFriendsActivity.this, getString(R.string.invite_share_url));
				break;
			case R.id.invite_facebook_layout:
				shareWithFacebook();
				break;
			case R.id.invite_twitter_layout:
				ShareManager.shareWithTwitter(InviteFriendsActivity.this, getString(R.string.invite_share_url));
				break;
			case R.id.invite_mailbox_layout:
				// Html.fromHtml followed by toString turns the HTML-formatted string resource into
				// plain text for the email body.
				ShareManager.shareWithEmail(InviteFriendsActivity.this, Html.fromHtml(getString(R.string.invite_share_email_text)).toString());
				break;

			/** tab bar */
			case R.id.footer_start:
				// Each footer tab checks connectivity first and shows the no-internet dialog when
				// offline.
				if (MGConnectionDetector.isConnectingToInternet(InviteFriendsActivity.this)) {
					startTrackView();
				} else {
					MBAlertDialogManager._showNoInternetDialog(InviteFriendsActivity.this, null);
				}
				break;
			case R.id.footer_road:
				if (MGConnectionDetector.isConnectingToInternet(InviteFriendsActivity.this)) {
					openRoadActivity();
				} else {
					MBAlertDialogManager._showNoInternetDialog(InviteFriendsActivity.this, null);
				}
				break;
			case R.id.footer_rewards:
				if (MGConnectionDetector.isConnectingToInternet(InviteFriendsActivity.this)) {
					openRewardsActivity();
				} else {
					MBAlertDialogManager._showNoInternetDialog(InviteFriendsActivity.this, null);
				}
				break;
			case R.id.footer_leaders:
				if (MGConnectionDetector.isConnectingToInternet(InviteFriendsActivity.this)) {
					openLeaderBoardActivity();
				} else {
					MBAlertDialogManager._showNoInternetDialog(InviteFriendsActivity.this, null);
				}
				break;

			/** header button */
			case R.id.header_back:
				finishActivity();
				break;
			}
		}
	});
	
	/**
	 * Builds link content from four string resources (link, image, title and description) and
	 * shows Facebook's share dialog for it. Each call creates a new dialog and registers a new
	 * callback on the shared CallbackManager.
	 */
	public void shareWithFacebook(){
		
		ShareLinkContent shareContent = new ShareLinkContent.Builder()
		.setContentUrl(Uri.parse(getString(R.string.invite_share_url)))
		.setImageUrl(Uri.parse(getString(R.string.invite_friend_fb_image_url)))
		.setContentTitle(getString(R.string.invite_friend_fb_title))
		.setContentDescription(getString(R.string.invite_friend_fb_message))
		.build();


		ShareDialog shareDialog = new ShareDialog(InviteFriendsActivity.this);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				// A short toast confirms a completed share.
				Toast.makeText(InviteFriendsActivity.this, R.string.message_shared_post, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
				// Errors are only printed as a stack trace; the user sees no message.
				error.printStackTrace();
			}
		});

		// The dialog is shown only when canShow reports that link content can be presented;
		// otherwise the tap has no visible effect.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			shareDialog.show(shareContent);
		}
	}
}
