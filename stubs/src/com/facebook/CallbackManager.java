// Stand-in for the Facebook SDK's CallbackManager (see FacebookSdk.java for why it is a stand-in).
// The stand-in sign-in answers through a dialog, not through an activity result, so onActivityResult
// has nothing to handle and returns false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
