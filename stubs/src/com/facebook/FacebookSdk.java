// Stand-in for the Facebook SDK's FacebookSdk. The SDK itself is served (facebook-core 4.41.0), but its
// work is done on Facebook's servers, which cannot be reached here; this stand-in only notes the call.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        Log.d("FacebookSdk", "stand-in initialised");
    }
}
