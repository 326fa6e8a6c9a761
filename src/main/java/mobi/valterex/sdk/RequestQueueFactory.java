package mobi.valterex.sdk;

import android.content.Context;

import com.android.volley.toolbox.Volley;

/**
 * Creates the started request queue the server calls go through.
 */
public class RequestQueueFactory {

    public static HttpRequestQueue newRequestQueue(Context context) {
        // Each call creates and starts a new Volley queue with its own threads.
        return new HttpRequestQueue(Volley.newRequestQueue(context));
    }
}
