/*
 * Handles a failed profile load. It hides the loader and falls back to a cached user, and it warns
 * the user with a toast when the host could not be resolved.
 */
package com.qualevex.dashboard.profile

import android.content.Context
import android.widget.Toast
import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.store.AppData
import java.net.UnknownHostException

class ApproachabilityErrorHandler(val context: Context, val appData: AppData, val fragment: ProfileFragment, val approachability: Int) : Function1<Throwable, Unit> {
	override fun invoke(throwable: Throwable) {
		fragment.hideLoader()
		if (context is HomeActivity) {
			// Uses the user that HomeActivity last loaded, and otherwise the session user; with
			// any other context, fragment.user keeps its current value.
			fragment.user = if (context.loadedCurrentUser != null) context.loadedCurrentUser else appData.session?.user
		}
		
		// Only UnknownHostException shows a toast; any other failure just hides the loader.
		if (throwable is UnknownHostException) {
			val toast = Toast.makeText(fragment.activity, R.string.no_internet, Toast.LENGTH_LONG)
			toast.show()
		}
	}
}
