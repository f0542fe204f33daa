// Stand-in for the QuickBlox Android SDK 3.x enum QBPushType.
package com.quickblox.messages.model;

public enum QBPushType {
    GCM, APNS
}
