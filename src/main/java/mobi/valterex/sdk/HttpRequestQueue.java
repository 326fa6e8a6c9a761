package mobi.valterex.sdk;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Sends requests on background threads and delivers their outcome on the main thread.
 */
public class HttpRequestQueue {

    private final RequestQueue queue;

    /**
     * Package-private: apps get a queue from RequestQueueFactory.
     */
    HttpRequestQueue(RequestQueue queue) {
        this.queue = queue;
    }

    public <T> Request<T> add(Request<T> request) {
        // Returns the same request, which callers can keep to cancel it.
        return queue.add(request);
    }
}
