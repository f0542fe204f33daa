package com.qualevex.venues

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.qualevex.AppDriver
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.Session
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.start.Accounts
import com.qualevex.utils.toBase64
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

const val HOME_LAT = 12.9716
const val HOME_LNG = 77.5946

/** Users placed around the device, venues on the server, and the screens the app opens for them. */
class VenuesDriver {
    val device = AppDriver()
    val server = AppDriver.server()
    val api = APIClient.apiService
    val deviceId: String = Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF)

    /** An account on the server that last signed in at lat/lng. */
    fun user(name: String, mobile: String, lat: Double = HOME_LAT, lng: Double = HOME_LNG): User {
        Accounts.signUp("$name@example.com", "secret1", mobile, name)
        return api.loginUser(email = "$name@example.com", deviceId = deviceId, password = "secret1",
                latitude = "$lat", longitude = "$lng", deviceToken = "").blockingFirst().user!!
    }

    /** a scans b's code: friends at once. */
    fun befriend(a: User, b: User) {
        api.loadProfile(a.userID, deviceId, "", b.userID, true, "QR").blockingFirst()
    }

    /** A venue of owner's in a city the server knows; returns its id. */
    fun venue(owner: User, title: String, categoryId: String = "1"): String {
        val logo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.toBase64(Bitmap.CompressFormat.PNG)
        val r = api.addBusiness(owner.userID, deviceId, "", title, "12 MG Road", "India", categoryId, categoryId, "Karnataka",
                "Bangalore", "560001", "9876543210", "venue@example.com", "Monday", "Sunday", "09:00", "23:00", logo).blockingFirst()
        check(r.responsecode == "200") { "venue refused: ${r.status}" }
        return api.mybusiness(owner.userID, deviceId, "").blockingFirst().businesses.first { it.businessTitle == title }.businessId
    }

    /** The session the app keeps after signing in as me, then HomeActivity as the app opens it. */
    fun home(me: User): HomeActivity {
        AppData(device.app).session = Session(true, true, me)
        device.deviceReady()
        return device.launch(HomeActivity::class.java, Intent()).also { device.pump(200) }
    }

    /** Lays a list out as a screen would and gives its rows. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Every text shown under root. */
    fun texts(root: View?): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Answers the cropper (started by screen for a result) with a picked picture and hands the crop back. */
    fun cropLogo(screen: Activity) {
        device.pump(100)
        val crop = device.top!!
        val asked = listOfNotNull(shadowOf(screen).nextStartedActivityForResult, shadowOf(screen).nextStartedActivityForResult)
        val pick = asked.single { it.intent.action == Intent.ACTION_CHOOSER }
        val cropRequest = asked.single { it !== pick }
        val file = File(device.app.cacheDir, "logo_${System.nanoTime()}.png")
        FileOutputStream(file).use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        device.pump(100)
        shadowOf(screen).receiveResult(cropRequest.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        device.waitUntil(what = "the cropped logo") { (screen.findViewById<ImageView>(R.id.ivBusinessLogo).drawable as? BitmapDrawable)?.bitmap?.width == 300 }
    }
}
