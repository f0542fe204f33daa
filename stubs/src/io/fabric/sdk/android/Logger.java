// Stand-in for Fabric's Logger (not served): writes to android.util.Log.
package io.fabric.sdk.android;

import android.util.Log;

public class Logger {
    public void d(String tag, String text) {
        Log.d(tag, String.valueOf(text));
    }

    public void e(String tag, String text, Throwable throwable) {
        Log.e(tag, String.valueOf(text), throwable);
    }
}
