// Stand-in for Fyber's RewardedVideoRequester (com.fyber:fyber-sdk, not served). No ad can be had
// here, so every request answers onAdNotAvailable(REWARDED_VIDEO), on the main thread.
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

/**
 * Requests a rewarded video.
 */
public class RewardedVideoRequester {

    private final RequestCallback callback;

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public void request(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
            }
        });
    }
}
