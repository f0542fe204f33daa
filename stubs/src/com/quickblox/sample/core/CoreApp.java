// Stand-in for the QuickBlox "sample-core" module (a source module of QuickBlox's samples, never published):
// the Application base class that keeps the running instance.
package com.quickblox.sample.core;

import android.app.Application;

public class CoreApp extends Application {
    private static CoreApp instance;

    public static synchronized CoreApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (CoreApp.class) {
            instance = this;
        }
    }
}
