/*
 * Receives the last known location after only some permissions are granted. It takes the same
 * steps as the full-grant listener: it skips a null location or one with a zero coordinate,
 * otherwise it stores the coordinates as strings and has the fragment show the current location.
 */
package com.qualevex.dashboard.map

import android.location.Location
import android.util.Log

import com.google.android.gms.tasks.OnSuccessListener

internal class OnPartialPermissionsGrantedListener(private val callback: ActivateFusedLocationCallback) : OnSuccessListener<Location>{
    override fun onSuccess(location: Location?) {
        location?.let {
            if ((it.latitude != 0.0) && (it.longitude != 0.0)) {
                callback.fragment.appData?.latitude = it.latitude.toString()
                callback.fragment.appData?.longitude = it.longitude.toString()
                callback.fragment.showCurrentLocation()
                Log.d("location_update", it.latitude.toString() + " " + it.longitude.toString())
            }
        }
    }
}
