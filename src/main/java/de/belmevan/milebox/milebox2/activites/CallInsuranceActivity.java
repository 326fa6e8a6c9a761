/*
 * Shows a title, a description and two buttons, one to close and one to call. onCreate inflates
 * the layout before init, because both listener wiring and font setting look views up by id. One
 * shared click listener sends each button to its action.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.belmevan.milebox.R;

/**
 * Screen opened from the insurance program: its button opens the phone app to call the insurance.
 */
public class CallInsuranceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_insurance);
        init();
    }

    /**
     * Listeners are attached first, then the inherited setFont styles the title, the description
     * and the call button.
     */
    private void init() {
        setListeners();
        setTextAndValues();
    }

    private void setListeners() {
        findViewById(R.id.call_insurance_close).setOnClickListener(mOnClickListener);
        findViewById(R.id.call_insurance_call_button).setOnClickListener(mOnClickListener);
    }

    private void setTextAndValues() {
        setFont(R.id.call_insurance_title_text_view, "Montserrat-ExtraBold");
        setFont(R.id.call_insurance_description_text_view, "Montserrat-Regular");
        setFont(R.id.call_insurance_call_button, "Montserrat-Bold");
    }

    /**
     * Both buttons share this listener, which tells them apart by view id. Any other id falls to
     * the default case and does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.call_insurance_close:
                    // Only this screen closes, and no result is set for the caller.
                    finish();
                    break;
                case R.id.call_insurance_call_button:
                    // The dialer opens without a number; the user dials their own insurance.
                    startActivity(new Intent(Intent.ACTION_DIAL));
                    break;
                default:
                    break;
            }
        }
    };
}
