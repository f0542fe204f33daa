// Stand-in for the Twilio Verification SDK's Via (not served).
package com.twilio.verification.external;

public enum Via {
    SMS,
    CALL
}
