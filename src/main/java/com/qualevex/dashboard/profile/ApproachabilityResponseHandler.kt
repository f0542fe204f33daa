/*
 * On a successful profile load, hides the loader and puts the returned user on the fragment.
 */
package com.qualevex.dashboard.profile

import android.content.Context
import com.qualevex.api.LoadProfileAPIResponse
import com.qualevex.dashboard.HomeActivity

class ApproachabilityResponseHandler(val context: Context, val fragment: ProfileFragment, val approachability: Int) : Function1<LoadProfileAPIResponse, Unit> {
	override fun invoke(response: LoadProfileAPIResponse) {
		fragment.hideLoader()
		fragment.user = response.data.user
		// Caching the user on HomeActivity lets the error handler fall back to it after a later
		// failed load.
		if (context is HomeActivity) {
			context.loadedCurrentUser = fragment.user
		}
	}
}
