/*
 * Drives the recent-chat list of PrivateChatListFragment under Robolectric through AppDriver.
 * Peers built as OtherPhone objects send messages into dialogs with the signed-in user, and the
 * test then reads, pages, refreshes and taps the list. Each test first resets the server and chat
 * state and then calls device.deviceReady, so dialogs from one test do not carry into the next.
 * The second test counts the incoming-message listeners that belong to the list fragment, to check
 * that returning from a profile leaves the same number registered.
 */
package com.qualevex.chat

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.qualevex.AppDriver
import com.qualevex.R
import com.qualevex.dashboard.Chat.PrivateChatListFragment
import com.qualevex.dashboard.addfriend.fragments.FriendProfileFrag
import com.qualevex.quickblox.ChatActivity
import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBIncomingMessagesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J39: Ann's chat list (PrivateChatListFragment in Home): pages of dialogs, refresh, live updates, open a chat, avatar. */
@RunWith(RobolectricTestRunner::class)
class ChatListTest {
    private val server = AppDriver.server()
    private val device = AppDriver()

    @Before
    fun setUp() {
        server.reset()
        resetChat()
        device.deviceReady()
    }

    @Test
    fun pagedDialogsRefreshOpenAndAvatar() {
        val ann = appUser("ann@example.com", "9876500001")
        val bob = appUser("bob@example.com", "9876500002")
        val home = device.home(ann)
        val bobPhone = OtherPhone(bob)
        // Dialogs are made with the chat-side id of ann, not her app userID, so bob's phone looks
        // that id up first.
        val annQb = bobPhone.qbIdOf(ann.userID)
        // Thirty-one peers plus bob give 32 dialogs: a first page of 30 (checked below), and 2
        // more that only arrive with the second page.
        for (i in 1..31) {
            val phone = OtherPhone(AppUser("p$i@example.com", "", "9${100 + i}", "peer$i", "Peer $i"))
            phone.send(phone.dialogWith(annQb), "hello from peer $i")
        }
        // Bob sends last so his dialog is the newest and heads the list, as the assert after the
        // first page expects.
        bobPhone.send(bobPhone.dialogWith(annQb), "Hi Ann")

        device.pump(1500) // Ann's phone takes in the new messages before the list is opened
        home.showPrivateChat()
        val list = device.view<RecyclerView>(R.id.rvRecentChatList)
        // The label carries the current count, so a timeout shows how far the list got.
        device.waitUntil(what = "the first page of dialogs (${list.adapter?.itemCount})") { list.adapter!!.itemCount == 30 }
        assertTrue(list.rowTexts().first().startsWith("${bob.name}|Hi Ann"))
        // Scrolling to the last row of the first page and then past it triggers the next page,
        // bringing the count from 30 to 32.
        list.scrollToPosition(29)
        list.scrollBy(0, 2000)
        device.waitUntil(what = "the second page") { list.adapter!!.itemCount == 32 }

        // a new message arrives while the list is shown, and a pull to refresh keeps the list whole
        bobPhone.send(bobPhone.dialogWith(annQb), "Still there?")
        val swipe = device.view<SwipeRefreshLayout>(R.id.svChatList)
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it runs the refresh a pull would start, without faking the gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        list.scrollToPosition(0)
        device.waitUntil(what = "the refreshed first page") { list.rowTexts().firstOrNull()?.startsWith("${bob.name}|Still there?") == true }
        // After the refresh the list holds exactly one page again, not 32 rows and not duplicates.
        assertEquals(30, list.adapter!!.itemCount)

        device.waitUntil(what = "the avatar's profile") {
            // The tap is repeated on each poll until the profile fragment exists, and the guard
            // stops further taps once it does.
            if (home.supportFragmentManager.fragments.none { it is FriendProfileFrag }) list.rowWith(bob.name).findViewById<android.view.View>(R.id.image_dialog_icon).performClick()
            home.supportFragmentManager.fragments.any { it is FriendProfileFrag }
        }
        home.showPrivateChat()
        device.waitUntil(what = "the chat with Bob") {
            // The row is tapped only once the list has laid out children, because rowWith needs a
            // visible row.
            if (device.top !is ChatActivity) device.view<RecyclerView>(R.id.rvRecentChatList).let { l -> if (l.childCount > 0) l.rowWith(bob.name).performClick() }
            device.top is ChatActivity
        }
        device.waitUntil(what = "Bob's messages") { device.view<RecyclerView>(R.id.rvChatMessages).rowTexts().any { it.contains("Still there?") } }
    }

    @Test
    fun theListListensOnceAfterItComesBackFromAProfile() {
        val ann = appUser("ann@example.com", "9876500001")
        val bob = appUser("bob@example.com", "9876500002")
        val home = device.home(ann)
        // The private listeners set of the chat service's incoming-message manager is read by
        // reflection.
        val listeners = QBIncomingMessagesManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }
                .get(QBChatService.getInstance().incomingMessagesManager) as Set<*>
        // A listener counts as the list's when its class is declared inside
        // PrivateChatListFragment, which enclosingClass reveals for inner and anonymous classes.
        fun listListeners() = listeners.count { it!!.javaClass.enclosingClass == PrivateChatListFragment::class.java }
        home.showPrivateChat()
        val shown = listListeners()
        home.openProfile(bob.userID)
        device.waitUntil(what = "Bob's profile") { home.supportFragmentManager.fragments.any { it is FriendProfileFrag } }
        home.showPrivateChat()
        device.waitUntil(what = "the chat list") { device.top!!.findViewById<RecyclerView>(R.id.rvRecentChatList) != null }
        // The count after the profile round trip must equal the count right after the list was
        // first shown.
        assertEquals(shown, listListeners())
    }
}
