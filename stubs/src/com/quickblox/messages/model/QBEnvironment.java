// Stand-in for the QuickBlox Android SDK 3.x enum QBEnvironment.
package com.quickblox.messages.model;

public enum QBEnvironment {
    DEVELOPMENT, PRODUCTION
}
