package com.qualevex.register

/**
 * Each call builds a new OtpReceiver bound to this provider.
 */
class OtpReceiverProvider(val fragment: MobileOTPFragment): () -> OtpReceiver {

    override fun invoke(): OtpReceiver = OtpReceiver(this)
}
