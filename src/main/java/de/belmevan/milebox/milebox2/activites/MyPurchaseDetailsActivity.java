/*
 * Shows the details of one purchase history record, passed in as the Parcelable extra
 * bundle_history, with a close button that finishes the activity. init reads the record and, only
 * when extras exist, makeView fills the image, name, description, date and code. setTextAndValues
 * then applies fonts and writes the code again when a record is present. Without extras, the views
 * keep their layout defaults.
 */
package de.belmevan.milebox.milebox2.activites;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.mgframework.utils.MGDateManager;
import de.belmevan.milebox.milebox2.models.History;

import java.util.Locale;

/**
 * Represents an Activity for the single history record screen.
 * At this screen user can see more information about single history record.
 */
public class MyPurchaseDetailsActivity extends BaseActivity {

    /**
     * Represents a single history record.
     */
    private History mHistory;

    /**
     * Click listener implementation for widgets on this Activity (if needed).
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.product_close:
                    finishActivity();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);
        init();
    }

    /**
     * Init all components and sets all parameters to them.
     */
    private void init() {
        findViewById(R.id.product_close).setOnClickListener(mOnClickListener);
        Bundle bundle = getIntent().getExtras();
        // Without extras, makeView is skipped and setTextAndValues only applies fonts.
        if (bundle != null) {
            mHistory = bundle.getParcelable("bundle_history");
            makeView();
        }
        setTextAndValues();
    }

    /**
     * Sets needed values for widgets on this screen.
     */
    private void setTextAndValues() {
        setFont(R.id.products_name, "Montserrat-ExtraBold");
        setFont(R.id.products_date_text, "Montserrat-Regular");
        setFont(R.id.products_date, "Montserrat-ExtraBold");

        setFont(R.id.products_code_text, "Montserrat-Light");
        setFont(R.id.products_code, "Montserrat-ExtraBold");

        setFont(R.id.products_desc, "Montserrat-Regular");
        // The buy button uses the single-argument setFont overload.
        setFont(R.id.product_buy);
        if (mHistory != null) {
            ((TextView) findViewById(R.id.products_code)).setText(mHistory.getCode());
        }
    }

    /**
     * Makes necessary view for current record.
     */
    private void makeView() {

        // Each field is set only when present. The image shows the launcher icon as a placeholder
        // while Picasso loads it.
        if (mHistory.getProduct_image() != null) {
            Picasso.with(this).load(mHistory.getProduct_image()).placeholder(R.mipmap.ic_launcher).into(((ImageView) findViewById(R.id.product_image)));
        }
        if (mHistory.getProduct_name() != null) {
            ((TextView) findViewById(R.id.products_name)).setText(mHistory.getProduct_name());
        }
        if (mHistory.getProduct_description() != null) {
            ((TextView) findViewById(R.id.products_desc)).setText(mHistory.getProduct_description());
        }
        if (mHistory.getPurchased_at() != null) {
            // The purchase timestamp is shown as day.month.year without the time.
            String date = MGDateManager.convertDaterFormatTo(mHistory.getPurchased_at(), "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy", Locale.ENGLISH);
            ((TextView) findViewById(R.id.products_date)).setText(date);
        }
        // A missing or empty code hides both the code label and its value.
        if (mHistory.getCode() != null && mHistory.getCode().length() != 0) {
            ((TextView) findViewById(R.id.products_code)).setText(mHistory.getCode());
        } else {
            findViewById(R.id.products_code_text).setVisibility(View.GONE);
            findViewById(R.id.products_code).setVisibility(View.GONE);
        }

    }
}
