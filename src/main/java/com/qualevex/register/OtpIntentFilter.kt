/*
 * Builds the IntentFilter for the verification-status broadcast that OtpStatusReceiver handles.
 */
package com.qualevex.register

import android.content.IntentFilter

object OtpIntentFilter : () -> IntentFilter {
    override fun invoke(): IntentFilter = IntentFilter("com.twilio.verification.current_status")
}
