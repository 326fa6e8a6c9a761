/*
 * Shows a static savings-plan screen. It sets fonts on its labels, underlines two of them and
 * closes when the close button is tapped.
 */
package de.belmevan.milebox.milebox2.activites;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import de.belmevan.milebox.R;

public class CurrentSavingsPlanActivity extends BaseActivity{

    /**
     * Only the close button is handled, and it calls finish() directly.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.current_savings_plan_close : finish();break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_savings_plan);
        init();
    }

    private void init(){
        setListeners();
        setTextValue();
    }


    private void setListeners(){
        findViewById(R.id.current_savings_plan_close).setOnClickListener(mOnClickListener);
    }

    private void setTextValue(){
        // Each font call targets one view id in activity_current_savings_plan, so every id here
        // must exist in that layout.
        setFont(R.id.current_savings_plan_title_text_view,"Montserrat-ExtraBold");
        setFont(R.id.current_savings_plan_label2_text_view,"Montserrat-ExtraBold");
        setFont(R.id.me_first_points_text,"Montserrat-ExtraBold");
        setFont(R.id.current_savings_plan_points_text_view,"Montserrat-Bold");
        setFont(R.id.current_savings_plan_points_desc_text_view,"Montserrat-Bold");
        setFont(R.id.current_savings_plan_count_down_text_view,"Montserrat-Bold");
        setFont(R.id.current_savings_plan_count_text_view,"Montserrat-ExtraBold");
        setFont(R.id.current_savings_plan_days_text_view,"Montserrat-ExtraBold");
        // ORing with the current paint flags adds the underline while keeping the flags already
        // set on the text view.
        findTextView(R.id.current_savings_plan_points_text_view).setPaintFlags(findTextView(R.id.current_savings_plan_points_text_view).getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        findTextView(R.id.current_savings_plan_count_down_text_view).setPaintFlags(findTextView(R.id.current_savings_plan_count_down_text_view).getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
    }
}
