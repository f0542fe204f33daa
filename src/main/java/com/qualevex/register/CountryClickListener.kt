/*
 * Click handler for the country-code field: it clears any earlier OTP verification, opens a bottom
 * sheet of countries wired to selection and cancel callbacks, and hides the resend-OTP link.
 */
package com.qualevex.register

import android.support.v7.widget.AppCompatEditText
import android.view.View
import android.widget.TextView
import com.qualevex.R
import com.qualevex.ui.dialogs.BottomSheetFragment

class CountryClickListener(val mobileFragment: MobileOTPFragment) : View.OnClickListener {
    override fun onClick(clickedView: View) {
        // Changing country invalidates a previous verification, so the flag and the entered OTP
        // are reset first.
        mobileFragment.otpVerified = false
        mobileFragment.rootView?.findViewById<AppCompatEditText>(R.id.edOTP)?.run { setText("") }
        BottomSheetFragment().apply {
            show(mobileFragment.childFragmentManager, tag)
            setOnItemSelected(CountrySelectedCallback(this@CountryClickListener, clickedView))
            setOnCancel(CountrySheetCancelled(this@CountryClickListener))
        }
        mobileFragment.rootView?.findViewById<TextView>(R.id.tvResendOTP)?.visibility = View.INVISIBLE
    }
}
