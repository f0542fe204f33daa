// Stand-in for the Facebook SDK's AppEventsLogger (see ../FacebookSdk.java for why it is a
// stand-in): app events are only logged locally.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activateApp (stand-in)");
    }
}
