// Stand-in for the QuickBlox Android SDK 3.x QBChatException.
package com.quickblox.chat.exception;

public class QBChatException extends Exception {
    public QBChatException(String message) {
        super(message);
    }
}
