// Stand-in for the screen Fyber's SDK (com.fyber:fyber-sdk, not served; an ad service) shows an ad
// in. No ad can be shown here: a rewarded video is watched to the end at once, finishing with
// RESULT_OK and ENGAGEMENT_STATUS CLOSE_FINISHED; an offer wall just closes.
package com.fyber.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the ad of the format it was started for.
 */
public class AdActivity extends Activity {

    private static final String EXTRA_AD_FORMAT = "com.fyber.ads.AD_FORMAT";

    /** The intent that shows an ad of the format, as a request hands it to the app. */
    public static Intent intent(Context context, AdFormat format) {
        return new Intent(context, AdActivity.class).putExtra(EXTRA_AD_FORMAT, format.name());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AdFormat.REWARDED_VIDEO.name().equals(getIntent().getStringExtra(EXTRA_AD_FORMAT))) {
            setResult(RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
        }
        finish();
    }
}
