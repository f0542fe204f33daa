package com.qualevex.dashboard.map

import android.content.IntentSender
import android.support.v4.app.FragmentActivity

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.OnFailureListener

internal class LocationSettingsFailureListener(private val activity: FragmentActivity, private val fragment: MapFragment) : OnFailureListener {
    override fun onFailure(e: Exception) {
        // Non-resolvable failures are ignored, so location stays off.
        if (e is ResolvableApiException) {
            // Location settings are not satisfied, but this can be fixed
            // by showing the user a dialog.
            try {
                // Show the dialog by calling startResolutionForResult().
                e.startResolutionForResult(activity, fragment.REQUEST_CHECK_SETTINGS)
            } catch (sendEx: IntentSender.SendIntentException) {
                // A failed dialog launch is only logged. Otherwise the result reaches the
                // activity's onActivityResult with REQUEST_CHECK_SETTINGS.
                sendEx.printStackTrace()
            }

        }
    }
}
