/*
 * Tests SplashActivity started as the launcher. setUp readies the device at a fixed location.
 * Without a stored session the splash gets location permission, stores the coordinates and opens
 * SignInOptionsActivity. With a logged-in session it opens HomeActivity. With both location
 * providers off it stays on the splash screen and shows a message.
 */
package com.qualevex.start

import android.Manifest
import android.content.pm.PackageManager
import com.qualevex.AppDriver
import com.qualevex.QualeVexApplication
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.Session
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.loginoptions.SignInOptionsActivity
import com.qualevex.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J1 the app's start: SplashActivity as the launcher opens it. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val server = AppDriver.server()
    private val device = AppDriver()

    @Before
    fun setUp() {
        server.reset()
        // These coordinates are later expected back as the stored strings "12.9716" and "77.5946".
        device.deviceReady(lat = 12.9716, lng = 77.5946)
    }

    @Test
    fun withoutSessionAsksForLocationStoresItAndOpensSignInOptions() {
        assertTrue(device.app is QualeVexApplication)
        device.launch(SplashActivity::class.java)
        device.waitFor(SignInOptionsActivity::class.java, 20_000)
        // Fine location permission ends up granted.
        assertEquals(PackageManager.PERMISSION_GRANTED, device.app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION))
        val appData = AppData(device.app)
        assertEquals("12.9716", appData.latitude)
        assertEquals("77.5946", appData.longitude)
    }

    @Test
    fun withLoggedInSessionOpensHome() {
        val id = Accounts.signUp("ann@example.com", "secret1")
        // A session marked logged in, for an account created on the server, is stored before
        // launch so the splash finds it.
        AppData(device.app).session = Session(true, true, User(userID = id, name = "Test User", email = "ann@example.com", userName = "ann"))
        device.launch(SplashActivity::class.java)
        device.waitFor(HomeActivity::class.java, 30_000)
    }

    @Test
    fun locationTurnedOffStopsWithAMessage() {
        val lm = device.app.getSystemService(android.location.LocationManager::class.java)
        // Both the GPS and the network provider are turned off, so no location source is enabled.
        org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false)
        org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false)
        device.launch(SplashActivity::class.java)
        device.waitUntil(20_000, "the location message") { ShadowToast.getTextOfLatestToast() == "Please turn on your location to continue with QualeVex" }
        // The app stays on the splash screen instead of moving on.
        assertTrue(device.top is SplashActivity)
    }
}
