/*
 * AsyncTask that posts loadUsersFromQb to the main thread and hides the loader in onPostExecute.
 * Because doInBackground returns right after posting, onPostExecute is not held back until that
 * call finishes.
 */
package com.qualevex.dashboard.addfriend.fragments

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper

class CallQuickBloxTask  (private val owner: FriendProfileFrag) : AsyncTask<String, String, String?>() {

    override fun onPreExecute() {

    }

    override fun doInBackground(vararg params: String?): String? {
        // Loading the QuickBlox users has to run on the main thread
        val mainHandler = Handler(Looper.getMainLooper())

        mainHandler.post {
            owner.loadUsersFromQb()
        }

            return null
    }

    override fun onProgressUpdate(vararg text: String?) {

    }

    override fun onPostExecute(result: String?) {
        owner.hideLoader()
    }
}
