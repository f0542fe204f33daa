/*
 * Handles a successful profile load by hiding the loader and storing the returned user on the
 * fragment. When the host is HomeActivity, it also keeps that user there so the error handler can
 * fall back to it later.
 */
package com.qualevex.dashboard.map

import android.content.Context

import com.qualevex.api.LoadProfileAPIResponse
import com.qualevex.dashboard.HomeActivity

internal class LoadProfileSuccessHandler(private val context: Context?, private val fragment: MapFragment, private val forceload: Boolean) : (LoadProfileAPIResponse) -> Unit {
    override fun invoke(it: LoadProfileAPIResponse) {
        fragment.hideLoader()
        fragment.user = it.data.user
        if (context is HomeActivity) {
            context.loadedCurrentUser = fragment.user
        }
    }
}
