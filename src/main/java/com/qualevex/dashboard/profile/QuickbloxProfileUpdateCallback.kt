/*
 * QuickBlox user update callback that only logs on success and prints the stack trace on error;
 * nothing is retried or shown to the user.
 */
package com.qualevex.dashboard.profile

import android.os.Bundle
import android.util.Log
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.model.QBUser

class QuickbloxProfileUpdateCallback : QBEntityCallback<QBUser> {
	override fun onSuccess(updatedUser: QBUser?, args: Bundle?) {
		Log.e("Tag", "updated")
	}
	
	override fun onError(e: QBResponseException) {
		e.printStackTrace()
	}
}
