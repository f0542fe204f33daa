/*
 * Starts fused location updates on the owning MapFragment once location permissions come back,
 * then passes the last known location to a success listener. Full and partial grants take the same
 * steps but hand the location to different listener classes; a full denial does nothing. If the
 * fragment's location client is null, the safe calls skip both steps.
 */
package com.qualevex.dashboard.map

import android.annotation.SuppressLint

import com.rivuchk.mpermissionhandler.PermissionManager

internal class ActivateFusedLocationCallback(val fragment: MapFragment) : PermissionManager.PermissionRequestCallback {
    @SuppressLint("MissingPermission")
    override fun onAllPermissionsGranted(permissions: Array<out String>?) {
        // The null looper argument makes updates arrive on the calling thread's looper.
        fragment.fusedLocationClient?.requestLocationUpdates(fragment.locationRequest, fragment.locationCallback, null)
        fragment.fusedLocationClient?.lastLocation?.addOnSuccessListener(OnAllPermissionsGrantedListener(this))
    }

    @SuppressLint("MissingPermission")
    override fun onPartialPermissionsGranted(grantedPermissions: Array<out String>?) {
        fragment.fusedLocationClient?.requestLocationUpdates(fragment.locationRequest, fragment.locationCallback, null)
        fragment.fusedLocationClient?.lastLocation?.addOnSuccessListener(OnPartialPermissionsGrantedListener(this))
    }

    override fun onAllPermissionsDenied(deniedPermissions: Array<out String>?) {}
}
