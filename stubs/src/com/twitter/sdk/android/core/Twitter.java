// Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core, not served by any registry):
// initialisation only keeps the configuration; no Twitter server is contacted.
package com.twitter.sdk.android.core;

public final class Twitter {
    private static TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
