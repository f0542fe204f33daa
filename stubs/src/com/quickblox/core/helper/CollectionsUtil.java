// Stand-in for the QuickBlox Android SDK 3.x helper CollectionsUtil.
package com.quickblox.core.helper;

import java.util.Collection;

public class CollectionsUtil {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
