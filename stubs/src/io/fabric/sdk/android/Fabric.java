// Stand-in for Fabric (io.fabric.sdk.android, not served by any registry): nothing is sent anywhere;
// with() only notes the kits, and the logger writes to android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final Logger LOGGER = new Logger();

    public static void with(Context context, Kit... kits) {
        Log.d("Fabric", "stand-in started with " + kits.length + " kit(s)");
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
