/*
 * Shows HomeActivity's loader, posts a QuickBlox user load for ADMIN_QUICKBLOX_EXTERNAL_ID to the
 * main thread, and hides the loader when the task ends. doInBackground only posts the work and
 * returns null, so onPostExecute can hide the loader before loadUsersFromQb has finished.
 */
package com.qualevex.dashboard

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper

internal class CallQuickBloxAsyncHelpTask(private val activity: HomeActivity) : AsyncTask<String, String, String>() {

    override fun onPreExecute() {
        activity.showLoader()
    }

    override fun doInBackground(vararg params: String): String? {
        // The posted block runs on the main looper, not on the task's worker thread.
        Handler(Looper.getMainLooper()).post {
            /**
             * Load the QuickBlox user with the admin's external id
             */
            activity.loadUsersFromQb(activity.ADMIN_QUICKBLOX_EXTERNAL_ID)
        }
        return null
    }

    override fun onProgressUpdate(vararg text: String) {

    }

    override fun onPostExecute(result: String?) {
        activity.hideLoader()
    }
}
