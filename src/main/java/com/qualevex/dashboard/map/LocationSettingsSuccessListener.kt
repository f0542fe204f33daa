package com.qualevex.dashboard.map

import android.support.v4.app.FragmentActivity

import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener

internal class LocationSettingsSuccessListener(private val activity: FragmentActivity, private val fragment: MapFragment) : OnSuccessListener<LocationSettingsResponse> {
    /**
     * Location tracking starts only after the settings check succeeds; the failure path offers a
     * resolution dialog instead.
     */
    override fun onSuccess(locationSettingsResponse: LocationSettingsResponse) {
        // All location settings are satisfied. The client can initialize
        // location requests here.
        fragment.activateFusedLocation(activity)
    }
}
