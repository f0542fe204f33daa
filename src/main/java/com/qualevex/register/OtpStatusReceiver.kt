/*
 * Receives verification-status broadcasts, logs the state, data and extras, and passes the state
 * to the fragment held by its OtpReceiverProvider owner.
 */
package com.qualevex.register

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.twilio.verification.TwilioVerification

class OtpStatusReceiver(private val owner: OtpReceiverProvider) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        // The intent carries the current verification status
        val verificationStatus = TwilioVerification.getVerificationStatus(intent)
        val statusName = verificationStatus.state.name
        Log.d("Broadcast", "Status $statusName")
        Log.d("Broadcast", "data ${intent.data}")
        Log.d("Broadcast", "extra ${intent.extras}")

        // Every broadcast is forwarded whatever its state; the fragment decides how to react.
        owner.fragment.onOTPReceived(verificationStatus.state)
    }
}
