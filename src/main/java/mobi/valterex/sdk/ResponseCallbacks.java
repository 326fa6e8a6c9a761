package mobi.valterex.sdk;

/**
 * The callbacks a request reports its outcome to.
 */
public final class ResponseCallbacks {

    /**
     * Only holds the two interfaces; never instantiated.
     */
    private ResponseCallbacks() {
    }

    public interface SuccessListener<T> {
        void onSuccess(T response);
    }

    public interface FailureListener {
        void onFailure(HttpRequestError error);
    }
}
