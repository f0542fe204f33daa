// Stand-in for Crashlytics (com.crashlytics.sdk.android, not served by any registry): reports are only
// written to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }

    public static void log(String message) {
        Log.d("Crashlytics", String.valueOf(message));
    }
}
