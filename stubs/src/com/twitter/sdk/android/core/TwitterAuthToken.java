// Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core, not served by any registry).
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
