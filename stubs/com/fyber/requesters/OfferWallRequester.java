// Stand-in for Fyber's OfferWallRequester (com.fyber:fyber-sdk, not served; an ad service).
// Every request answers onAdAvailable, on the main thread, with the intent of the stand-in ad
// screen (com.fyber.ads.AdActivity) for an offer wall.
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdActivity;
import com.fyber.ads.AdFormat;

/**
 * Requests an offer wall.
 */
public class OfferWallRequester {

    private final RequestCallback callback;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public void request(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always available here; Fyber's requester may instead answer onAdNotAvailable or
                // onRequestError.
                callback.onAdAvailable(AdActivity.intent(context, AdFormat.OFFER_WALL));
            }
        });
    }
}
