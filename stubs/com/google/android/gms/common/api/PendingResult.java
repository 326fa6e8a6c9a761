// Stand-in for Google Play services' PendingResult (com.google.android.gms:play-services-base).
// The stand-in host answers every call at once; the answer reaches the callback on the main
// thread, as the host's answers do.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Result of a call to the Play services host, handed to a callback once set.
 */
public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
