/*
 * Handles a successful OTP check by hiding the loader, dismissing the dialog, marking the mobile
 * number saved and showing a verified toast. It also resets otpDialogShown and sets a green tick
 * on the validate-OTP image. The response itself is never read.
 */
package com.qualevex.dashboard.profile

import android.app.Dialog
import android.widget.ImageView
import android.widget.Toast
import com.qualevex.R
import com.qualevex.api.twilio.CheckVerificationResponse

class OtpVerifiedHandler(private val profileFragment: ProfileSettingsFragment, private val dialog: Dialog)
    : (CheckVerificationResponse?) -> Unit {
    override fun invoke(it: CheckVerificationResponse?) {
        profileFragment.hideLoader()
        dialog.dismiss()
        // Setting this flag stops OnResumeAction from taking its unsaved-mobile branch.
        profileFragment.mobileSaved = true
        Toast.makeText(profileFragment.activity, R.string.mobile_verified, Toast.LENGTH_LONG).show()
        profileFragment.otpDialogShown = false
        (profileFragment.rootView?.findViewById(R.id.imgValidateOTP) as ImageView?)?.setImageResource(R.drawable.green_tick_icon)
    }
}
