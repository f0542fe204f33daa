// Stand-in for QuickBlox "sample-core" ResourceUtils: resource values of the running app.
package com.quickblox.sample.core.utils;

import com.quickblox.sample.core.CoreApp;

public class ResourceUtils {
    public static int getDimen(int dimenId) {
        return CoreApp.getInstance().getResources().getDimensionPixelSize(dimenId);
    }
}
