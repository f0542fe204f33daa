/*
 * Shows HomeActivity's loader, posts a QuickBlox user load for the activity's pushUserid to the
 * main thread, and hides the loader when the task ends. Only the posting happens in the
 * background, so the loader can disappear before the load completes.
 */
package com.qualevex.dashboard

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper

internal class CallQuickBloxAsyncNotificationTask(private val activity: HomeActivity) : AsyncTask<String, String, String>() {

    override fun onPreExecute() {
        activity.showLoader()
    }

    override fun doInBackground(vararg params: String): String? {
        Handler(Looper.getMainLooper()).post {
            /**
             * Load the QuickBlox user with the push notification's user id
             */
            activity.loadUsersFromQb(activity.pushUserid)
        }
        return null
    }

    override fun onProgressUpdate(vararg text: String) {

    }

    override fun onPostExecute(result: String?) {
        activity.hideLoader()
    }
}
