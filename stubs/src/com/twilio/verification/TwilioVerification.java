// Stand-in for the Twilio Verification SDK 1.0 (com.twilio:verification, not served by any registry).
// The SDK sends an SMS through Twilio and reads it back on the phone; neither can happen here. The
// stand-in takes the request and broadcasts its status, as the SDK does, on the action
// "com.twilio.verification.current_status": STARTED, since no SMS will ever arrive. The app's working
// verification path is the Twilio REST one, answered by the stand-in server.
package com.twilio.verification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.twilio.verification.external.VerificationStatus;
import com.twilio.verification.external.Via;

public class TwilioVerification {
    public static final String ACTION_CURRENT_STATUS = "com.twilio.verification.current_status";
    private static final String EXTRA_STATE = "com.twilio.verification.state";

    private final Context context;

    public TwilioVerification(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startVerification(String jwtToken, Via via) {
        Log.d("TwilioVerification", "stand-in verification started via " + via);
        Intent intent = new Intent(ACTION_CURRENT_STATUS);
        intent.putExtra(EXTRA_STATE, VerificationStatus.State.STARTED.name());
        context.sendBroadcast(intent);
    }

    public static VerificationStatus getVerificationStatus(Intent intent) {
        String state = intent == null ? null : intent.getStringExtra(EXTRA_STATE);
        return new VerificationStatus(state == null ? VerificationStatus.State.ERROR : VerificationStatus.State.valueOf(state));
    }
}
