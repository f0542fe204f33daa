/*
 * Returns a new intent filter on each call that matches only the SMS Retriever's message-retrieved
 * broadcast.
 */
package com.qualevex.register

import android.content.IntentFilter

import com.google.android.gms.auth.api.phone.SmsRetriever

object SmsIntentProvider : () -> IntentFilter {

    override fun invoke(): IntentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
}
