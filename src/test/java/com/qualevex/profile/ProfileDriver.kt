package com.qualevex.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.widget.TextView
import com.qualevex.AppDriver
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.profile.ProfileFragment
import com.qualevex.data.Session
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.start.Accounts
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.net.URL

/** A signed-in user on HomeActivity's profile tab, and the answers the device gives (picked images). */
class ProfileDriver(val device: AppDriver = AppDriver()) {
    val server = AppDriver.server()
    val deviceId: String = Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF)

    /** Signs up on the server and logs in as the app does, leaving the session the app keeps. */
    fun signedIn(email: String = "pat@example.com", password: String = "secret1", mobile: String = "9876500011"): User =
            account(email, password, mobile).also { AppData(device.app).session = Session(true, true, it) }

    /** Another account on the server (no session on this device). */
    fun account(email: String, password: String, mobile: String): User {
        Accounts.signUp(email, password, mobile)
        return login(email, password)
    }

    fun login(email: String, password: String): User = APIClient.apiService.loginUser(email = email, deviceId = deviceId,
            password = password, latitude = "12.9716", longitude = "77.5946", deviceToken = "").blockingFirst().user!!

    /** The user as the server holds it now. */
    fun serverUser(userID: String): User = APIClient.apiService.loadProfile(userID, deviceId, "", userID, false, "").blockingFirst().data.user

    lateinit var home: HomeActivity
    val profile get() = home.profileFragment

    /** Opens the app's home and taps the profile tab; waits until the profile shows the user. */
    fun openProfile(): ProfileFragment {
        device.deviceReady()
        home = device.launch(HomeActivity::class.java, Intent())
        device.click(R.id.profileTab)
        device.waitUntil(what = "the profile") { profileText(R.id.tvFriendName).isNotEmpty() }
        return profile
    }

    fun profileText(id: Int): String = profile.rootView?.findViewById<TextView>(id)?.text?.toString() ?: ""

    fun tap(id: Int) {
        profile.rootView!!.findViewById<android.view.View>(id).performClick()
        device.pump(50)
    }

    /** Answers the cropper's image pick with a fresh picture and hands the crop back to the screen. */
    fun pickImage(color: Int = Color.RED) {
        device.pump(100)
        val crop = device.top!!
        val asked = listOfNotNull(shadowOf(home).nextStartedActivityForResult, shadowOf(home).nextStartedActivityForResult)
        val pick = asked.single { it.intent.action == Intent.ACTION_CHOOSER }
        val cropRequest = asked.single { it !== pick }
        val file = File(device.app.cacheDir, "picked_${System.nanoTime()}.png")
        FileOutputStream(file).use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        device.pump(100)
        shadowOf(home).receiveResult(cropRequest.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        device.pump(100)
    }

    /** The bytes the server serves at url. */
    fun fetch(url: String): ByteArray = URL(url).openStream().use { it.readBytes() }
}
