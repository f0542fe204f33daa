/*
 * Runs one-to-one chats in ChatActivity between ann on this device and bob on an OtherPhone. Each
 * test starts from a reset server and chat state, and the users and bob's phone are rebuilt in
 * setUp. Bob's side acts directly on the dialog: sending, marking messages delivered or read, and
 * reading events and stored messages. Ann's side acts only through the screen: the chat list, a
 * friend profile or the Help entry, then typing, sending, long-pressing and deleting. Helpers read
 * rows of the message list and the status text under ann's own messages.
 */
package com.qualevex.chat

import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import com.lorrotec.features.commondialog.presentation.DeleteChatMessageDialog
import com.qualevex.AppDriver
import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.addfriend.fragments.FriendProfileFrag
import com.qualevex.quickblox.ChatActivity
import com.qualevex.quickblox.adapter.CustomChatListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J40: Ann chats with Bob (Bob on his own phone) in ChatActivity, opened from the chat list, a profile, or Help. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val server = AppDriver.server()
    private val device = AppDriver()
    private lateinit var ann: AppUser
    private lateinit var bob: AppUser
    private lateinit var bobPhone: OtherPhone

    @Before
    fun setUp() {
        server.reset()
        resetChat()
        device.deviceReady()
        ann = appUser("ann@example.com", "9876500001")
        bob = appUser("bob@example.com", "9876500002")
        bobPhone = OtherPhone(bob)
    }

    private fun messages() = device.view<RecyclerView>(R.id.rvChatMessages)

    /**
     * Reads the status line under ann's own message with the given text, such as "Sent",
     * "Delivered" or "Read".
     */
    private fun status(text: String) = messages().rowWith(text).findViewById<TextView>(R.id.own_messageStatus_tv).text.toString()

    /** Opens the chat list of Home and taps the row of name. */
    private fun openFromChatList(home: HomeActivity, name: String): ChatActivity {
        home.showPrivateChat()
        val list = device.view<RecyclerView>(R.id.rvRecentChatList)
        // Waits for the row first, since the dialog list fills after Home opens.
        device.waitUntil(what = "the dialog with $name") { list.rowTexts().any { it.startsWith(name) } }
        device.waitUntil(what = "the chat with $name") {
            // The tap is made only while Home is still on top, so a repeated poll doesn't tap
            // after ChatActivity has opened.
            if (device.top is HomeActivity) list.rowWith(name).performClick()
            device.top is ChatActivity
        }
        return device.waitFor(ChatActivity::class.java)
    }

    @Test
    fun sendAndReceiveWithSentDeliveredAndReadMarks() {
        val home = device.home(ann)
        val dialogId = bobPhone.dialogWith(bobPhone.qbIdOf(ann.userID))
        bobPhone.send(dialogId, "Hi Ann")
        val chat = openFromChatList(home, bob.name)
        assertEquals(bob.name, chat.findViewById<TextView>(R.id.tvChatTitle).text.toString())
        device.waitUntil(what = "Bob's message") { messages().rowTexts().any { it.contains("Hi Ann") } }
        device.waitUntil(what = "Ann's read mark on Bob's phone") {
            // Waits until the first message's readIds holds two ids, which the test takes as ann's
            // read mark having reached bob.
            bobPhone.messages(dialogId).first()["readIds"].asJsonArray.size() == 2
        }

        device.type(R.id.etChatMessage, "Hello Bob")
        device.click(R.id.btnChatSend)
        device.waitUntil(what = "the sent mark") { status("Hello Bob") == "Sent" }
        // The first message event on bob's phone is ann's "Hello Bob"; its id is needed to send
        // the marks back.
        val sent = bobPhone.events().first { it["kind"].asString == "message" }["message"].asJsonObject
        assertEquals("Hello Bob", sent["body"].asString)
        // Delivered is marked before read, and the status text follows that order.
        bobPhone.mark("delivered", dialogId, sent["id"].asString)
        device.waitUntil(what = "the delivered mark") { status("Hello Bob") == "Delivered" }
        bobPhone.mark("read", dialogId, sent["id"].asString)
        device.waitUntil(what = "the read mark") { status("Hello Bob") == "Read" }

        bobPhone.send(dialogId, "How are you?")
        device.waitUntil(what = "Bob's reply") { messages().rowTexts().any { it.contains("How are you?") } }
    }

    @Test
    fun olderMessagesArePagedInAndSelectedOnesDeletedForMeOrForBoth() {
        val home = device.home(ann)
        val dialogId = bobPhone.dialogWith(bobPhone.qbIdOf(ann.userID))
        // Fifty-five messages: the first page shows at least 50, and scrolling to the top loads
        // the rest, for 55.
        for (i in 1..55) bobPhone.send(dialogId, "old $i")
        openFromChatList(home, bob.name)
        val rv = messages()
        device.waitUntil(what = "the first page") { rv.adapter!!.itemCount >= 50 }
        rv.scrollToPosition(0)
        device.waitUntil(what = "the older page") { rv.adapter!!.itemCount == 55 }

        // Each message is waited to "Sent" before the next is typed, so both exist on the server
        // before deletion.
        for (text in listOf("mine only", "ours")) {
            device.type(R.id.etChatMessage, text)
            device.click(R.id.btnChatSend)
            device.waitUntil(what = "the sent mark of $text") { status(text) == "Sent" }
        }
        // A long press selects the message, the short pump lets the delete button show, and the
        // dialog found by its tag offers the scope button to press.
        fun deleteWith(text: String, button: Int) {
            rv.rowWith(text).findViewById<android.view.View>(R.id.llOutgoingLayout).performLongClick()
            device.pump(100)
            device.click(R.id.btnChatDelete)
            val dialog = (device.top as ChatActivity).supportFragmentManager.findFragmentByTag("delete_chat_messages") as DeleteChatMessageDialog
            dialog.view!!.findViewById<android.view.View>(button).performClick()
            device.waitUntil(what = "$text gone") { rv.rowTexts().none { it.contains(text) } }
        }
        deleteWith("mine only", R.id.delete_single_msg)
        deleteWith("ours", R.id.delete_for_all_msg)
        // Bob's stored messages still hold "mine only", deleted only on ann's side, but no longer
        // hold "ours", deleted for both.
        val bobSees = bobPhone.messages(dialogId).map { it["body"].asString }
        assertTrue("mine only" in bobSees)
        assertFalse("ours" in bobSees)
        // 55 + 2 sent - 2 deleted = 55 rows.
        assertEquals(55, rv.adapter!!.itemCount)
    }

    /** Holds a finger on v past the long-press time, then lifts it, as the user does. */
    private fun hold(v: View) {
        // The touch point is the centre of v in window coordinates, since the events go to the
        // root view.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2f
        val y = at[1] + v.height / 2f
        val down = SystemClock.uptimeMillis()
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Waiting 300 ms past the long-press timeout lets the long press fire before ACTION_UP
        // arrives; both events share the same down time.
        device.pump(ViewConfiguration.getLongPressTimeout() + 300L)
        v.rootView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        device.pump(100)
    }

    @Test
    fun aLongPressOnAnOwnMessageShownBeforeOlderOnesCameSelectsThatMessage() {
        val home = device.home(ann)
        val dialogId = bobPhone.dialogWith(bobPhone.qbIdOf(ann.userID))
        // Order on the server: 5 old, then "mine" sent as ann from another phone so it comes in as
        // history, then 49 new.
        for (i in 1..5) bobPhone.send(dialogId, "old $i")
        OtherPhone(ann).send(dialogId, "mine")
        for (i in 1..49) bobPhone.send(dialogId, "new $i")
        openFromChatList(home, bob.name)
        val rv = messages()
        // The first page of 50 is "mine" plus the 49 new messages; loading the older page puts 5
        // rows above them and shifts every position.
        device.waitUntil(what = "the first page") { rv.adapter!!.itemCount == 50 }
        rv.scrollToPosition(0)
        device.waitUntil(what = "the older page") { rv.adapter!!.itemCount == 55 }
        device.pump(200)
        hold(rv.rowWith("mine").findViewById(R.id.llOutgoingLayout))
        // Only "mine" is selected, not whatever row took its earlier position.
        assertEquals(listOf("mine"), (rv.adapter as CustomChatListAdapter).selectedListForDelete.map { it.body })
        assertEquals(View.VISIBLE, device.view<View>(R.id.btnChatDelete).visibility)
    }

    @Test
    fun startsFromAFriendsProfileWithANewDialog() {
        val home = device.home(ann)
        home.openProfile(bob.userID)
        device.waitUntil(what = "Bob's profile") { home.supportFragmentManager.fragments.any { it is FriendProfileFrag } }
        val profile = home.supportFragmentManager.fragments.first { it is FriendProfileFrag }
        device.waitUntil(what = "the chat button") { profile.view?.findViewById<android.view.View>(R.id.ivChat)?.visibility == android.view.View.VISIBLE }
        profile.view!!.findViewById<android.view.View>(R.id.ivChat).performClick()
        device.waitFor(ChatActivity::class.java)
        // A message typed before the chat has signed in and loaded its history is refused with a toast
        val loaded = ChatActivity::class.java.getDeclaredField("historyLoaded").apply { isAccessible = true }
        device.waitUntil(what = "the chat history") { loaded.getBoolean(device.top) }
        device.type(R.id.etChatMessage, "First contact")
        device.click(R.id.btnChatSend)
        device.waitUntil(what = "the message on Bob's phone") {
            // The message counts as arrived once bob's phone records a message event with this
            // body.
            bobPhone.events().any { it["kind"].asString == "message" && it["message"].asJsonObject["body"].asString == "First contact" }
        }
    }

    @Test
    fun helpOpensTheChatWithTheAdminAlsoWhenOtherDialogsExist() {
        val home = device.home(ann)
        bobPhone.send(bobPhone.dialogWith(bobPhone.qbIdOf(ann.userID)), "Hi Ann")
        home.showPrivateChat()
        device.waitUntil(what = "the dialog with Bob") { device.view<RecyclerView>(R.id.rvRecentChatList).rowTexts().isNotEmpty() }
        // Help is opened while a dialog with bob exists, and the opened chat must still be the
        // Help one.
        home.CallQuickBloxAsyncHelp()
        val chat = device.waitFor(ChatActivity::class.java)
        assertEquals("QualeVex Help", chat.findViewById<TextView>(R.id.tvChatTitle).text.toString())
    }
}
