/*
 * Shows one selected boost and runs the action that earns extra points for it. init reads the
 * extras sent by the boost list, fills the views and requests the shareable Facebook posts, and
 * the action button then branches on the boost type. Facebook shares report back through
 * callbackManager, which onActivityResult must feed, and a successful share marks the post on the
 * server. The rewarded video returns through onActivityResult, while the offer wall asks for
 * points as soon as its ad is available. Every point-granting server reply goes through addPoints,
 * which adds the returned points to the active user's balance and closes the screen.
 */
package de.belmevan.milebox.milebox2.activites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.squareup.picasso.Picasso;

import de.belmevan.milebox.R;
import de.belmevan.milebox.milebox2.Utils.GoogleAnalyticsTracker;
import de.belmevan.milebox.milebox2.Utils.Utils;
import de.belmevan.milebox.milebox2.api_client.MBNetworking;
import de.belmevan.milebox.milebox2.dialogs.MBAlertDialogManager;
import de.belmevan.milebox.milebox2.listeners.IMBListener;
import de.belmevan.milebox.milebox2.managers.ShareManager;
import de.belmevan.milebox.milebox2.mgframework.detector.MGConnectionDetector;
import de.belmevan.milebox.milebox2.mgframework.parser.MGJsonParser;
import de.belmevan.milebox.milebox2.models.Boost;
import de.belmevan.milebox.milebox2.models.Post;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BoostExtraPointDetailsActivity extends BaseActivity {

    /**
     * Filled by getFacebookPosts when its reply arrives. It stays null before that or after a
     * failed request, which is why boost() checks for null and size before it takes a post.
     */
    private List<Post> mFBPostList;
    /**
     * One of the BoostTypes constants, or -1 when the extra is missing. With -1, init sets up
     * nothing.
     */
    private int mBoostType;
    /**
     * The referral link that is appended to the email and SMS text. It is an empty string when the
     * extra is absent or null.
     */
    private String mBoostLink;
    /**
     * Read from the extras. makeView and requestForPoints dereference it, so a caller that sends a
     * valid type must also send the boost.
     */
    private Boost mBoost;
    /**
     * Created in init. onActivityResult hands every result to it, and that is how the share
     * dialog's callback in shareWithFacebook fires.
     */
    CallbackManager callbackManager;

    /**
     * Handles only the close button and the main action button. Any other view id is ignored.
     */
    private View.OnClickListener mOnClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.status_close:finishActivity();break;
                case R.id.get_extra_points_button:boost();break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_boost_point);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding comes before the video check, so Facebook share results reach their
        // callback whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // rewarded video finished: request the boost points
        if (resultCode == RESULT_OK && requestCode == ACTIVITY_RESULT.FYBER_VIDEO){
            String status = data.getStringExtra("ENGAGEMENT_STATUS");
            // Points are requested only for the CLOSE_FINISHED status. Any other status returns
            // without a request.
            if (status.equalsIgnoreCase("CLOSE_FINISHED")){
                requestForPoints();
            }
        }
    }

    private void init(){
        // Initialises the Facebook SDK before the callback manager is created and before any share
        // dialog is built on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            mBoostType = bundle.getInt("boost_type",-1);
            mBoost = bundle.getParcelable("boost");
            mBoostLink = bundle.getString("boost_link","");
            // With type -1, no listeners are attached and no data is loaded, so the buttons do
            // nothing.
            if (mBoostType!=-1){
                setListeners();
                setTextValues();
                // Posts are loaded up front so they are ready when the button is tapped. A tap
                // before the reply arrives sees a null list and gets the warning dialog.
                getFacebookPosts();
                makeView();
            }
        }
    }

    private void setListeners(){
        findViewById(R.id.status_close).setOnClickListener(mOnClickListener);
        findViewById(R.id.get_extra_points_button).setOnClickListener(mOnClickListener);
    }

    private void setTextValues(){
        setTextAndFont(R.id.get_extra_points_button,getString(R.string.get_extra_points).toUpperCase(),"Montserrat-SemiBold");
        setTextAndFont(R.id.boost_title1,getString(R.string.get_extra_points),"Montserrat-Bold");
    }

    private void makeView(){
        // A null or empty icon URL skips Picasso, and the layout's own image stays.
        if (mBoost.getIcon()!=null&&!mBoost.getIcon().equalsIgnoreCase("")){
            Picasso.with(this)
                    .load(mBoost.getIcon())
                    .into((ImageView)findViewById(R.id.boost_type_image));
        }
        // details_title overwrites the heading that setTextValues put in boost_title1. When it is
        // null, that heading stays.
        if (mBoost.getDetails_title()!=null){
            setTextAndFont(R.id.boost_title1,mBoost.getDetails_title(),"Montserrat-Regular");
        }
        if (mBoost.getTitle()!=null){
            setTextAndFont(R.id.boost_title2,mBoost.getTitle(),"Montserrat-Regular");
        }
        if (mBoost.getDetails_text() != null) {
            setTextAndFont(R.id.boost_desc,mBoost.getDetails_text(),"Montserrat-Regular");
        }
    }

    private void boost(){
        // Email and SMS count as success the moment the text is handed to the share helper, and
        // they close the screen at once. Facebook, video and offer wall grant points only from
        // their callbacks. An unknown type does nothing.
        switch (mBoostType){
            case BoostTypes.FACEBOOK:
                if (mFBPostList != null && mFBPostList.size() > 0) {
                    // Only the first post in the list is offered for sharing.
                    shareWithFacebook(mFBPostList.get(0));
                } else {
                    MBAlertDialogManager.showWarningDialog(this, getString(R.string.warning_you_dont_have_any_post_for_now));
                }
                // The details event is logged even when there is no post and only the warning is
                // shown.
                GoogleAnalyticsTracker.getInstance().boostDetails("facebook");
                break;
            case BoostTypes.EMAIL:
                ShareManager.shareWithEmail(this, getString(R.string.boost_email_sms_text) + mBoostLink);
                GoogleAnalyticsTracker.getInstance().boostDetails("mail");
                GoogleAnalyticsTracker.getInstance().boostActivationSuccess("mail");
                finishActivity();
                break;
            case BoostTypes.VIDEO:
                requestFyberVideo();
                break;
            case BoostTypes.SMS:
                ShareManager.shareWithSMSBoost(this, getString(R.string.boost_email_sms_text) + mBoostLink);
                GoogleAnalyticsTracker.getInstance().boostDetails("note");
                GoogleAnalyticsTracker.getInstance().boostActivationSuccess("note");
                finishActivity();
                break;
            case BoostTypes.OFFER_WALL:
                requestFyberOfferWallAds();
                break;
        }
    }

    /**
     * Builds link content from the post, with a null text, title or image replaced by an empty
     * string. It registers a callback in which only success logs the activation and marks the
     * post, so a cancel or an error grants nothing. If the dialog cannot show link content,
     * nothing is displayed and no points follow.
     */
    public void shareWithFacebook(final Post post) {
        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(post.getUrl()))
                .setContentDescription(post.getText()!=null?post.getText():"")
                .setContentTitle(post.getTitle()!=null?post.getTitle():"")
                .setImageUrl(Uri.parse(post.getImage()!=null?post.getImage():""))
                .build();

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                GoogleAnalyticsTracker.getInstance().boostActivationSuccess("facebook");
                markPosted(post.getId());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(shareContent);
        }
    }

    /**
     * Reports a shared post to the server by putting its id into the path. For example, id "42"
     * gives fb-posts/42/post on the base from getRequestUrl2. When offline, only the no-internet
     * dialog appears.
     */
    private void markPosted(String pUID){
        if (MGConnectionDetector.isConnectingToInternet(this)){
            String url = String.format(Utils.getRequestUrl2("fb-posts/%s/post"),pUID);
            requestMarkPost(url);
        }else {
            MBAlertDialogManager._showNoInternetDialog(this,null);
        }
    }


    private void requestMarkPost(String pURL) {
        // The parameters are empty because the post id travels in the URL.
        HashMap<String,String> params = new HashMap<>();
        MBNetworking.makePostRequest(pURL,params,true,new IMBListener() {
            @Override
            public void onComplete(int statusCode, final JSONObject response) {
                Toast.makeText(BoostExtraPointDetailsActivity.this,R.string.message_shared_post,Toast.LENGTH_SHORT).show();
                // The reply is expected to carry "points", which addPoints adds to the balance
                // before it closes the screen.
                addPoints(response);
            }
            @Override
            public void onFailure(int statusCode, JSONObject errorMessage) {
                hideProgressDialog(BoostExtraPointDetailsActivity.this);
                showErrorMessage(errorMessage);
            }
        });
    }


    /**
     * Fetches settings/fb-posts/ under a progress dialog and stores the "data" array as Post
     * objects. On failure the dialog is hidden and the list stays null.
     */
    private void getFacebookPosts(){
        if (MGConnectionDetector.isConnectingToInternet(this)){
            showProgressDialog(this);
            MBNetworking.makeGetRequest(Utils.getRequestUrl2("settings/fb-posts/"), true, new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    mFBPostList = MGJsonParser.parseJsonArray(response, "data", Post.class);
                    hideProgressDialog(BoostExtraPointDetailsActivity.this);
                }

                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    hideProgressDialog(BoostExtraPointDetailsActivity.this);
                }
            });
        }else {
            MBAlertDialogManager._showNoInternetDialog(this,null);
        }
    }


    /**
     * On an available ad, this logs success and calls requestForPoints before the wall is
     * launched, so the points request goes out when the wall opens, not after the user does
     * anything in it. A request error toasts and closes the screen, while a missing ad only toasts
     * and keeps it open.
     */
    private void requestFyberOfferWallAds(){
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onRequestError(RequestError requestError) {
                Toast.makeText(BoostExtraPointDetailsActivity.this,getString(R.string.fyber_error_message),Toast.LENGTH_SHORT).show();
                finishActivity();
            }

            @Override
            public void onAdAvailable(Intent intent) {
                GoogleAnalyticsTracker.getInstance().boostDetails("offerwall");
                GoogleAnalyticsTracker.getInstance().boostActivationSuccess("offerwall");
                requestForPoints();
                startActivityForResult(intent, 33333);
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                Toast.makeText(BoostExtraPointDetailsActivity.this,getString(R.string.fyber_no_add_error_message),Toast.LENGTH_SHORT).show();
            }
        };

        OfferWallRequester.create(requestCallback)
                .request(this);

    }



    /**
     * On an available ad, this logs success at launch and starts the player with the FYBER_VIDEO
     * request code. Points come later from onActivityResult. A missing ad or a request error only
     * shows a toast.
     */
    private void requestFyberVideo(){
        RequestCallback callback = new RequestCallback() {
            public void onAdAvailable(Intent intent) {
                GoogleAnalyticsTracker.getInstance().boostDetails("video");
                GoogleAnalyticsTracker.getInstance().boostActivationSuccess("video");
                startActivityForResult(intent, ACTIVITY_RESULT.FYBER_VIDEO);
            }

            public void onAdNotAvailable(AdFormat format) {
                Toast.makeText(BoostExtraPointDetailsActivity.this,getString(R.string.boost_no_available_video),Toast.LENGTH_SHORT).show();
            }

            public void onRequestError(RequestError requestError) {
                Toast.makeText(BoostExtraPointDetailsActivity.this,getString(R.string.fyber_error_message),Toast.LENGTH_SHORT).show();
            }
        };
        RewardedVideoRequester.create(callback).request(this);


    }


    private void requestForPoints(){
        if (MGConnectionDetector.isConnectingToInternet(this)){
            // Builds boosts/<id>/get from the boost id; for example, id "video" gives
            // boosts/video/get. The outer String.format gets no arguments and passes the built URL
            // through.
            String url = String.format(Utils.getRequestUrl2(String.format("boosts/%s/get",mBoost.getId())));
            MBNetworking.makeGetRequest(url, true, new IMBListener() {
                @Override
                public void onComplete(int statusCode, JSONObject response) {
                    addPoints(response);
                }
                @Override
                public void onFailure(int statusCode, JSONObject errorMessage) {
                    showErrorMessage(errorMessage);
                }
            });
        }else {
            MBAlertDialogManager._showNoInternetDialog(this,null);
        }
    }

    /**
     * Reads "points" from the reply and adds it to the active user's cached balance; for example,
     * a balance of 120 and 25 points gives 145. Without an active user the balance is untouched
     * but the screen still closes. If "points" is missing, the exception is printed and the screen
     * stays open.
     */
    private void addPoints(JSONObject response){
        try {
            int point = response.getInt("points");
            if (getActiveUser() != null) {
                getActiveUser().setBalance(getActiveUser().getBalance() + point);
            }
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
