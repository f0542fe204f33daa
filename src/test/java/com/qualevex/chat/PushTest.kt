/*
 * Feeds push payloads to MyFirebaseMessagingService as Firebase would and checks what follows.
 * deliver builds the service, wraps the data in a RemoteMessage, runs it on a worker thread and
 * pumps the main looper. Tests then read the posted notifications through the Robolectric shadow,
 * fire their action or content intents, and check the outcome on the server, in a toast, or by a
 * ChatActivity opening. The last test records a real chat push sent to bob and delivers it to a
 * second AppDriver signed in as bob.
 */
package com.qualevex.chat

import android.app.NotificationManager
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.qualevex.AppDriver
import com.qualevex.QualeVexApplication
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.data.store.AppData
import com.qualevex.fcm.FriendRequestRespond
import com.qualevex.fcm.MyFirebaseMessagingService
import com.qualevex.quickblox.ChatActivity
import android.support.v7.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

/** J41: pushes delivered to MyFirebaseMessagingService, as the push service hands them to the device. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val server = AppDriver.server()
    private val device = AppDriver()

    @Before
    fun setUp() {
        server.reset()
        resetChat()
        device.deviceReady()
    }

    /** Delivers a push with data to the app's messaging service on a worker thread, as Firebase does. */
    private fun deliver(data: Map<String, String>) {
        // A fresh service instance is built and created for every push.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // Every entry of data becomes a string extra next to "from", and RemoteMessage reads its
        // data from that bundle.
        val extras = Bundle().apply { putString("from", "push-service"); data.forEach { (k, v) -> putString(k, v) } }
        // The thread is joined so the service has finished before the main looper is pumped for
        // the work it posted.
        thread { service.onMessageReceived(RemoteMessage(extras)) }.join()
        device.pump(50)
    }

    private fun notifications() = shadowOf(device.app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Build.ID encoded in Base64 with the CRLF flag; it is passed to every API call as the device
     * id.
     */
    private val deviceId = Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF)

    /** Ann at home, and bob's friend request to her on the server and delivered to her as a push. */
    private fun requestPushedToAnn(): Pair<AppUser, AppUser> {
        val ann = appUser("ann@example.com", "9876500001")
        val bob = appUser("bob@example.com", "9876500002")
        device.home(ann)
        // With true, this call sends a friend request from bob to ann, so the server holds the
        // request the push announces.
        APIClient.apiService.loadProfile(bob.userID, deviceId, "", ann.userID, true, "").blockingFirst()
        deliver(mapOf("notification_type" to "friend_request_received", "friend_user_id" to bob.userID,
                "friend_name" to bob.name, "friend_pic_url" to "", "friend_gender" to "male", "status" to "pending"))
        return Pair(ann, bob)
    }

    @Test
    fun friendRequestPushIsStoredAndAcceptMakesFriends() {
        val (ann, bob) = requestPushedToAnn()
        var stored = emptyList<String>()
        // The database is read on a worker thread and joined, so stored is filled before the
        // assert.
        thread { stored = (device.app as QualeVexApplication).database.notificationsDao().getAll().map { it.friendUserID } }.join()
        assertEquals(listOf(bob.userID), stored)
        val notification = notifications().last()
        // "android.text" is the notification's main text extra.
        assertTrue(notification.extras.getString("android.text")!!.startsWith(bob.name))
        assertEquals(listOf("Accept", "Decline"), notification.actions.map { it.title.toString() })

        // The Accept action's PendingIntent holds the intent that starts FriendRequestRespond;
        // startCommand(0, 1) runs it with no flags and start id 1.
        val accept = shadowOf(notification.actions[0].actionIntent).savedIntent
        Robolectric.buildService(FriendRequestRespond::class.java, accept).create().startCommand(0, 1)
        device.waitUntil(what = "the friendship on the server") {
            // Polls ann's friend list until bob appears, since the accept is answered
            // asynchronously.
            APIClient.apiService.loadFriendList(ann.userID, deviceId, "").blockingFirst().data.friends.any { it.userID == bob.userID }
        }
    }

    @Test
    fun acceptingAFriendRequestAnsweredOnAnotherPhoneShowsAnError() {
        val (ann, bob) = requestPushedToAnn()
        // Ann declines on her other phone, then taps Accept on this one
        APIClient.apiService.acceptDeclineFriendRequest(ann.userID, deviceId, "", "12.9716", "77.5946", bob.userID, "false").blockingFirst()
        val accept = shadowOf(notifications().last().actions[0].actionIntent).savedIntent
        Robolectric.buildService(FriendRequestRespond::class.java, accept).create().startCommand(0, 1)
        device.waitUntil(what = "the error") { ShadowToast.getTextOfLatestToast() == device.app.getString(R.string.try_again) }
    }

    @Test
    fun eachAppNotificationOpensItsOwnScreen() {
        device.home(appUser("ann@example.com", "9876500001"))
        deliver(mapOf("notification_type" to "rank_up", "new_rank" to "2", "text" to "You are now rank 2"))
        deliver(mapOf("notification_type" to "hiflyer", "text" to "You are a HiFlyer"))
        // Each notification type posts on its own channel, so single picks exactly one per type.
        val rankUp = shadowOf(notifications().single { it.channelId == "rank_up" }.contentIntent).savedIntent
        val hiflyer = shadowOf(notifications().single { it.channelId == "hiflyer" }.contentIntent).savedIntent
        assertTrue(rankUp.getBooleanExtra("OPEN_NOTIFICATION", false))
        assertTrue(hiflyer.getBooleanExtra("OPEN_MAP", false))
    }

    @Test
    fun chatPushFromTheSenderOpensTheChatOnTheOtherPhone() {
        val ann = appUser("ann@example.com", "9876500001")
        val bob = appUser("bob@example.com", "9876500002")
        val bobPhone = OtherPhone(bob)
        // The subscribed token is what lets bob's phone record the push that ann's send produces.
        bobPhone.subscribe("bob-phone-token")
        val home = device.home(ann)
        bobPhone.send(bobPhone.dialogWith(bobPhone.qbIdOf(ann.userID)), "Hi Ann")
        home.showPrivateChat()
        val list = device.view<RecyclerView>(R.id.rvRecentChatList)
        device.waitUntil(what = "the chat with Bob") {
            if (device.top !is ChatActivity && list.childCount > 0) list.rowWith(bob.name).performClick()
            device.top is ChatActivity
        }
        device.waitUntil(what = "the history") { device.view<RecyclerView>(R.id.rvChatMessages).rowTexts().isNotEmpty() }
        device.type(R.id.etChatMessage, "Ping")
        device.click(R.id.btnChatSend)
        // The push map sent to bob carries the type, the message text and the sender's app userID.
        device.waitUntil(what = "the push to Bob") { bobPhone.pushes().isNotEmpty() }
        val push = bobPhone.pushes().single()
        assertEquals("QBPushMessage", push["type"])
        assertEquals("Ping", push["message"])
        assertEquals(ann.userID, push["userId"])

        // Bob's phone: the app gets the push, shows it, and a tap opens the chat with Ann
        AppData(device.app).session = null
        val bobDevice = AppDriver()
        bobDevice.home(bob)
        // The recorded push is delivered unchanged, as bob's phone would receive it.
        deliver(push)
        val shown = notifications().last { it.extras.getString("android.text") == "Ping" }
        // Sending the content intent stands for tapping the notification.
        shown.contentIntent.send()
        val chat = bobDevice.waitFor(ChatActivity::class.java, 20_000)
        // The chat title may show either ann's name or her userName.
        assertTrue(chat.findViewById<TextView>(R.id.tvChatTitle).text.toString() in listOf(ann.name, ann.userName))
        bobDevice.waitUntil(what = "the message") { bobDevice.view<RecyclerView>(R.id.rvChatMessages).rowTexts().any { it.contains("Ping") } }
    }
}
