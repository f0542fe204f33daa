/*
 * Builds a new SmsReceiver on each call, and every one shares this provider's fragment.
 */
package com.qualevex.register

class SmsReceiverProvider(val fragment: MobileOTPFragment): () -> SmsReceiver {

    override fun invoke(): SmsReceiver = SmsReceiver(this)
}
