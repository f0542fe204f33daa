// Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core, not served by any registry).
package com.twitter.sdk.android.core;

public interface Logger {
    void d(String tag, String text);
}
