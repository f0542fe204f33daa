/*
 * Keeps the verification state from each received broadcast in a public field, read through
 * TwilioVerification. It stays null until the first broadcast arrives, and each later one
 * overwrites it.
 */
package com.qualevex.register

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.twilio.verification.TwilioVerification
import com.twilio.verification.external.VerificationStatus

class MyVerificationReceiver : BroadcastReceiver() {

   var state: VerificationStatus.State? = null

    override fun onReceive(context: Context, intent: Intent) {
        val verificationStatus = TwilioVerification.getVerificationStatus(intent)
        state = verificationStatus.state
    }
}
