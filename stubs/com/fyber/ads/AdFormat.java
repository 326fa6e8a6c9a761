// Stand-in for Fyber's AdFormat (com.fyber:fyber-sdk, not served): the kind of ad a request was for.
package com.fyber.ads;

/**
 * Ad formats requested by the app.
 */
public enum AdFormat {
    OFFER_WALL,
    REWARDED_VIDEO
}
