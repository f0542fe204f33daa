// Stand-in for the Facebook SDK's FacebookException (see FacebookSdk.java for why it is a stand-in).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
