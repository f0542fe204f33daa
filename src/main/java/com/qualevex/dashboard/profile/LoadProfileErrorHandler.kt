/*
 * Handles a failed profile load. It hides the loader, puts a previously known user back on
 * ProfileFragment, and shows a toast when the failure was an unknown host.
 */
package com.qualevex.dashboard.profile

import android.content.Context
import android.widget.Toast
import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import java.net.UnknownHostException

class LoadProfileErrorHandler(private val context: Context,
                              private val appData: AppData,
                              private val profileFragment: ProfileFragment,
                              private val forceload: Boolean,
                              private val showBuyingOpt: Boolean) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        profileFragment.hideLoader()
        // The user is set only when the context is a HomeActivity; any other context leaves
        // profileFragment.user as it was.
        if (context is HomeActivity) {
            // Fallback order: first the user cached on HomeActivity, which
            // LoadProfileResponseHandler sets after a success, then the stored session's user.
            // With neither, the user becomes null.
            var loadedUser: User? = null
            if (context.loadedCurrentUser != null) {
                loadedUser = context.loadedCurrentUser
            } else {
                val session = appData.session
                if (session != null) {
                    loadedUser = session.user
                }
            }
            profileFragment.user = loadedUser
        }
        // Only an UnknownHostException shows R.string.no_internet; every other error shows no
        // message.
        if (t is UnknownHostException) {
            val toast = Toast.makeText(
                profileFragment.activity, R.string.no_internet,
                Toast.LENGTH_LONG
            )
            toast.show()
        }
    }
}
