/*
 * Presents the insurance program information page. It has three entry buttons (fast quote, call
 * insurance, savings plan), the shared footer tab bar and a back button. init marks the profile
 * tab as selected, registers one shared click listener, sets fonts and underlines three headings.
 * It then asks the base class to show the start/stop tracking control. The listener dispatches on
 * view id: the three main buttons open their screens on top of this one. The road, rewards and
 * leaders tabs check connectivity, open their screen and finish this one.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;

public class InsuranceProgramActivity extends BaseActivity {

	// /////////////////////////////////////////////////////////////////////////
	// LifeCycle:
	// /////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_program);
		// Runs after setContentView, since all of init's view lookups depend on the inflated
		// layout.
		init();
	}

	// /////////////////////////////////////////////////////////////////////////
	// Set up:
	// /////////////////////////////////////////////////////////////////////////

	private void init() {
		((ImageView) findViewById(R.id.footer_profile_image)).setImageResource(R.drawable.me_icon_select);
		// Colours the profile label with the orange text colour and swaps in the selected profile
		// icon, showing this page under the profile tab.
		findTextView(R.id.footer_me_text).setTextColor(getResources().getColor(R.color.mb_orange_text_color));

		setListeners();

		setTextAndValues();

		showStartOrStopButtonIfTrackingInProcess();
	}

	private void setListeners() {
		findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
		findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
		findViewById(R.id.footer_rewards).setOnClickListener(mOnClickListener);
		findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);
		findViewById(R.id.footer_profile).setOnClickListener(mOnClickListener);
		findViewById(R.id.header_back).setOnClickListener(mOnClickListener);
		// All buttons share mOnClickListener, which tells them apart by view id.
		findViewById(R.id.insurance_program_get_fast_quote_button).setOnClickListener(mOnClickListener);
		findViewById(R.id.insurance_program_call_insurance_button).setOnClickListener(mOnClickListener);
		findViewById(R.id.insurance_program_savings_plan_button).setOnClickListener(mOnClickListener);
	}

	private void setTextAndValues() {
		// Unlike the other screens here, this header text is set without upper-casing.
		setTextAndFont(R.id.header_text, getString(R.string.insurance_program), "Montserrat-Bold");
		setFont(R.id.insurance_program_title_text_view, "Montserrat-ExtraBold");
		setFont(R.id.insurance_program_description_text_view, "Montserrat-Regular");
		setFont(R.id.insurance_program_notice_looking_text_view, "Montserrat-Bold");
		setFont(R.id.insurance_program_subscribe_text_view, "Montserrat-ExtraBold");
		setFont(R.id.insurance_program_insurance_number_edit_text, "Montserrat-Regular");
		setFont(R.id.insurance_program_you_do_not_have_insurance_text_view, "Montserrat-ExtraBold");
		setFont(R.id.insurance_program_no_problem_text_view, "Montserrat-Regular");
		setFont(R.id.insurance_program_get_fast_quote_text_view, "Montserrat-Bold");
		setFont(R.id.insurance_program_get_fast_quote_button, "Montserrat-Regular");
		setFont(R.id.insurance_program_call_insurance_text_view, "Montserrat-Bold");
		setFont(R.id.insurance_program_call_insurance_button, "Montserrat-Regular");
		setFont(R.id.insurance_program_savings_plan_text_view, "Montserrat-Bold");
		setFont(R.id.insurance_program_savings_plan_button, "Montserrat-Regular");
		setFont(R.id.insurance_program_what_is_savings_plan_text_view, "Montserrat-ExtraBold");
		setFont(R.id.insurance_program_what_is_savings_plan_description_text_view, "Montserrat-Regular");

		// OR-ing UNDERLINE_TEXT_FLAG into the current flags keeps any paint flags already set and
		// only adds underlining. Passing the flag alone would clear them. The view is looked up
		// twice, once to read the flags and once to write them.
		findTextView(R.id.insurance_program_subscribe_text_view).setPaintFlags(findTextView(R.id.insurance_program_subscribe_text_view).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		findTextView(R.id.insurance_program_you_do_not_have_insurance_text_view).setPaintFlags(
				findTextView(R.id.insurance_program_you_do_not_have_insurance_text_view).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		findTextView(R.id.insurance_program_what_is_savings_plan_text_view).setPaintFlags(
				findTextView(R.id.insurance_program_what_is_savings_plan_text_view).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	// /////////////////////////////////////////////////////////////////////////
	// ClickListener:
	// /////////////////////////////////////////////////////////////////////////

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			/** main */
			case R.id.insurance_program_get_fast_quote_button:
				// The three main screens open without finish(), so pressing back on them returns
				// to this page.
				startNewActivity(new Intent(InsuranceProgramActivity.this, FastQuoteActivity.class));
				break;
			case R.id.insurance_program_call_insurance_button:
				startNewActivity(new Intent(InsuranceProgramActivity.this, CallInsuranceActivity.class));
				break;
			case R.id.insurance_program_savings_plan_button:
				startNewActivity(new Intent(InsuranceProgramActivity.this, SavingsPlanActivity.class));
				break;

			/** tab bar */
			case R.id.footer_start:
				if (MGConnectionDetector.isConnectingToInternet(InsuranceProgramActivity.this)) {
					// Starting tracking keeps this activity alive, unlike the road, rewards and
					// leaders tabs below.
					startTrackView();
				} else {
					MBAlertDialogManager._showNoInternetDialog(InsuranceProgramActivity.this, null);
				}
				break;
			case R.id.footer_road:
				if (MGConnectionDetector.isConnectingToInternet(InsuranceProgramActivity.this)) {
					startNewActivity(new Intent(InsuranceProgramActivity.this, MainActivity.class));
					// finish() after starting the tab's activity removes this page from the back
					// stack, so back from the new tab does not return here.
					finish();
				} else {
					MBAlertDialogManager._showNoInternetDialog(InsuranceProgramActivity.this, null);
				}
				break;
			case R.id.footer_rewards:
				if (MGConnectionDetector.isConnectingToInternet(InsuranceProgramActivity.this)) {
					startNewActivity(new Intent(InsuranceProgramActivity.this, RewardsListActivity.class));
					finish();
				} else {
					MBAlertDialogManager._showNoInternetDialog(InsuranceProgramActivity.this, null);
				}
				break;
			case R.id.footer_leaders:
				if (MGConnectionDetector.isConnectingToInternet(InsuranceProgramActivity.this)) {
					startNewActivity(new Intent(InsuranceProgramActivity.this, LeadersBoardActivity.class));
					finish();
				} else {
					MBAlertDialogManager._showNoInternetDialog(InsuranceProgramActivity.this, null);
				}
				break;

			/** header button */
			case R.id.header_back:
				// Only the back arrow is wired in the header; the header title has no listener on
				// this screen.
				finishActivity();
				break;
			}
		}
	};

}
