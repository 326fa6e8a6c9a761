// Stand-in for Twitter Kit's TwitterAuthConfig (com.twitter.sdk.android:twitter-core, not served):
// the consumer key and secret MBApplication gives the Twitter kit.
package com.twitter.sdk.android.core;

/**
 * Consumer key and secret of the app; the stand-in kit uses neither, so they are not kept.
 */
public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
