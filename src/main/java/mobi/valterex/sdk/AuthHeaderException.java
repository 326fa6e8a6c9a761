package mobi.valterex.sdk;

import com.android.volley.AuthFailureError;

/**
 * Thrown when the authorization headers of a request cannot be built.
 */
public class AuthHeaderException extends AuthFailureError {
}
