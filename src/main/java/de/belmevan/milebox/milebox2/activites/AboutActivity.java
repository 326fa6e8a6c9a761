/*
 * Builds the About screen: after its layout is set, it marks the profile tab in the footer as
 * selected, applies bold fonts to the entry labels and the header, and sends every tap through one
 * shared click listener. Footer taps to the road, rewards, leaders or start screens first check
 * for an internet connection and show a no-connection dialog if there is none. The info entries
 * open a status screen with a title and description string, the tutorial entry opens the tutorial,
 * and the header back button closes this screen. All navigation and font helpers come from
 * BaseActivity.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init finds views by id and findViewById
        // returns null until content is set.
        setContentView(R.layout.activity_about_actiity);
        init();
    }

    private void init ( ) {
        ((ImageView) findViewById(R.id.footer_profile_image)).setImageResource(R.drawable.me_icon_select);
        findTextView(R.id.footer_me_text).setTextColor(getResources().getColor(R.color.mb_orange_text_color));
        setFonts();
        setListeners();
        // toUpperCase() with no argument uses the device's default locale, and setTextAndFont then
        // parses the result as HTML.
        setTextAndFont(R.id.header_text, getString(R.string.me_about_milebox).toUpperCase(),"Montserrat-Bold");
    }


    private void setListeners ( ) {
        // Each view registered here shares mOnClickListener, which dispatches on the view id, so
        // each id also needs a matching case in its switch.
        findViewById(R.id.footer_road).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_start).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_rewards).setOnClickListener(mOnClickListener);
        findViewById(R.id.footer_leaders).setOnClickListener(mOnClickListener);
        findViewById(R.id.about_about_terms_condition_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.about_tutorial_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.about_about_this_app_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.about_about_terms_condition_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.about_privacy_policy_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.about_imprint_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.about_licence_layout).setOnClickListener(mOnClickListener);
        findViewById(R.id.header_back).setOnClickListener(mOnClickListener);
    }

    private void setFonts ( ) {
        setFont(R.id.about_tutorial_name, "Montserrat-Bold");
        setFont(R.id.about_about_this_app_name, "Montserrat-Bold");
        setFont(R.id.about_about_terms_name, "Montserrat-Bold");
        setFont(R.id.about_privacy_policy_terms_name, "Montserrat-Bold");
        setFont(R.id.about_imprint_name, "Montserrat-Bold");
        setFont(R.id.about_licence_name, "Montserrat-Bold");
    }


    /**
     * One dispatcher handles every tap on this screen. An id with no case passes through the
     * switch and does nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.footer_road :
                    // The four footer cases follow the same rule: navigate only when a connection
                    // is detected, and otherwise show the no-internet dialog with a null listener.
                    if(MGConnectionDetector.isConnectingToInternet(AboutActivity.this)) {
                        // openRoadActivity finishes this screen after it starts the main screen.
                        openRoadActivity();
                    }else {
                        MBAlertDialogManager._showNoInternetDialog(AboutActivity.this,null);
                    }
                    break;
                case R.id.footer_rewards :
                    if(MGConnectionDetector.isConnectingToInternet(AboutActivity.this)) {
                        openRewardsActivity();
                    }else {
                        MBAlertDialogManager._showNoInternetDialog(AboutActivity.this,null);
                    }
                    break;
                case R.id.footer_leaders :
                    if(MGConnectionDetector.isConnectingToInternet(AboutActivity.this)) {
                        // For a guest, openLeaderBoardActivity opens the start screen instead and
                        // leaves this screen open.
                        openLeaderBoardActivity();
                    }else {
                        MBAlertDialogManager._showNoInternetDialog(AboutActivity.this,null);
                    }
                    break;
                case R.id.footer_start :
                    if(MGConnectionDetector.isConnectingToInternet(AboutActivity.this)) {
                        // startTrackView also finishes this screen.
                        startTrackView();
                    }else {
                        MBAlertDialogManager._showNoInternetDialog(AboutActivity.this,null);
                    }
                    break;
                case R.id.about_tutorial_layout :
                    Intent intent= new Intent(AboutActivity.this, TutorialActivity.class);
                    // Sets tutorial_is_need_to_finish to true for the tutorial. startNewActivity
                    // does not finish this screen, so it stays on the back stack.
                    intent.putExtra("tutorial_is_need_to_finish", true);
                    startNewActivity(intent);
                    break;
                case R.id.about_about_this_app_layout :
                    // Each info entry passes isHTML false and isURL true, so its description
                    // string is marked as a URL in the status screen's extras.
                    openStatusActivity(AboutActivity.this.getString(R.string.about_about_this_app), AboutActivity.this.getString(R.string.about_about_this_app_desc), false, true);
                    break;
                case R.id.about_about_terms_condition_layout :
                    openStatusActivity(AboutActivity.this.getString(R.string.about_terms_and_condition), AboutActivity.this.getString(R.string.about_terms_and_condition_desc), false, true);
                    break;
                case R.id.about_privacy_policy_layout :
                    openStatusActivity(AboutActivity.this.getString(R.string.about_privacy_policy), AboutActivity.this.getString(R.string.about_privacy_policy_desc), false, true);
                    break;
                case R.id.about_imprint_layout :
                    openStatusActivity(AboutActivity.this.getString(R.string.about_imprint), AboutActivity.this.getString(R.string.about_imprint_desc), false, true);
                    break;
                case R.id.about_licence_layout :
                    openStatusActivity(AboutActivity.this.getString(R.string.about_licence), AboutActivity.this.getString(R.string.about_licence_desc), false, true);
                    break;
                case R.id.header_back:
                    // Closes with the same fade transition used when opening screens.
                    finishActivity();
                    break;
            }
        }
    };

}
