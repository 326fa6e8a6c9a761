package mobi.valterex.sdk;

import com.android.volley.DefaultRetryPolicy;

/**
 * Timeout and retry rule of a request: the timeout is multiplied by backoffMultiplier after each
 * retry.
 */
public class BackoffRetryPolicy extends DefaultRetryPolicy {

    /**
     * Volley adds timeout times multiplier at each retry: 2500 ms with 1.0 gives 5000, then 10000.
     */
    public BackoffRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
