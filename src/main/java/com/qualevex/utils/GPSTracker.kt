package com.qualevex.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.support.v4.content.ContextCompat

/**
 * Reads the device's position from Android's LocationManager: the newest last-known fix of the
 * GPS and network providers that are switched on.
 */
class GPSTracker(private val context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    private val enabledProviders: List<String>
        get() = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { locationManager?.isProviderEnabled(it) == true }

    /**
     * True when location may be read (permission granted) and at least one provider is on.
     */
    val canGetLocation: Boolean
        get() = hasPermission() && enabledProviders.isNotEmpty()

    /**
     * Null without permission or when no enabled provider has a fix yet.
     */
    @SuppressLint("MissingPermission")
    fun getLocation(): Location? {
        if (!hasPermission()) return null
        return enabledProviders.mapNotNull { locationManager?.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }

    private fun hasPermission() =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
