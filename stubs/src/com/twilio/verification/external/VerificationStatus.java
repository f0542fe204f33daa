// Stand-in for the Twilio Verification SDK's VerificationStatus (not served).
package com.twilio.verification.external;

public class VerificationStatus {
    public enum State {
        STARTED,
        AWAITING_VERIFICATION,
        SUCCESS,
        ERROR
    }

    private final State state;

    public VerificationStatus(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
