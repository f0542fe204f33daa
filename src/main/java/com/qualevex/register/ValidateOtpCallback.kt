/*
 * Applies the OTP validation result to the fragment. Success marks it ALL_DONE and verified, shows
 * a toast and moves a RegistrationActivity to the password step. Failure returns it to
 * SHOWING_OTP, shows an error toast and shows the OTP field in place of the mobile field.
 */
package com.qualevex.register

import android.support.v7.widget.AppCompatEditText
import android.view.View
import android.widget.Toast
import com.qualevex.R

class ValidateOtpCallback(private val listener: MobileOtpClickListener) : (Boolean) -> Unit {
    override fun invoke(isValid: Boolean) {
        if (isValid) {
            listener.mobileFragment.state = MobileOTPFragment.STATE.ALL_DONE
            listener.mobileFragment.otpVerified = true
            // The toast and navigation run inside try, so a failure there happens after the flags
            // are already set and is only printed.
            try {
                Toast.makeText(listener.mobileFragment.activity,
                        R.string.mobile_verified,
                        Toast.LENGTH_LONG).show()
                when (listener.mobileFragment.activity) {
                    is RegistrationActivity -> {
                        (listener.mobileFragment.activity as RegistrationActivity).showPasswordFragment()
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            listener.mobileFragment.state = MobileOTPFragment.STATE.SHOWING_OTP
            try {
                Toast.makeText(listener.mobileFragment.activity,
                        listener.mobileFragment.getString(R.string.error_invalid_otp),
                        Toast.LENGTH_LONG).show()

                // Swapping the two visibilities keeps the user on OTP entry for another attempt.
                listener.mobileFragment.rootView?.findViewById<AppCompatEditText>(R.id.edMobile)?.visibility = View.GONE
                listener.mobileFragment.rootView?.findViewById<AppCompatEditText>(R.id.edOTP)?.visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
