// Stand-in for Fyber's RequestCallback (com.fyber:fyber-sdk, not served), as
// BoostExtraPointDetailsActivity implements it.
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

/**
 * The answer to an ad request: an ad to start, none, or an error.
 */
public interface RequestCallback {

    void onAdAvailable(Intent intent);

    void onAdNotAvailable(AdFormat adFormat);

    void onRequestError(RequestError requestError);
}
