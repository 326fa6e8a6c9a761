package mobi.valterex.sdk;

import com.android.volley.VolleyError;

/**
 * A failed request, carrying the server's response (status code and body) when there was one.
 */
public class HttpRequestError extends VolleyError {

    /**
     * Keeps Volley's error as the cause and its network response, which may be null when no
     * response arrived.
     */
    public HttpRequestError(VolleyError error) {
        super(error.networkResponse);
        // Keeps the original error, such as a timeout, reachable through getCause().
        initCause(error);
    }
}
