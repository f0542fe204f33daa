// Stand-in for the QuickBlox Android SDK 3.x enum QBNotificationType.
package com.quickblox.messages.model;

public enum QBNotificationType {
    PUSH, EMAIL
}
