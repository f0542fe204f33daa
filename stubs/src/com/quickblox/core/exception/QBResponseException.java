// Stand-in for the QuickBlox Android SDK 3.x: the error a failed request reports (HTTP code and server message).
package com.quickblox.core.exception;

public class QBResponseException extends Exception {
    private final int httpStatusCode;

    public QBResponseException(int httpStatusCode, String message) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
