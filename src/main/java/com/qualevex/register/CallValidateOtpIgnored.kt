/*
 * Validation-result callback that ignores the Boolean it receives and does nothing.
 */
package com.qualevex.register

object CallValidateOtpIgnored : (Boolean) -> Unit {
    override fun invoke(isValid: Boolean) {
    }

}
