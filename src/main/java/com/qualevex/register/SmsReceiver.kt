/*
 * Handles SMS Retriever broadcasts for the OTP screen. On a success status it takes the first run
 * of digits from the message, writes it into the fragment's OTP field and clicks the next button
 * to submit it. Other status codes, such as a timeout, are ignored.
 */
package com.qualevex.register

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v7.widget.AppCompatEditText
import android.util.Log
import android.widget.ImageView

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.qualevex.R

class SmsReceiver(private val provider: SmsReceiverProvider) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            val status = extras.get(SmsRetriever.EXTRA_STATUS)

            when ((status as Status).statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // Get SMS message contents
                    val message = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                    Log.d("SMS", "Message $message")
                    // The code is the message's first run of digits; the app hash at its end may hold digits too
                    val number = "[0-9]+".toRegex().find(message)?.value ?: ""
                    Log.d("SMS", "number $number")
                    // Both views are looked up through the provider's fragment, so nothing happens
                    // if that fragment has no view.
                    provider.fragment.rootView?.findViewById<AppCompatEditText>(R.id.edOTP)?.setText(number);
                    provider.fragment.rootView?.findViewById<ImageView>(R.id.ivNext)?.performClick()

                }
            }
        }
    }
}
