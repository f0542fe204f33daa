/*
 * Defines the two-way contract for the splash screen: the view exposes the permission, settings
 * and navigation steps, and the presenter picks the next screen, reads GPS and sends the device
 * token.
 */
package com.qualevex.splash

import android.location.Location

import com.qualevex.BasePresenter
import com.qualevex.BaseView
import com.qualevex.utils.GPSTracker

interface SplashContract {
    interface Presenter : BasePresenter {
        fun determineNextActivity()

        fun fetchGPS(gpsTracker: GPSTracker): Location?

        fun fetchLocation()

        fun countdownTimer()

        fun updateDeviceToken()
    }

    interface View : BaseView<Presenter> {
        fun checkLocationPermission()

        fun showLocationRequest()

        fun createLocationRequest()

        fun showNoPermission()

        fun openLoginActivity()

        fun openRegistrationActivity()

        fun openDashboard()

        fun openSocialConnect()
    }
}
