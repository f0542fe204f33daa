/*
 * Top-level extension helpers for an Android app: URL-style text encoding, bitmap and view
 * rendering, visibility and keyboard control, network checks, resource lookup, date formatting,
 * notification channels, intents and small dialogs. Most helpers catch exceptions and return a
 * fallback (the input, an empty string, -1, false or the current date) instead of throwing, so
 * callers must check for those values. Shared state is touched in only two places: logout rewrites
 * the stored AppData session, and facebookTutorial stores its callback in FBTutorialsActivity
 * before launching it.
 */
package com.qualevex.utils

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v4.app.Fragment
import android.support.v4.app.NotificationCompat
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qualevex.QualeVexApplication
import com.qualevex.R
import com.qualevex.data.models.Country
import com.qualevex.data.store.AppData
import com.qualevex.data.store.QualeVexRoomDatabase
import com.qualevex.loginoptions.SignInOptionsActivity
import com.qualevex.quickblox.models.QuickbloxUserCustomData
import com.qualevex.social_connect.FBTutorialsActivity
import com.qualevex.ui.dialogs.FacebookDialog
import com.qualevex.ui.dialogs.ForgotPasswordDialog
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Percent-decodes with UTF-8, so "%F0%9F%98%80" becomes one emoji and "+" becomes a space; any
 * exception, such as a malformed "%" sequence, returns the input unchanged.
 */
fun decodeEmojiAndText(message: String): String {
    return try {
        URLDecoder.decode(message, "UTF-8")
    } catch (e: Exception) {
        message
    }
}

/**
 * Inverse of decodeEmojiAndText: spaces become "+" and non-ASCII characters become UTF-8 percent
 * escapes; if the charset is unsupported, the input is returned unchanged.
 */
fun encodeEmojiAndText(message: String): String {
    return try {
        URLEncoder.encode(message, "UTF-8")
    } catch (e: UnsupportedEncodingException) {
        message
    }
}

/**
 * Compresses at quality 30, which matters only for lossy formats such as JPEG, then Base64-encodes
 * with DEFAULT flags, so the result contains line breaks; an IOException gives an empty string.
 */
fun Bitmap.toBase64(compression: Bitmap.CompressFormat): String {
    val stream = ByteArrayOutputStream()
    var imageBytes = ""
    try {
        compress(compression, 30, stream)
        stream.flush()
        stream.close()
        imageBytes = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        try {
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
    return imageBytes
}

/**
 * Renders only a view whose measured height is still zero or less: it measures the view, lays it
 * out at that size and draws it. For a view that already has a positive measured height the result
 * is null.
 */
fun View.toBitmap(): Bitmap? {
    var bitmap: Bitmap? = null
    if (measuredHeight <= 0) {
        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bitmap = Bitmap.createBitmap(measuredWidth,
                measuredHeight,
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap!!)
        layout(0, 0, measuredWidth, measuredHeight)
        draw(canvas)
    }
    return bitmap

}

/**
 * Draws the view into a square bitmap whose side is size in dp converted to pixels, after laying
 * the view out to that square; for example, size 48 at density 2.0 gives 96 by 96 pixels.
 */
fun View.toBitmap(size: Int): Bitmap? {
    val bitmap = Bitmap.createBitmap(context.dip(size), context.dip(size), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    layout(0, 0, context.dip(size), context.dip(size))
    draw(canvas)
    return bitmap
}

/**
 * Assigns visibility only when it changes and returns the view, so calls can be chained.
 */
fun View.show(): View {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
    return this
}

/**
 * Same as show but sets GONE, so the view also stops taking layout space.
 */
fun View.remove(): View {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
    return this
}

/**
 * Only a BitmapDrawable yields a bitmap; every other drawable type gives null rather than being
 * rasterized.
 */
val Drawable.bitmap: Bitmap?
    get() = if (this is BitmapDrawable) getBitmap() else null

/**
 * Scales by the target-to-current ratio on each axis; for example, 200 by 100 resized to 100 by
 * 100 gives factors 0.5 and 1.0. A zero width or height returns this bitmap unchanged, and
 * filtering is on for smoother scaling.
 */
fun Bitmap.resize(w: Number, h: Number): Bitmap {
    val width = width
    val height = height
    val scaleWidth = w.toFloat() / width
    val scaleHeight = h.toFloat() / height
    val matrix = Matrix()
    matrix.postScale(scaleWidth, scaleHeight)
    return if (width > 0 && height > 0) {
        Bitmap.createBitmap(this, 0, 0,
                width, height, matrix, true)
    } else this
}

val Context.connectivityManager: ConnectivityManager?
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

/**
 * Both flags of the active network must be true; a missing ConnectivityManager or no active
 * network gives false.
 */
fun Context.isNetworkAvailable(): Boolean {
    val isNetworkAvailable = (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
            ?.activeNetworkInfo?.isAvailable ?: false
    val isNetworkConnected = (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
            ?.activeNetworkInfo?.isConnected ?: false
    return isNetworkAvailable && isNetworkConnected
}

fun String.notEquals(otherString: String?, ignoreCase: Boolean = false): Boolean = !this.equals(otherString, ignoreCase)

/**
 * Looks the name up in the package that owns R.drawable.app_icon; getIdentifier returns 0 when no
 * such resource exists, while -1 is returned only if the lookup throws.
 */
fun Resources.getResourceId(pVariableName: String, pResourcename: String): Int {
    try {
        return getIdentifier(pVariableName, pResourcename, getResourcePackageName(R.drawable.app_icon))
    } catch (e: Exception) {
        e.printStackTrace()
        return -1
    }

}

fun Resources.getDrawableId(pVariableName: String): Int {
    return getResourceId(pVariableName, "drawable")
}

/**
 * Uses the system display density and truncates, so 3 dp at density 1.5 gives 4 pixels, not 5.
 */
fun dpToPx(dp: Int): Int {
    return (dp * Resources.getSystem().displayMetrics.density).toInt()
}


/**
 * Builds a new AppData on every access; nothing is cached here.
 */
val Context.appData: AppData
    get() = AppData(this)

/**
 * Requires the application object to be a QualeVexApplication, or the cast throws.
 */
val Context.db: QualeVexRoomDatabase
    get() = (applicationContext as QualeVexApplication).database

/**
 * Returns the InputMethodManager's result, so true means a keyboard was actually hidden; a
 * RuntimeException from the service gives false.
 */
fun View.hideKeyboard(): Boolean {
    return try {
        val inputMethodManager = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    } catch (ignored: RuntimeException) {
        false
    }
}

/**
 * The extension above compiles to a static hideKeyboard(View) in the same class, so this wrapper
 * needs a different JVM name to avoid a clashing signature.
 */
@JvmName("hideKeyboardOf") fun hideKeyboard(view: View) = view.hideKeyboard()

fun View.showKeyboard() {
    val manager: InputMethodManager = context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Focus is requested first because the input method shows a keyboard only for a focused view.
    requestFocus()
    manager.showSoftInput(this, 0)
}

/**
 * Reads the bundled asset and parses it with Gson into a list of Country; an IOException yields an
 * empty list, while malformed JSON is not caught and propagates.
 */
fun Context.getCountries(): List<Country> {
    val countries = mutableListOf<Country>()
    try {
        val inputStream = assets.open("json/country_states_codes.json")
        val size = inputStream.available()
        val buffer = ByteArray(size)
        inputStream.read(buffer)
        inputStream.close()
        val json = String(buffer, Charsets.UTF_8)
        val countriesTypeToken = object : TypeToken<List<Country>>() {}.type
        countries.addAll(Gson()
                .fromJson<List<Country>>(json, countriesTypeToken))
    } catch (ex: IOException) {
        ex.printStackTrace()
    }
    return countries
}

/**
 * Asks for confirmation first; only "Yes" changes the session, and "No" just closes the dialog.
 */
fun Activity.logout() {
    val mBuilder = AlertDialog.Builder(this, R.style.AlertDialogCustom)
    mBuilder.setTitle("QualeVex")
    mBuilder.setMessage("Are you sure you want to logout?")
    mBuilder.setPositiveButton("Yes") { dialogInterface, _ ->
        dialogInterface.cancel()
        val dataModel = AppData(this)
        val session = dataModel.session

        // The session is edited and then written back through AppData; when there is no session,
        // these updates are skipped and null is assigned back.
        session?.isLoggedIn = false
        session?.user = null
        session?.isSocialConnected = false
        session?.isRegistered = true
        dataModel.session = session

        // Sign-in is started before this activity finishes, so the user lands on the sign-in
        // options screen.
        startActivity(intentFor<SignInOptionsActivity>())
        finish()
    }

    mBuilder.setNegativeButton("No") { dialogInterface, _ ->
        dialogInterface.cancel()
    }


    mBuilder.show()
}

/**
 * On Android O and later, creates the high-importance "friendrequest" channel on each access;
 * re-creating an existing channel id does not duplicate it. Below O, the manager is returned
 * unchanged.
 */
val Context.friendRequestsNotificationManager: NotificationManager?
    get() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE)
                as? NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                val notificationChannel = NotificationChannel("friendrequest",
                        "Friend Requests",
                        NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
        return notificationManager
    }

/**
 * Same pattern as friendRequestsNotificationManager but for the "hiflyer" channel.
 */
val Context.hiFlyerNotificationManager: NotificationManager?
    get() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE)
                as? NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                val notificationChannel = NotificationChannel("hiflyer",
                        "HiFlyer",
                        NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
        return notificationManager
    }

/**
 * Registers the caller's channel on O and later, then returns the manager; below O the channel is
 * ignored.
 */
@TargetApi(Build.VERSION_CODES.O)
fun Context.notificationManager(
        mChannel: NotificationChannel): NotificationManager? {
    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE)
            as? NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        notificationManager?.createNotificationChannel(mChannel)
    }
    return notificationManager
}

/**
 * Returns the system manager without creating any channel.
 */
fun Context.notificationManager(): NotificationManager? {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        RuntimeException("Please specify notification channel for API above Android O")
    }
    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE)
            as? NotificationManager
    return notificationManager
}

/**
 * Defaults to the "friendrequest" channel id, which matches the channel created by
 * friendRequestsNotificationManager; the body lambda configures the builder before build.
 */
inline fun Context.notification(channelID: String = "friendrequest",
                                body: NotificationCompat.Builder.() -> Unit):
        Notification {
    val builder = NotificationCompat.Builder(this, channelID)
    builder.body()
    return builder.build()
}

/**
 * Returns null when the fragment has no context, for example when it is detached, and then body is
 * never run.
 */
inline fun Fragment.notification(channelID: String = "friendrequest",
                                 body: NotificationCompat.Builder.() -> Unit):
        Notification? {
    val notification: Notification? = this.context?.let {
        val builder = NotificationCompat.Builder(it, channelID)
        builder.body()
        builder.build()
    }
    return notification
}

/**
 * Targets the reified class T, and the body lambda adds extras or flags before the intent is
 * returned.
 */
private inline fun <reified T> Context.intent(body: Intent.() -> Unit): Intent {
    val intent = Intent(this, T::class.java)
    intent.body()
    return intent
}

/**
 * Builds an implicit intent for the given action and lets body fill in data and extras.
 */
inline fun intent(action: String, body: Intent.() -> Unit): Intent {
    val intent = Intent(action)
    intent.body()
    return intent
}

private inline fun <reified T> Context.intent(): Intent {
    return Intent(this, T::class.java)
}

/**
 * Stops the receiver that observed the network; one that is null or not registered is ignored.
 */
fun Activity.unobserveNetwork(receiver: BroadcastReceiver?) {
    try {
        receiver?.let { unregisterReceiver(it) }
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
    }
}

/**
 * Does nothing when the fragment is not attached to an activity; otherwise starts T with args as
 * extras.
 */
inline fun <reified T : Activity> Fragment.start(args: Bundle) {
    activity?.let { startActivity(Intent(it, T::class.java).putExtras(args)) }
}

/**
 * Returns false when starting fails, for example when no app can handle the URL. Pass newTask =
 * true when calling from a non-Activity context, which Android requires for starting activities.
 */
fun Context.browse(url: String, newTask: Boolean = false): Boolean {
    try {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        return true
    } catch (e: Exception) {
        return false
    }

}

/**
 * Under one hour, prints value/60 and value%60, zero-padded, so 125 becomes "02:05". From 3600 up,
 * prints hours modulo 24 and minutes, so 3725 becomes "01:02".
 */
fun Long.toTimeString(): String {
    if (this / 60 < 60) {
        val hours: String = (this / 60).let {
            if (it >= 10)
                "${it}"
            else
                "0${it}"
        }
        val minutes: String = (this % 60).let {
            if (it >= 10)
                "${it}"
            else
                "0${it}"
        }

        return "$hours:$minutes"
    } else {
        val hours: String = (this / (60 * 60) % 24).let {
            if (it >= 10)
                "${it}"
            else
                "0${it}"
        }
        val minutes: String = ((this / 60) % 60).let {
            if (it >= 10)
                "${it}"
            else
                "0${it}"
        }
        val seconds: String = (this % 60).let {
            if (it >= 10)
                "${it}"
            else
                "0${it}"
        }
        return "$hours:$minutes"
    }


}

fun Long.toDate(): Date {
    return Date(this)
}

/**
 * Parses with the default locale and time zone; an invalid pattern or unparsable text returns the
 * current date instead of throwing.
 */
fun String.toDate(format: String): Date {
    var date: Date
    try {
        val dateFormat: SimpleDateFormat = SimpleDateFormat(format)
        date = dateFormat.parse(this)
    } catch (e: Exception) {
        e.printStackTrace()
        date = Date()
    }
    return date
}

/**
 * Formats with the default locale; an invalid pattern gives an empty string.
 */
fun Date.text(format: String): String {
    var text: String
    try {
        val dateFormat: SimpleDateFormat = SimpleDateFormat(format)
        text = dateFormat.format(this)
    } catch (e: Exception) {
        e.printStackTrace()
        text = ""

    }

    return text
}

/**
 * Compares the day/month/year strings in the default time zone, so 23:59 and 00:01 on the next day
 * are different days, whatever the hours between them.
 */
fun Date.sameDay(anotherDate: Date): Boolean {
    val anotherDateText = anotherDate.let {
        var text: String
        try {
            val dateFormat: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            text = dateFormat.format(it)
        } catch (e: Exception) {
            e.printStackTrace()
            text = ""
        }
        text
    }

    val yourDateText = this.let {
        var text: String
        try {
            val dateFormat: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            text = dateFormat.format(it)
        } catch (e: Exception) {
            e.printStackTrace()
            text = ""
        }
        text
    }
    return anotherDateText == yourDateText
}

/**
 * Opens the system contact-insert screen prefilled with these fields; a null mobile or email is
 * passed as a null extra.
 */
fun Context.addAsContact(name: String,
                         mobile: String?,
                         email: String?) {
    val intent = Intent(Intent.ACTION_INSERT)
    intent.type = ContactsContract.Contacts.CONTENT_TYPE
    intent.putExtra(ContactsContract.Intents.Insert.NAME, name)
    intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile)
    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email)
    startActivity(intent)
}

/**
 * Returns null without doing anything when the fragment has no context.
 */
fun Fragment.addAsContact(name: String,
                          mobile: String?,
                          email: String?): Unit? =
        this.context?.addAsContact(name = name, mobile = mobile, email = email)

/**
 * The default onInvalidEmail shows a toast and onCancel does nothing; the dialog is shown before
 * it is returned, so callers can keep it to dismiss it later.
 */
fun Context.showForgotPassDialog(
        onSubmit: ((Dialog, String) -> Unit),
        onInvalidEmail: ((Dialog, String) -> Unit) = { dialog, input ->
            Toast.makeText(this, R.string.forgotpass_email_error, Toast.LENGTH_SHORT).show()
        },
        onCancel: (DialogInterface.() -> Unit) = {})
        : ForgotPasswordDialog {

    val dialog = ForgotPasswordDialog(context = this,
            onSubmit = onSubmit,
            onCancel = onCancel,
            onInvalidEmail = onInvalidEmail)
    dialog.show()
    return dialog
}

/**
 * Takes the text after the first delimiter, then cuts it at the second. For example, "a[b]c" with
 * "[" and "]" gives "b". When a delimiter is absent, the default returns the whole string, so
 * "abc" stays "abc".
 */
fun String.substringBetween(
        firstDelimiter: String,
        secondDelimiter: String = firstDelimiter,
        missingDelimiterValue: String = this):
        String = this.substringAfter(firstDelimiter,
        missingDelimiterValue).substringBefore(secondDelimiter, missingDelimiterValue)

/**
 * Integer division truncates, so 119 seconds gives 1.
 */
fun Int.secondsToMinute(): Int = this / 60

/**
 * Null, blank or non-numeric text such as "12a" gives the default, which is 0 unless given.
 */
fun String?.toIntOrDefault(i: Int = 0): Int {
    return this?.toIntOrNull() ?: i
}

/**
 * Compares ignoring case; with no session or user, the null-safe equals returns false.
 */
fun String.isOwnProfile(appData: AppData): Boolean {
    return appData.session?.user?.userID.equals(this, true)
}

/**
 * Shows the Facebook dialog right away and returns it; onSubmit receives the entered string and
 * the dialog.
 */
fun Activity.facebookURL(onSubmit: (String, Dialog) -> Unit): FacebookDialog {
    val dialog = FacebookDialog(context = this, onSubmit = onSubmit)
    dialog.show()
    return dialog
}

/**
 * The callback is stored in FBTutorialsActivity's onDone before the activity is started, so it is
 * already set when that activity launches.
 */
fun Context.facebookTutorial(onDone: () -> Unit) {
    FBTutorialsActivity.onDone = onDone
    startActivity(intentFor<FBTutorialsActivity>())
}

/**
 * Serializes the profile picture URL with Gson; any exception gives an empty string.
 */
fun generateQuickbloxUserCustomData(profilepicUrl: String): String {
    val joCustomData = JSONObject()
    try {
        val customData = QuickbloxUserCustomData()
        customData.setProfile_pic(profilepicUrl)
        val gson = Gson()
        return gson.toJson(customData)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return ""
}


/**
 * Same as generateQuickbloxUserCustomData, but also sets the external id before serializing.
 */
fun generateQuickbloxUserCustomDataWithexternalId(profilepicUrl: String,
                                                  external_id: String): String {
    val joCustomData = JSONObject()
    try {
        val customData = QuickbloxUserCustomData()
        customData.setProfile_pic(profilepicUrl)
        customData.setExternal_id(external_id)
        val gson = Gson()
        return gson.toJson(customData)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return ""
}
