/*
 * Shows a read-only quick-quote form. onCreate inflates the layout and runs init. init wires the
 * close button, applies fonts, and fills the coverage, car brand and car age spinners with one
 * blank entry each, locking them. It then schedules an informational warning dialog. The only user
 * action handled is closing, which finishes the activity.
 */
package de.belmevan.milebox.milebox2.activites;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Spinner;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.adapters.SpinnerAdapter;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;

import java.util.ArrayList;
import java.util.List;

public class FastQuoteActivity extends BaseActivity {

	private Spinner mCoverageSpinner;

	private SpinnerAdapter mCoverageAdapter;

	private Spinner mCarSpinner;

	private SpinnerAdapter mCarAdapter;

	private Spinner mAgeSpinner;

	private SpinnerAdapter mAgeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because every findViewById call in init looks its
		// view up in this layout.
		setContentView(R.layout.activity_fast_quote);
		init();
	}

	private void init() {
		setListeners();

		setValueAndTexts();

		createSpinnerCoverage();

		createSpinnerCar();

		createSpinnerAge();

		showWarningDialog();
	}
	
	private void showWarningDialog() {
		// A Handler created here on the main thread posts to the main looper, so the dialog is
		// shown on the UI thread. The 1000 ms delay lets the form appear before the dialog covers
		// it.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MBAlertDialogManager.showWarningDialog(FastQuoteActivity.this, FastQuoteActivity.this.getString(R.string.insurance_program_info_text));
			}
		}, 1000);
	}

	/** set click listener for all buttons, that are located in this activity */
	private void setListeners() {
		findViewById(R.id.fast_quote_close).setOnClickListener(mOnClickListener);
	}

	/** set font for all text views */
	private void setValueAndTexts() {
		setFont(R.id.fast_quote_title_text_view, "Montserrat-ExtraBold");
		setFont(R.id.fast_quote_insurance_cover_text_view, "Montserrat-Bold");
		setFont(R.id.fast_quote_price_text_view, "Montserrat-Bold");
		setFont(R.id.fast_quote_car_brand_text_view, "Montserrat-Bold");
		setFont(R.id.fast_quote_car_age_text_view, "Montserrat-Bold");
		setFont(R.id.fast_quote_residual_value_text_view, "Montserrat-Bold");
		setFont(R.id.fast_quote_your_quote_text_view, "Montserrat-Bold");
	}

	private void createSpinnerCoverage() {
		List<String> listForSpinner = new ArrayList<>();
		// The single blank string gives the adapter one row, so setSelection(0) below refers to an
		// existing position.
		listForSpinner.add("");

		mCoverageSpinner = (Spinner) findViewById(R.id.fast_quote_insurance_cover_spinner);
		mCoverageAdapter = new SpinnerAdapter(this, listForSpinner);
		mCoverageSpinner.setAdapter(mCoverageAdapter);
		mCoverageSpinner.setSelection(0);
		// Disabling the spinner and making it non-clickable keeps the dropdown from opening, so it
		// only shows the blank row.
		mCoverageSpinner.setEnabled(false);
		mCoverageSpinner.setClickable(false);

	}

	private void createSpinnerCar() {
		List<String> listForSpinner = new ArrayList<>();
		listForSpinner.add("");

		mCarSpinner = (Spinner) findViewById(R.id.fast_quote_car_brand_spinner);
		mCarAdapter = new SpinnerAdapter(this, listForSpinner);
		mCarSpinner.setAdapter(mCarAdapter);
		mCarSpinner.setSelection(0);
		mCarSpinner.setEnabled(false);
		mCarSpinner.setClickable(false);
	}

	private void createSpinnerAge() {
		List<String> listForSpinner = new ArrayList<>();
		listForSpinner.add("");

		mAgeSpinner = (Spinner) findViewById(R.id.fast_quote_car_age_spinner);
		mAgeAdapter = new SpinnerAdapter(this, listForSpinner);
		mAgeSpinner.setAdapter(mAgeAdapter);
		mAgeSpinner.setSelection(0);
		mAgeSpinner.setEnabled(false);
		mAgeSpinner.setClickable(false);
	}

	// /////////////////////////////////////////////////////////////////////////
	// ClickListener:
	// /////////////////////////////////////////////////////////////////////////

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the close id has an action; any other id falls to default and nothing happens.
			switch (view.getId()) {

			/** close */
			case R.id.fast_quote_close:
				finish();
				break;

			default:
				break;
			}
		}
	};
}
