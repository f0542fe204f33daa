package com.qualevex

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContentProvider
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.qualevex.login.LoginActivity
import com.qualevex.register.RegistrationActivity
import com.qualevex.stubserver.StubServer
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.Collections
import java.util.WeakHashMap
import kotlin.system.exitProcess

/**
 * The app's start (README): `mvn -q test-compile exec:exec@run-app [-Dapp.args="shot.png [e-mail password]"]`.
 * Robolectric has no API to open a sandbox outside JUnit, so main runs the one test method
 * AppSession.run through JUnitCore. The arguments reach the sandbox as system properties:
 * app.shot (the screenshot's path) and, optionally, app.user / app.password, an account to sign in
 * with (signed up through the app's own screens first when the server does not know it).
 */
object AppMain {
    @JvmStatic
    fun main(args: Array<String>) {
        // exec passes -Dapp.args as one argument: split it into its words
        val words = args.joinToString(" ").split(Regex("\\s+")).filter { it.isNotBlank() }
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        System.setProperty("app.shot", words.getOrNull(0) ?: "target/screenshots/app.png")
        words.getOrNull(1)?.let { System.setProperty("app.user", it) }
        words.getOrNull(2)?.let { System.setProperty("app.password", it) }
        val result = JUnitCore().run(Request.method(AppSession::class.java, "run"))
        result.failures.forEach { println("app: failed: ${it.trace}") }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/**
 * Plays the device under the app: its clock, its location, the user's answers to permission
 * requests, and Android's starting and finishing of activities (Robolectric only records the
 * intents an activity starts; this launches them as the system would).
 */
class AppDriver {
    val app = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<Entry>()
    private val answered = mutableSetOf<Any>()

    private class Entry(val controller: ActivityController<out Activity>) {
        var stopped = false
        val activity: Activity get() = controller.get()
    }

    /** The activity on top, the one the user sees. */
    val top: Activity? get() = stack.lastOrNull()?.activity

    /** A device that has been on for a while, with its Android id, the app installed (signed), location on and a fix at lat/lng. */
    fun deviceReady(lat: Double = 12.9716, lng: Double = 77.5946) {
        if (SystemClock.elapsedRealtime() < 60_000) ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0123456789abcdef"))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "3f2a9c41d07be865")
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLocationEnabled(true)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(lm).setProviderEnabled(provider, true)
            shadowOf(lm).simulateLocation(Location(provider).apply {
                latitude = lat
                longitude = lng
                accuracy = 5f
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
    }

    /** Launches the app as the launcher does: SplashActivity with MAIN / LAUNCHER. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): T {
        startProviders()
        intent.setClass(app, cls)
        stack.add(Entry(Robolectric.buildActivity(cls, intent).setup()))
        follow()
        @Suppress("UNCHECKED_CAST")
        return stack.last().activity as T
    }

    /** Creates the content providers the manifest declares, once for the app, as Android does before its first screen. */
    private fun startProviders() {
        if (!withProviders.add(app)) return
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    /** Lets ms of time pass on the main thread, with the device and the system answering. */
    fun pump(ms: Long = 50) {
        var left = ms
        while (left > 0) {
            val d = minOf(left, 20)
            Thread.sleep(d)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d))
            follow()
            left -= d
        }
    }

    /** Waits (at most timeoutMs) until the condition holds, letting time pass meanwhile. */
    fun waitUntil(timeoutMs: Long = 15_000, what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; on ${top?.javaClass?.simpleName}, last toast '${ShadowToast.getTextOfLatestToast()}'")
            pump(20)
        }
    }

    /** Waits until an activity of cls is on top and returns it. */
    fun <T : Activity> waitFor(cls: Class<T>, timeoutMs: Long = 15_000): T {
        waitUntil(timeoutMs, cls.simpleName) { cls.isInstance(top) && !top!!.isFinishing }
        return cls.cast(top)
    }

    /** Answers permission requests (the user taps Allow), starts started activities, ends finished ones. */
    fun follow() {
        do {
            var changed = false
            for (e in stack.toList()) {
                val request = shadowOf(e.activity).lastRequestedPermission ?: continue
                if (!answered.add(request)) continue
                // the system's permission dialog comes over the activity: it pauses, gets the answer, resumes
                val resumed = !e.stopped && e === stack.last()
                if (resumed) e.controller.pause()
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                e.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        IntArray(request.requestedPermissions.size) { 0 })
                if (resumed) e.controller.resume()
                changed = true
            }
            val intent = shadowOf(app).nextStartedActivity
            if (intent != null) {
                changed = true
                val component = intent.component
                if (component == null) {
                    // the permission request is answered above; anything else has no activity here
                    if (intent.action != "android.content.pm.action.REQUEST_PERMISSIONS") println("app: asked to open $intent")
                } else {
                    @Suppress("UNCHECKED_CAST")
                    val cls = Class.forName(component.className) as Class<Activity>
                    val below = stack.lastOrNull()
                    if (below != null && !below.stopped) below.controller.pause()
                    stack.add(Entry(Robolectric.buildActivity(cls, intent).setup()))
                    if (below != null && !below.stopped) {
                        below.controller.stop()
                        below.stopped = true
                    }
                }
            }
            val done = stack.firstOrNull { it.activity.isFinishing }
            if (done != null) {
                changed = true
                stack.remove(done)
                if (!done.stopped) done.controller.pause().stop()
                done.controller.destroy()
            }
        } while (changed)
        val last = stack.lastOrNull()
        if (last != null && last.stopped) {
            last.stopped = false
            last.controller.restart().start().resume()
            follow()
        }
    }

    fun <V : View> view(id: Int): V = top?.findViewById<V>(id)
            ?: throw AssertionError("no view ${app.resources.getResourceEntryName(id)} on ${top?.javaClass?.simpleName}")

    /** Types text into the field id of the top activity, as the keyboard would. */
    fun type(id: Int, text: String) {
        view<TextView>(id).text = text
        pump(20)
    }

    /** Taps the view id of the top activity. */
    fun click(id: Int) {
        view<View>(id).performClick()
        pump(50)
    }

    /** Signs in with e-mail and password, from SignInOptionsActivity or LoginActivity. */
    fun signIn(email: String, password: String) {
        if (top !is LoginActivity) {
            click(R.id.layouttvSignup)
            waitFor(LoginActivity::class.java)
        }
        type(R.id.email, email)
        type(R.id.password, password)
        click(R.id.email_sign_in_button)
    }

    /**
     * Fills the four sign-up steps of RegistrationActivity (on top) as a user does, with the code the
     * server "sent by SMS", and submits them.
     */
    fun signUp(email: String, password: String, username: String, name: String, mobile: String) {
        signUpDetails(email, username, name)
        click(R.id.ivNext)
        signUpMobile(mobile)
        click(R.id.ivNext)
        signUpPassword(password)
        click(R.id.ivNext)
    }

    /** Steps 1 and 2: gender (female) and personal details; fields pre-filled from a social account stay. */
    fun signUpDetails(email: String, username: String, name: String) {
        waitFor(RegistrationActivity::class.java)
        click(R.id.female)
        click(R.id.ivNext)
        type(R.id.edUsername, username)
        if (view<View>(R.id.edName).visibility == View.VISIBLE) type(R.id.edName, name)
        if (view<View>(R.id.edEmail).visibility == View.VISIBLE) type(R.id.edEmail, email)
        pickBirthDate()
    }

    /** Picks 12 May 1995 in the date dialog of the date-of-birth field. */
    fun pickBirthDate() {
        click(R.id.edDOB)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(1995, 4, 12)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        pump(20)
    }

    /** Step 3: the mobile number, then the code the server sent to it. */
    fun signUpMobile(mobile: String) {
        waitUntil(what = "the country code") { view<TextView>(R.id.edMobileISDCode).text.isNotBlank() }
        type(R.id.edMobile, mobile)
        click(R.id.ivNext)
        waitUntil(what = "the code field") { view<View>(R.id.edOTP).visibility == View.VISIBLE }
        type(R.id.edOTP, sentCode())
    }

    /** The last code the server sent to the number on the mobile step. */
    fun sentCode(): String {
        val number = view<TextView>(R.id.edMobileISDCode).text.toString() + view<TextView>(R.id.edMobile).text
        return server().lastCodeFor(number) ?: throw AssertionError("no code sent to $number")
    }

    /** Step 4: password, confirmation and the terms. */
    fun signUpPassword(password: String) {
        waitUntil(what = "the password step") { top?.findViewById<View>(R.id.cbTncPolicy) != null }
        type(R.id.edPassword, password)
        type(R.id.edConfirmpassword, password)
        click(R.id.cbTncPolicy)
    }

    /** Answers the open dialog of a sign-in service as the user: fills its fields in order, then taps OK. */
    fun answerDialog(vararg values: String) {
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        val fields = mutableListOf<EditText>()
        fun collect(v: View) {
            if (v is EditText) fields.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(dialog.window!!.decorView)
        values.forEachIndexed { i, value -> fields[i].setText(value) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pump(50)
    }

    /** Draws the top activity's window into a PNG at path. */
    fun screenshot(path: String) {
        val root = top!!.window.decorView
        val bmp = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        File(path).absoluteFile.parentFile?.mkdirs()
        FileOutputStream(path).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        private val withProviders = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

        fun server(): StubServer = StubServer.startDefault()
    }
}
