/*
 * No-op callback for when an OTP fetch finishes; invoking it does nothing.
 */
package com.qualevex.register

object CallFetchOtpDone : () -> Unit {
    override fun invoke() {
    }

}
