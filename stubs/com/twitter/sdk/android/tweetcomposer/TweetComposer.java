// Stand-in for Twitter Kit's TweetComposer (com.twitter.sdk.android:tweet-composer, not served),
// as ShareManager calls it. With no Twitter app to hand the tweet to, it opens the web tweet
// composer, https://twitter.com/intent/tweet?text=..., in the browser.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Composes a tweet.
 */
public class TweetComposer {

    public static class Builder {
        private final Context context;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public void show() {
            Uri uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                    .appendQueryParameter("text", text)
                    .build();
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
