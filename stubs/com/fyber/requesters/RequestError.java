// Stand-in for Fyber's RequestError (com.fyber:fyber-sdk, not served): why an ad request failed.
// The stand-in requesters never fail, as they never reach the service.
package com.fyber.requesters;

/**
 * A failed ad request.
 */
public class RequestError {
}
