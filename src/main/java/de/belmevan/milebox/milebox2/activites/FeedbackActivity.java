/*
 * Lets the active user type a feedback message and send it to the server, with the shared footer
 * tab bar and header for navigation. init highlights the profile tab, caches the message field,
 * applies fonts, wires one shared click listener and lets the base class show the start/stop
 * tracking button. Pressing send checks connectivity, shows a progress dialog and PUTs the trimmed
 * text to the user's feedback endpoint. The response callback hides the dialog and shows either a
 * success dialog that closes the screen or the server's error.
 */
package de.belmevan.milebox.milebox2.activites;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.listeners.IMBOkListener;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	/**
	 * Assigned in init and read by sendFeedBack. It is null until init has run.
	 */
	private EditText mMessageBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
	}

	private void init() {
		((ImageView) findViewById(R.id.footer_profile_image)).setImageResource(R.drawable.me_icon_select);
		findTextView(R.id.footer_me_text).setTextColor(getResources().getColor(R.color.mb_orange_text_color));

		mMessageBox = (EditText) findViewById(R.id.feedback_edittext);

		setTextValues();

		setListeners();

		showStartOrStopButtonIfTrackingInProcess();
	}

	private void setTextValues() {
		// The title is upper-cased with the device's default locale.
		setTextAndFont(R.id.header_text, getString(R.string.feedback).toUpperCase(), "Montserrat-Bold");
		setFont(R.id.feedback_edittext, "Montserrat-Light");
		setFont(R.id.feedback_send);
	}

	private void setListeners() {
		findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
		findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
		findViewById(R.id.footer_rewards).setOnClickListener(mOnClickListener);
		findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);
		findViewById(R.id.feedback_send).setOnClickListener(mOnClickListener);
		findViewById(R.id.header_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.header_text).setOnClickListener(mOnClickListener);
	}

	private void sendFeedBack() {
		// When offline, no request is made and no progress dialog appears; only the no-internet
		// dialog is shown.
		if (MGConnectionDetector.isConnectingToInternet(this)) {

			showProgressDialog(this);

			Map<String, String> data = new HashMap<String, String>();
			// trim drops leading and trailing whitespace, so input of only spaces is sent as an
			// empty string.
			data.put("feedback", mMessageBox.getText().toString().trim());

			// The %s in the relative path is filled with the active user's uid. For example, uid
			// 42 gives the path part profile/42/feedback.
			String resUrl = String.format(Utils.getRequestUrl("profile/%s/feedback"), this.getActiveUser().getUid());

			MBNetworking.makePutRequest(resUrl, data, new IMBListener() {
				@Override
				public void onComplete(int statusCode, JSONObject response) {
					// Both callbacks hide the progress dialog first, so it never stays under the
					// result dialog.
					hideProgressDialog(FeedbackActivity.this);
					MBAlertDialogManager.showSuccessDialog(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.feedback_sent_message), new IMBOkListener() {
						@Override
						public void onOk() {
							// The screen closes only after the user confirms the success dialog.
							finishActivity();
						}
					});
				}

				@Override
				public void onFailure(int statusCode, JSONObject errorMessage) {
					hideProgressDialog(FeedbackActivity.this);
					// On failure the screen stays open with the typed text still in the field, so
					// sending can be tried again.
					showErrorMessage(errorMessage);
				}
			});
		} else {
			MBAlertDialogManager._showNoInternetDialog(FeedbackActivity.this, null);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			/** tab bar */
			case R.id.footer_road:
				// Every footer tab checks connectivity first and shows the no-internet dialog
				// instead of navigating when offline.
				if (MGConnectionDetector.isConnectingToInternet(FeedbackActivity.this)) {
					openRoadActivity();
				} else {
					MBAlertDialogManager._showNoInternetDialog(FeedbackActivity.this, null);
				}
				break;
			case R.id.footer_start:
				if (MGConnectionDetector.isConnectingToInternet(FeedbackActivity.this)) {
					startTrackView();
				} else {
					MBAlertDialogManager._showNoInternetDialog(FeedbackActivity.this, null);
				}
				break;
			case R.id.footer_rewards:
				if (MGConnectionDetector.isConnectingToInternet(FeedbackActivity.this)) {
					openRewardsActivity();
				} else {
					MBAlertDialogManager._showNoInternetDialog(FeedbackActivity.this, null);
				}
				break;
			case R.id.footer_leaders:
				if (MGConnectionDetector.isConnectingToInternet(FeedbackActivity.this)) {
					openLeaderBoardActivity();
				} else {
					MBAlertDialogManager._showNoInternetDialog(FeedbackActivity.this, null);
				}
				break;

			/** others */
			case R.id.feedback_send:
				sendFeedBack();
				break;

			/** header */
			case R.id.header_back:
			// Falls through, so tapping the header title closes the screen just like the back
			// button.
			case R.id.header_text:
				finishActivity();
				break;
			}
		}
	};
}
