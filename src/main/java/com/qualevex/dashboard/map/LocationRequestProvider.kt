/*
 * Builds a new high-accuracy location request on each call.
 */
package com.qualevex.dashboard.map

import com.google.android.gms.location.LocationRequest

internal object LocationRequestProvider : () -> LocationRequest {
    override fun invoke(): LocationRequest =
            LocationRequest.create().apply {
                // Intervals are in milliseconds: updates every 5 s, but accepted as often as every
                // 2 s.
                interval = 5000
                fastestInterval = 2000
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }
}
