/*
 * Logs the outcome of a QuickBlox call that returns no value: success writes the Void result to
 * the error log under the QBUSER tag, and failure prints the exception's stack trace.
 */
package com.qualevex.dashboard

import android.os.Bundle
import android.util.Log

import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException

class OnResumeQbCallback:QBEntityCallback<Void>{
    override fun onSuccess(aVoid: Void?, baseBundle: Bundle?) {
        Log.e("QBUSER",aVoid.toString())
    }

    override fun onError(qbResponseException: QBResponseException) {
        qbResponseException.printStackTrace()
    }

}
