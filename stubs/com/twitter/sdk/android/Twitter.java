// Stand-in for the Twitter kit (com.twitter.sdk.android:twitter, not served): handed to
// Fabric.with by MBApplication with the app's TwitterAuthConfig.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

/**
 * The Twitter kit.
 */
public class Twitter extends Kit {

    public Twitter(TwitterAuthConfig authConfig) {
    }
}
