/*
 * Writes a debug log line under a fixed tag when the Play Services task succeeds.
 */
package com.qualevex.register

import android.util.Log

import com.google.android.gms.tasks.OnSuccessListener

class RequestOtpSuccessListener internal constructor() : OnSuccessListener<Void>{

    override fun onSuccess(result: Void?) {
        Log.d("MySMSRetriever","Started")
    }
}
