// Stand-in for the QuickBlox Android SDK 3.x enum QBNotificationChannel.
package com.quickblox.messages.model;

public enum QBNotificationChannel {
    GCM, APNS, EMAIL
}
