/*
 * Signs in to QuickBlox by posting signInToQuickBlox to the main thread from the background step.
 * Unlike the help and notification tasks, it shows no loader, and its pre and post hooks do
 * nothing.
 */
package com.qualevex.dashboard

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper

internal class CallQuickBloxAsyncTask(private val activity: HomeActivity) : AsyncTask<String, String, String>() {

    override fun onPreExecute() {
    }

    override fun doInBackground(vararg params: String): String? {
        Handler(Looper.getMainLooper()).post {
            /**
             * Login into QuickBlox Account
             */
            activity.signInToQuickBlox()
        }
        // The null result only ends the task; sign-in itself runs later on the main thread.
        return null
    }

    override fun onProgressUpdate(vararg text: String) {

    }

    override fun onPostExecute(result: String?) {

    }
}
