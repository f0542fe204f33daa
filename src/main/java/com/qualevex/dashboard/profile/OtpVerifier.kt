/*
 * Checks the SMS code typed into the OTP dialog against the mobile number currently entered in
 * ProfileSettingsFragment. As a (String, Dialog) -> Unit it serves as the dialog's submit
 * callback, and it passes the same fragment and dialog to both result handlers.
 */
package com.qualevex.dashboard.profile

import android.app.Dialog
import android.widget.EditText
import com.qualevex.R
import com.qualevex.api.APIClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class OtpVerifier(private val fragment: ProfileSettingsFragment) : (String, Dialog) -> Unit {
    /**
     * Number and dial code are read from the fragment's fields when the code is submitted, so they
     * reflect edits made meanwhile; a missing view gives an empty string.
     */
    override fun invoke(otp: String, dialog: Dialog) {
        fragment.showLoader()

        // Check the entered OTP against the mobile number
        APIClient.twilioAPIService.checkVerification(
            fragment.rootView?.findViewById<EditText>(R.id.etProfileMobile)?.text?.toString() ?: "",
            otp,
            fragment.rootView?.findViewById<EditText>(R.id.edMobileISDCode)?.text?.toString() ?: ""
        )
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = OtpErrorHandler(fragment, dialog),
                onNext = OtpVerifiedHandler(fragment, dialog)
            )
    }
}
