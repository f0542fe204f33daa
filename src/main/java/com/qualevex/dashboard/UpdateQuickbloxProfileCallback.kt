/*
 * Handles the outcome of a QuickBlox user update: success writes one error-level log line, failure
 * prints the stack trace, and nothing is returned or rethrown.
 */
package com.qualevex.dashboard

import android.os.Bundle
import android.util.Log

import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.model.QBUser

class UpdateQuickbloxProfileCallback internal constructor() :
    QBEntityCallback<QBUser> {

    override fun onSuccess(qbUser: QBUser?, bundle: Bundle?) {
        Log.e("Tag", "updated")
    }

    override fun onError(e: QBResponseException) {
        e.printStackTrace()

    }
}
