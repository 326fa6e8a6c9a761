// Stand-in for Twitter Kit's TwitterAuthConfig (com.twitter.sdk.android:twitter-core, not served):
// the consumer key and secret MBApplication gives the Twitter kit.
package com.twitter.sdk.android.core;

/**
 * Consumer key and secret of the app.
 */
public class TwitterAuthConfig {

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
