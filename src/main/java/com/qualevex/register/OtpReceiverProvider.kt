package com.qualevex.register

/**
 * Each call builds a new OtpStatusReceiver bound to this provider.
 */
class OtpReceiverProvider(val fragment: MobileOTPFragment): () -> OtpStatusReceiver {

    override fun invoke(): OtpStatusReceiver = OtpStatusReceiver(this)
}
