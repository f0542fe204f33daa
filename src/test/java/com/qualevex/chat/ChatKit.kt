package com.qualevex.chat

import android.content.Intent
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.qualevex.AppDriver
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.store.AppData
import com.qualevex.loginoptions.SignInOptionsActivity
import com.qualevex.quickblox.ChatHelper
import com.qualevex.quickblox.QbDialogHolder
import com.quickblox.chat.QBChatService
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.QBUsers
import com.qualevex.social_connect.SocialMediaActivity
import com.qualevex.start.Accounts
import java.net.HttpURLConnection
import java.net.URL

/**
 * Forgets the chat session and dialogs a test before left in this process (the stand-in server was reset).
 */
fun resetChat() {
    QBChatService.getInstance().logout(null)
    try {
        QBUsers.signOut().perform()
    } catch (e: QBResponseException) {
        // the server forgot the session already
    }
    QbDialogHolder.getInstance().clear()
}

/** An account of the app's backend: its user id, user name and full name. */
class AppUser(val email: String, val password: String, val userID: String, val userName: String, val name: String)

/** Signs email up on the backend (through the app's API client) and reads its user id back from a sign-in. */
fun appUser(email: String, mobile: String): AppUser {
    val password = "secret1"
    Accounts.signUp(email, password, mobile)
    val response = APIClient.apiService.loginUser(email = email, deviceId = Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF),
            password = password, latitude = "12.9716", longitude = "77.5946", deviceToken = "").blockingFirst()
    val user = Gson().toJsonTree(response).asJsonObject["user"].asJsonObject
    return AppUser(email, password, user["userID"].asString, user["userName"].asString, user["name"].asString)
}

/** Signs user in through the app's screens (skipping the social linking) and waits until Home is logged in to chat. */
fun AppDriver.home(user: AppUser): HomeActivity {
    launch(SignInOptionsActivity::class.java, Intent())
    signIn(user.email, user.password)
    waitFor(SocialMediaActivity::class.java)
    click(R.id.tvSkip)
    val home = waitFor(HomeActivity::class.java)
    waitUntil(20_000, "the chat sign-in of ${user.userName}") { ChatHelper.getCurrentUser()?.externalId == user.userID }
    check(AppData(app).session?.user?.userID == user.userID)
    return home
}

/** The texts of the rows a RecyclerView shows now (each row's TextViews joined by "|"). */
fun RecyclerView.rowTexts(): List<String> = (0 until childCount).map { i ->
    val texts = mutableListOf<String>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty()) texts.add(v.text.toString())
        if (v is ViewGroup) for (c in 0 until v.childCount) walk(v.getChildAt(c))
    }
    walk(getChildAt(i))
    texts.joinToString("|")
}

/** The row (shown now) with a TextView showing text. */
fun RecyclerView.rowWith(text: String): View = (0 until childCount).map { getChildAt(it) }
        .firstOrNull { row -> row.findViewWithText(text) != null } ?: throw AssertionError("no row '$text' in ${rowTexts()}")

/** The visible TextView under this view that shows exactly text, or null. */
fun View.findViewWithText(text: String): TextView? {
    if (visibility != View.VISIBLE) return null
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (c in 0 until childCount) getChildAt(c).findViewWithText(text)?.let { return it }
    return null
}

/**
 * The same person on another phone: a QuickBlox client of its own (plain HTTP to the stand-in QuickBlox server,
 * with the account the app makes for user: login and password user name + "qualevex", external id the user id).
 */
class OtherPhone(val user: AppUser) {
    private val base = AppDriver.server().baseUrl + "quickblox/"
    private val login = user.userName.trim() + "qualevex"
    private var token: String? = null
    val qbId: Int

    init {
        try {
            call("POST", "users", JsonObject().apply {
                addProperty("login", login); addProperty("password", login)
                addProperty("fullName", user.name); addProperty("externalId", user.userID)
            })
        } catch (e: IllegalStateException) {
            // the app made the account already
        }
        val session = call("POST", "session", JsonObject().apply { addProperty("login", login); addProperty("password", login) }).asJsonObject
        token = session["token"].asString
        qbId = session["user"].asJsonObject["id"].asInt
    }

    fun qbIdOf(userID: String): Int = call("GET", "users/by_external_id/$userID", null).asJsonObject["id"].asInt

    fun dialogWith(qbId: Int): String = call("POST", "dialogs", JsonObject().apply {
        addProperty("type", 3); add("occupants", JsonArray().apply { add(qbId) })
    }).asJsonObject["dialogId"].asString

    fun send(dialogId: String, body: String): String = call("POST", "messages", JsonObject().apply {
        addProperty("dialogId", dialogId); addProperty("body", body)
    }).asJsonObject["id"].asString

    /** The messages of the dialog this phone sees, newest first. */
    fun messages(dialogId: String): List<JsonObject> =
            call("GET", "messages?dialog_id=$dialogId&skip=0&limit=100", null).asJsonArray.map { it.asJsonObject }

    fun mark(what: String, dialogId: String, messageId: String) {
        call("POST", "messages/$what", JsonObject().apply {
            addProperty("dialogId", dialogId); add("ids", JsonArray().apply { add(messageId) })
        })
    }

    /** Events waiting for this phone (new messages, marks). */
    fun events(): List<JsonObject> = call("GET", "events", null).asJsonArray.map { it.asJsonObject }

    fun subscribe(registrationId: String) {
        call("POST", "subscriptions", JsonObject().apply {
            addProperty("channel", "GCM"); addProperty("deviceUdid", "other-phone"); addProperty("registrationId", registrationId)
        })
    }

    /** The ids of this user's push subscriptions, on any device. */
    fun subscriptionIds(): List<Int> = call("GET", "subscriptions", null).asJsonArray.map { it.asJsonObject["id"].asInt }

    /** The pushes the push service got for this phone's user: their data keys. */
    fun pushes(): List<Map<String, String>> = call("GET", "pushes?user_id=$qbId", null).asJsonArray.map { p ->
        p.asJsonObject["data"].asJsonObject.entrySet().associate { it.key to it.value.asString }
    }

    private fun call(method: String, path: String, body: JsonObject?): JsonElement {
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("QB-Token", it) }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val code = c.responseCode
        val text = (if (code < 400) c.inputStream else c.errorStream)?.use { String(it.readBytes()) } ?: ""
        check(code < 400) { "$method $path: $code $text" }
        return if (text.isEmpty()) JsonObject() else JsonParser().parse(text)
    }
}
