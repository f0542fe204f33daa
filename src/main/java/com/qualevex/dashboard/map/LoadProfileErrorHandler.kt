/*
 * Handles a failed profile load by hiding the fragment's loader and falling back to an already
 * known user when the host is HomeActivity. It shows a no-internet toast only for unknown-host
 * errors.
 */
package com.qualevex.dashboard.map

import android.content.Context
import android.widget.Toast

import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.store.AppData

import java.net.UnknownHostException

internal class LoadProfileErrorHandler(private val context: Context, private val appData: AppData, private val fragment: MapFragment, private val forceload: Boolean) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        fragment.hideLoader()
        if(context is HomeActivity) {
            // Prefers the user HomeActivity already loaded, then the session user; the result is
            // null if neither exists.
            fragment.user = context.loadedCurrentUser?:appData.session?.user
        }
        if (it is UnknownHostException) {
            val toast = Toast.makeText(fragment.activity, R.string.no_internet, Toast.LENGTH_LONG)
            toast.show()
        }
    }
}
