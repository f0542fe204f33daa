/*
 * Drives the splash flow from start(), which sends the device token and then waits three seconds
 * before asking the view to check location permission. Once the view has a location, it calls
 * determineNextActivity, which opens the dashboard for a logged-in session and login otherwise.
 */
package com.qualevex.splash

import android.location.Location
import android.os.Build
import android.os.SystemClock
import android.util.Base64

import com.qualevex.api.APIClient
import com.qualevex.data.Session
import com.qualevex.data.store.AppData
import com.qualevex.utils.GPSTracker

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.text.Charsets

class SplashPresenter(
        val view: SplashContract.View,
        val appData: AppData
) : SplashContract.Presenter {
    override fun determineNextActivity() {
        // Ignore calls within 3 seconds of the previous navigation
        if (SystemClock.elapsedRealtime() - lastTime >= 3000) {
            lastTime = SystemClock.elapsedRealtime()
            val session: Session? = appData.session
            if (session != null && session.isLoggedIn) {
                view.openDashboard()
            } else if (session != null && session.isRegistered) {
                view.openLoginActivity()
            } else {
                view.openLoginActivity()
            }
        }
    }

    override fun fetchGPS(gpsTracker: GPSTracker): Location? {
        return gpsTracker.getLocation()
    }

    override fun fetchLocation() {
        view.checkLocationPermission()
    }

    override fun start() {
        updateDeviceToken()
        countdownTimer()
    }

    override fun countdownTimer() {
        // The timer emits once after 3 s, and the callback is delivered on the main thread because
        // fetchLocation calls into the view.
        Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    fetchLocation()
                }
    }

    var lastTime: Long = 0

    override fun updateDeviceToken() {
        try {
            // Sends the user ID (empty without a session), Base64 of Build.ID and the stored
            // device token; the response and errors are ignored, and the catch only sees
            // exceptions thrown while building the call.
            APIClient
                    .apiService
                    .updateDeviceToken(
                            appData.session?.user?.userID ?: "",
                            Base64.encodeToString(
                                    Build.ID
                                            .toString()
                                            .toByteArray(Charsets.UTF_8), Base64.CRLF),
                            appData.deviceToken)
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onNext = {

                            },
                            onError = {

                            }
                    )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
