// Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core, not served by any registry): logs to android.util.Log at or above the given level.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger implements Logger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void d(String tag, String text) {
        if (logLevel <= Log.DEBUG) Log.d(tag, text);
    }
}
