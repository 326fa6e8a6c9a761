/*
 * Shows a fixed savings plan screen: fonts are applied, one text is underlined, and two buttons
 * are wired. The close button finishes the screen, and the other button opens
 * CurrentSavingsPlanActivity.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import de.belmevan.milebox.R;

public class SavingsPlanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_savings_plan);
        init();
    }

    private void init() {
        setListeners();
        setTextAndValues();
    }

    private void setListeners() {
        // Both views share one listener that branches on the clicked view's id.
        findViewById(R.id.savings_plan_close).setOnClickListener(mOnClickListener);
        findViewById(R.id.savings_plan_active_savings_plane_button).setOnClickListener(mOnClickListener);
    }

    private void setTextAndValues() {
        setFont(R.id.savings_plan_title_text_view, "Montserrat-ExtraBold");
        setFont(R.id.savings_plan_description_text_view, "Montserrat-Bold");
        setFont(R.id.savings_plan_current_insurance_text_view, "Montserrat-Bold");
        setFont(R.id.savings_plan_insurance_valid_text_view, "Montserrat-Bold");
        setFont(R.id.savings_plan_active_savings_plane_button, "Montserrat-Bold");
        // The underline flag is ORed into the current paint flags, so flags already set stay in
        // effect.
        findTextView(R.id.savings_plan_current_insurance_text_view).setPaintFlags(findTextView(R.id.savings_plan_current_insurance_text_view).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.savings_plan_close:
                    // Finishes without starting anything, so the screen below in the back stack is
                    // shown.
                    finish();
                    break;
                case R.id.savings_plan_active_savings_plane_button:
                    startNewActivity(new Intent(SavingsPlanActivity.this, CurrentSavingsPlanActivity.class));
                    break;
                default:
                    break;
            }
        }
    };
}
