// Stand-in for QuickBlox "sample-core" CoreConfigUtils: the base of the app's ConfigUtils.
package com.quickblox.sample.core.utils.configs;

public class CoreConfigUtils {
}
