/*
 * Writes a debug log line under a fixed tag when the Play Services task it listens to fails.
 */
package com.qualevex.register

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

class RequestOtpFailureListener internal constructor() : OnFailureListener{

    override fun onFailure(e: Exception) {
        Log.d("MySMSRetriever","Exception " + e.stackTrace)
    }
}
