/*
 * Handles the main button of the mobile/OTP screen. While the mobile layout is visible, it
 * validates the country code and number and then requests an OTP, or moves on to the password step
 * once verified. Otherwise it submits the typed OTP for validation through ValidateOtpCallback.
 */
package com.qualevex.register

import android.support.v7.widget.AppCompatEditText
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.qualevex.R

class MobileOtpClickListener(val mobileFragment: MobileOTPFragment) : View.OnClickListener {
    override fun onClick(button: View) {
        // The visibility of mobileLayout selects the mode; a null rootView falls through to the
        // OTP branch.
        if (mobileFragment.rootView != null && mobileFragment.rootView!!.findViewById<LinearLayout>(R.id.mobileLayout)?.visibility == View.VISIBLE) {
            if (!mobileFragment.otpVerified) {
                // Checks run in order (country code, non-empty number, then length), and each
                // failure shows a toast and returns.
                if (mobileFragment.rootView?.findViewById<AppCompatEditText>(R.id.edMobileISDCode)?.text.isNullOrBlank()) {
                    Toast.makeText(mobileFragment.activity,
                            "Please select your country",
                            Toast.LENGTH_LONG).show()
                    return
                }
                if ((mobileFragment.rootView?.findViewById<AppCompatEditText>(R.id.edMobile)?.text?.toString()?.length ?: 0) <= 0) {
                    Toast.makeText(mobileFragment.activity,
                            mobileFragment.getString(R.string.mobile_required),
                            Toast.LENGTH_LONG).show()
                    return
                }
                // The number must have 7 to 13 characters inclusive, so 6 or 14 characters is
                // rejected and 10 passes.
                if (7 > (mobileFragment.rootView?.findViewById<AppCompatEditText>(R.id.edMobile)?.text?.toString()?.length ?: 0)
                        || 13 < (mobileFragment.rootView?.findViewById<AppCompatEditText>(R.id.edMobile)?.text?.toString()?.length ?: 0)) {
                    Toast.makeText(mobileFragment.activity,
                            mobileFragment.getString(R.string.error_invalid_mobile),
                            Toast.LENGTH_LONG).show()
                    return
                }
                mobileFragment.getOTPToken()
            } else {
                // Once verified, only a RegistrationActivity host advances; any other host gets no
                // action.
                when (mobileFragment.activity) {
                    is RegistrationActivity -> {
                        (mobileFragment.activity as RegistrationActivity).showPasswordFragment()
                    }
                    else -> {
                    }
                }
            }
        } else {
            if (mobileFragment.rootView?.findViewById<AppCompatEditText>(R.id.edOTP)?.text.isNullOrBlank()) {
                Toast.makeText(mobileFragment.activity,
                        R.string.otp_required,
                        Toast.LENGTH_LONG).show()
            } else {
                // A missing OTP field sends an empty string, and the callback keeps this listener
                // so it can reach the fragment.
                mobileFragment.callValidateOTPApi(
                        mobileFragment.rootView?.findViewById<AppCompatEditText>(R.id.edOTP)?.text?.toString()
                                ?: "",
                        ValidateOtpCallback(this)
                )
            }
        }
    }
}
