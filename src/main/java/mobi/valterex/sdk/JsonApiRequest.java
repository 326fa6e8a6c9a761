/*
 * Sends a request whose body is a JSON string and decodes the reply body into a JSONObject.
 * Volley's success and error listeners are adapted to the SDK's callbacks, and every failure
 * reaches the failure callback as an HttpRequestError.
 */
package mobi.valterex.sdk;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * A request with a JSON body whose reply is a JSON object.
 */
public class JsonApiRequest extends JsonRequest<JSONObject> {

    public JsonApiRequest(int method, String url, JSONObject body,
                          ResponseCallbacks.SuccessListener<JSONObject> success,
                          ResponseCallbacks.FailureListener failure) {
        // A null body object becomes a null string, so the request is sent with no body.
        this(method, url, body == null ? null : body.toString(), success, failure);
    }

    public JsonApiRequest(int method, String url, String body,
                          final ResponseCallbacks.SuccessListener<JSONObject> success,
                          final ResponseCallbacks.FailureListener failure) {
        super(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                success.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error that is already an HttpRequestError is passed as it is; any other, such
                // as a ParseError from parseNetworkResponse or a timeout, is wrapped, keeping it
                // as the cause.
                failure.onFailure(error instanceof HttpRequestError ? (HttpRequestError) error : new HttpRequestError(error));
            }
        });
    }

    /**
     * No extra headers; callers override this to add theirs.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthHeaderException {
        return Collections.emptyMap();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, falling back to
            // PROTOCOL_CHARSET when none is given; the cache entry is built from the same headers.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both decoding failures become a ParseError, which Volley hands to the error
            // listener, where it is wrapped as an HttpRequestError.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
