/*
 * Handles an OTP failure by hiding the loader and dismissing the dialog. It then shows a
 * network-error toast and resets otpDialogShown to false.
 */
package com.qualevex.dashboard.profile

import android.app.Dialog
import android.widget.Toast
import com.qualevex.R

class OtpErrorHandler(private val profileFragment: ProfileSettingsFragment, private val dialog: Dialog)
    : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        profileFragment.hideLoader()
        it.printStackTrace()
        dialog.dismiss()
        Toast.makeText(profileFragment.activity, R.string.network_error, Toast.LENGTH_LONG).show()
        profileFragment.otpDialogShown = false
    }
}
