/*
 * Drives the app's friend features end to end under Robolectric against the test server behind
 * ProfileDriver, and checks each outcome both on screen and through direct APIClient calls.
 * Server-side helpers query or change accounts with blocking API calls. App-side helpers launch
 * HomeActivity, wait for resumed fragments and click their views. Every step that starts
 * asynchronous work is followed by a pump or a waitUntil on a toast, a field or the server's
 * answer, since network replies and debounced clicks arrive later. The server is reset before each
 * test, and accounts come from p.signedIn and other.
 */
package com.qualevex.friends

import android.content.Intent
import android.os.Looper
import android.provider.ContactsContract
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.addfriend.fragments.AddFriendFragment
import com.qualevex.dashboard.addfriend.fragments.FriendProfileFrag
import com.qualevex.dashboard.profile.ProfileSettingsFragment
import com.qualevex.dashboard.profile.blocklist.BlockListFragment
import com.qualevex.dashboard.profile.facebookfriendlist.FacebookFriendListFragment
import com.qualevex.dashboard.profile.friendlist.FriendListFragment
import com.qualevex.data.Session
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.profile.ProfileDriver
import com.quickblox.chat.QBChatService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J36 a friend's profile, J37 block / block for a day / unfriend, J38 the friend, Facebook friend and block lists. */
@RunWith(RobolectricTestRunner::class)
class FriendsTest {
    private val p = ProfileDriver()
    private val device = p.device
    private val api = APIClient.apiService

    @Before
    fun setUp() {
        // Each test creates its own accounts and friendships, so the server is reset before every
        // one.
        p.server.reset()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun text(res: Int, vararg args: Any) = device.app.getString(res, *args)
    /**
     * Creates another account named after name, with a fixed password and the given mobile number,
     * for the signed-in user to interact with.
     */
    private fun other(name: String, mobile: String) = p.account("$name@example.com", "secret1", mobile)

    // the server's side
    private fun seen(viewer: User, user: User) = api.loadProfile(viewer.userID, p.deviceId, "", user.userID, false, "").blockingFirst().data
    /**
     * These list helpers return only user ids, so assertions compare plain id lists.
     */
    private fun friendsOf(u: User) = api.loadFriendList(u.userID, p.deviceId, "").blockingFirst().data.friends.map { it.userID }
    private fun blockedBy(u: User) = api.loadBlockList(u.userID, p.deviceId, "").blockingFirst().data.friends.map { it.userID }
    /**
     * Loading a profile with true and "QR" makes the two friends at once, as the lists test
     * asserts right after; "NONQR" in the declined test only leaves a request.
     */
    private fun makeFriends(a: User, b: User) = api.loadProfile(a.userID, p.deviceId, "", b.userID, true, "QR").blockingFirst()
    private fun linkFacebook(u: User, id: String) =
            api.syncSocial(u.userID, p.deviceId, "", "facebook", id, u.name, "0", "", "https://facebook.example/$id").blockingFirst()

    // the app's side
    private lateinit var home: HomeActivity

    private fun openHome() {
        // The device is made ready before HomeActivity is launched; openHome is called again after
        // a session switch so the new activity acts as the stored user.
        device.deviceReady()
        home = device.launch(HomeActivity::class.java, Intent())
    }

    private inline fun <reified F : Fragment> shown(): F {
        // Only a resumed fragment counts, so one still in the manager but covered is not returned;
        // find runs again after the wait because the lambda's result is not kept.
        val find = { home.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isResumed } }
        device.waitUntil(what = F::class.java.simpleName) { find() != null }
        return find()!!
    }

    /** Opens the user's profile as the app's lists do and waits for the server's copy (with the request status). */
    private fun profileOf(user: User): FriendProfileFrag {
        home.showFriendProfileFrag(user)
        val f = shown<FriendProfileFrag>()
        device.waitUntil(what = "the server's profile") { f.user!!.friendRequestStatus.isNotEmpty() }
        return f
    }

    private fun Fragment.tap(id: Int) {
        view!!.findViewById<View>(id).performClick()
        // Pumps briefly after the click so main-thread work the click posts runs before the next
        // check.
        device.pump(50)
    }

    private fun Fragment.shows(id: Int) = view!!.findViewById<View>(id).visibility == View.VISIBLE
    private fun Fragment.textOf(id: Int) = view!!.findViewById<TextView>(id).text.toString()
    private fun answerDialog(button: Int) = ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()

    private fun menu(id: Int) {
        // Clearing toasts first means a wait on toast() can only be met by a toast shown after
        // this menu click, not by an earlier one with the same text.
        ShadowToast.reset()
        shadowOf(home).clickMenuItem(id)
        device.pump(50)
    }

    /** What a tap on the view asks Android to open (the click is debounced on another thread). */
    private fun opened(f: Fragment, id: Int): Intent {
        f.view!!.findViewById<View>(id).performClick()
        // Waits up to five seconds of real time. The sleep lets the debouncing thread run, and
        // idleFor advances the main looper by the same 20 ms so the posted start executes. The
        // first started intent is returned.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            shadowOf(device.app).nextStartedActivity?.let { return it }
        }
        throw AssertionError("the tap opened nothing")
    }

    private fun rows(f: Fragment): List<View> {
        val list = f.view!!.findViewById<RecyclerView>(R.id.rvFriendList)
        // A RecyclerView only creates child views after a layout pass, so it is measured with an
        // unspecified spec (0) and laid out on a 1080×1920 area; only rows fitting that area are
        // returned.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names(f: Fragment) = rows(f).map { it.findViewById<TextView>(R.id.tvUserName).text.toString() }

    private fun back() {
        // Uses the activity's back handling, which the tests expect to pop the top fragment, then
        // pumps so the screen below resumes.
        home.onBackPressed()
        device.pump(100)
    }

    @Test
    fun requestSentFromAProfileIsAcceptedByTheOtherUser() {
        val pat = p.signedIn()
        val kim = other("kim", "9876500033")
        // Pat's Facebook link is made first so that, once they are friends, Kim's view of Pat's
        // profile can open fb-pat's page.
        linkFacebook(pat, "fb-pat")
        openHome()
        var f = profileOf(kim)
        assertEquals(kim.userName, f.textOf(R.id.tvFriendName))
        // cancelled, nothing is sent; confirmed, the request goes out from the signed-in user
        f.tap(R.id.ivSendFriendRequest)
        // Cancelling the dialog must leave the status at none on the server.
        answerDialog(R.id.tvCancel)
        assertEquals("none", seen(pat, kim).user.friendRequestStatus)
        f.tap(R.id.ivSendFriendRequest)
        answerDialog(R.id.tvSubmit)
        device.waitUntil(what = "the sent request") { toast() == text(R.string.request_send_successfully) }
        assertEquals("pending", seen(pat, kim).user.friendRequestStatus)
        assertEquals("received", seen(kim, pat).user.friendRequestStatus)

        // Kim signs in on the device, opens Pat's profile and accepts
        home.finish()
        // Writing Kim's session into the stored AppData and launching a new HomeActivity makes the
        // app act as Kim.
        AppData(device.app).session = Session(true, true, kim)
        openHome()
        f = profileOf(pat)
        // As the recipient, Kim sees the accept and decline group.
        assertTrue(f.shows(R.id.groupAcceptDecline))
        f.tap(R.id.btnAccept)
        device.waitUntil(what = "the acceptance") { toast() == "Friend Request Accepted" }
        // Each is now the other's only friend.
        assertEquals(listOf(kim.userID), friendsOf(pat))
        assertEquals(listOf(pat.userID), friendsOf(kim))

        // a friend's social page opens and the friend can be saved as a contact
        device.waitUntil(what = "the friend's profile") { f.user!!.isFriend }
        assertEquals("https://facebook.example/fb-pat", opened(f, R.id.ivFb).dataString)
        val contact = opened(f, R.id.ivContact)
        assertEquals(Intent.ACTION_INSERT, contact.action)
        // The contact intent is expected to carry Pat's mobile number as the phone extra.
        assertEquals(pat.mobileNumber, contact.getStringExtra(ContactsContract.Intents.Insert.PHONE))
    }

    @Test
    fun declinedRequestLeavesThemStrangers() {
        val pat = p.signedIn()
        val kim = other("kim", "9876500033")
        // Kim loads Pat's profile with true and "NONQR", which leaves Pat with a received request
        // rather than a friendship.
        api.loadProfile(kim.userID, p.deviceId, "", pat.userID, true, "NONQR").blockingFirst()
        openHome()
        val f = profileOf(kim)
        assertEquals(text(R.string.friend_request_instructions, kim.name), f.textOf(R.id.tvAddFriendInstruction))
        // With a request waiting, the instruction text names Kim and the send icon is hidden.
        assertFalse(f.shows(R.id.ivSendFriendRequest))
        f.tap(R.id.btnDecline)
        device.waitUntil(what = "the decline") { toast() == "Friend Request Declined" }
        // The profile reloads after the decline, and only then is the send icon expected back.
        device.waitUntil(what = "the reload") { f.user!!.friendRequestStatus == "none" }
        assertTrue(f.shows(R.id.ivSendFriendRequest))
        assertEquals(emptyList<String>(), friendsOf(pat))
        assertEquals("none", seen(kim, pat).user.friendRequestStatus)
    }

    @Test
    fun tappedPhotoIsSeenAndADoubleTapTogglesItsFavourite() {
        val pat = p.signedIn()
        val kim = other("kim", "9876500033")
        // Gives Kim one picture (PNG), so Pat's view of her profile has exactly one six-photo
        // entry.
        api.editSixPicture(kim.userID, p.deviceId, "", PNG, "", "2").blockingFirst()
        openHome()
        // the server knows this device by its push token, which the app has once the chat sign-in subscribed
        device.waitUntil(what = "the push token") { AppData(device.app).deviceToken.isNotEmpty() }
        val f = profileOf(kim)
        device.waitUntil(what = "the photo") { f.sixphotos?.size == 1 }
        assertTrue(f.shows(R.id.ivsecondreddotBg))
        val thumb = f.view!!.findViewById<View>(R.id.ivProfileImageSecond)
        thumb.performClick()
        thumb.performClick()
        // After the two clicks, the red dot is hidden and the heart shown; the server is then
        // expected to record the photo as both favourite and seen.
        assertFalse(f.shows(R.id.ivsecondreddotBg))
        assertTrue(f.shows(R.id.heart_button))
        device.waitUntil(what = "the favourite") { seen(pat, kim).six_photo.single().is_fav == "1" }
        assertEquals("1", seen(pat, kim).six_photo.single().isSeen)
        // The shown count and the fragment's own copy of the photo are checked apart from the
        // server, since they change only when the app handles its reply.
        device.waitUntil(what = "the shown count") { f.textOf(R.id.tvsecondpicfav) == "1" && f.sixphotos!!.single().is_fav == "1" }
        // a favourite taken back by another double tap
        thumb.performClick()
        thumb.performClick()
        device.waitUntil(what = "the removal") { seen(pat, kim).six_photo.single().is_fav == "0" }
        device.waitUntil(what = "the shown count") { f.textOf(R.id.tvsecondpicfav) == "0" }
    }

    @Test
    fun profileMenuUnfriendsBlocksForADayAndBlocks() {
        val pat = p.signedIn()
        val kim = other("kim", "9876500033")
        val lee = other("lee", "9876500044")
        makeFriends(pat, kim)
        makeFriends(pat, lee)
        openHome()
        // Unfriend acts on the profile that is open, here Kim's.
        profileOf(kim)
        menu(R.id.action_unfriend)
        device.waitUntil(what = "the unfriend") { toast() == text(R.string.unfriended_user, kim.name) }
        // Unfriending Kim leaves Lee as Pat's only friend.
        assertEquals(listOf(lee.userID), friendsOf(pat))

        profileOf(lee)
        menu(R.id.action_block_time)
        answerDialog(R.id.tvSubmit)
        device.waitUntil(what = "the block for a day") { toast() == text(R.string.blocked_user, lee.name) }
        // The timed block is checked through the server's log line naming both users.
        assertTrue(p.server.log().any { it.contains("${pat.userName} blocked ${lee.userName} until") })

        profileOf(kim)
        menu(R.id.action_block)
        answerDialog(R.id.tvSubmit)
        device.waitUntil(what = "the block") { toast() == text(R.string.blocked_user, kim.name) }
        // Both the timed and the permanent block appear in Pat's block list, and since Kim was
        // already unfriended, the empty friend list shows the timed block also ended the
        // friendship with Lee.
        assertEquals(setOf(kim.userID, lee.userID), blockedBy(pat).toSet())
        assertEquals(emptyList<String>(), friendsOf(pat))
        // each success leaves the profile
        assertFalse(home.supportFragmentManager.fragments.any { it is FriendProfileFrag && it.isResumed })
    }

    @Test
    fun refusedUnfriendOrBlockKeepsTheProfileOpen() {
        p.signedIn()
        val kim = other("kim", "9876500033")
        openHome()
        val f = profileOf(kim)
        // Pat and Kim were never friends, so the unfriend is refused with a toast.
        menu(R.id.action_unfriend)
        device.waitUntil(what = "the refusal") { toast() == text(R.string.unable_to_unfriend) }
        // The block is then tried against a reset server and is refused as well.
        p.server.reset()
        menu(R.id.action_block)
        answerDialog(R.id.tvSubmit)
        device.waitUntil(what = "the refusal") { toast() == text(R.string.unable_to_block) }
        // After both refusals the profile is still the resumed screen.
        assertTrue(f.isResumed)
    }

    @Test
    fun listsShowFriendsFacebookFriendsAndBlockedUsersUntilUnblocked() {
        val pat = p.signedIn()
        val kim = other("kim", "9876500033")
        makeFriends(pat, kim)
        linkFacebook(kim, "fb-kim")
        // Pat's Facebook friend list names fb-kim, the id linked to Kim just above, so Kim is
        // expected in the Facebook friends screen.
        api.syncFacebookFriendList(pat.userID, p.deviceId, "", "[{\"id\":\"fb-kim\"}]").blockingFirst()
        // Here HomeActivity comes from the driver's profile screen instead of openHome.
        home = p.openProfile().activity as HomeActivity
        p.tap(R.id.ivProfileSettings)
        shown<ProfileSettingsFragment>().tap(R.id.tvMyFriends)
        var list: Fragment = shown<FriendListFragment>()
        device.waitUntil(what = "the friends") { names(list) == listOf(kim.name) }
        back()

        shown<ProfileSettingsFragment>().tap(R.id.tvFacebookFriends)
        list = shown<FacebookFriendListFragment>()
        device.waitUntil(what = "the Facebook friends") { names(list) == listOf(kim.name) }
        // Tapping a Facebook friend row opens that user's profile.
        rows(list)[0].performClick()
        device.waitUntil(what = "the friend's profile") { shown<FriendProfileFrag>().user!!.userID == kim.userID }
        // Two backs leave the profile and then the Facebook list, returning to the settings
        // screen.
        back()
        back()

        // Blocking Kim through the API is expected to end the friendship too, as the next line
        // checks.
        api.blockunblock(pat.userID, p.deviceId, "", kim.userID, true).blockingFirst()
        assertEquals(emptyList<String>(), friendsOf(pat))
        shown<ProfileSettingsFragment>().tap(R.id.tvBlockList)
        list = shown<BlockListFragment>()
        device.waitUntil(what = "the blocked") { names(list) == listOf(kim.name) }
        rows(list)[0].findViewById<View>(R.id.tvUnblock).performClick()
        // The unblock toast is expected to use Kim's userName, not name.
        device.waitUntil(what = "the unblock") { toast() == text(R.string.unblocked_user, kim.userName) }
        // With the only blocked user removed, the list shows the no-blocked-users message.
        device.waitUntil(what = "the empty list") { list.textOf(R.id.textView) == text(R.string.no_blocked_user) }
        assertEquals(emptyList<String>(), blockedBy(pat))
    }

    @Test
    fun addFriendTabsSwitchBetweenScanningAndMyCode() {
        p.signedIn()
        openHome()
        device.click(R.id.addFriendTab)
        val tab = shown<AddFriendFragment>()
        val pager = tab.view!!.findViewById<ViewPager>(R.id.viewPagerAddFriend)
        // The pager's titles are the scan and my-code strings, in that order.
        assertEquals(listOf(text(R.string.scan_qr_code), text(R.string.my_qr_code)), (0..1).map { pager.adapter!!.getPageTitle(it).toString() })
        tab.tap(R.id.tvMyQrCode)
        // The my-code label moves the pager to page 1, and the scan label moves it back to 0.
        assertEquals(1, pager.currentItem)
        tab.tap(R.id.tvScanQrCode)
        assertEquals(0, pager.currentItem)

        // back from a screen pushed over the tab, it still has its two pages
        home.showFriendlist()
        shown<FriendListFragment>()
        back()
        assertEquals(2, shown<AddFriendFragment>().pagerAdapter.count)
    }

    @Test
    fun closedProfileNoLongerListensToChat() {
        p.signedIn()
        val kim = other("kim", "9876500033")
        openHome()
        // Lets work started by the launch run on the main looper before the baseline count.
        device.pump(300)
        val chat = QBChatService.getInstance()
        // Reads the private listeners set of the incoming and system message managers by
        // reflection and counts its entries.
        val listening = { listOf(chat.incomingMessagesManager, chat.systemMessagesManager)
                .map { m -> (m.javaClass.getDeclaredField("listeners").apply { isAccessible = true }.get(m) as Set<*>).size } }
        val before = listening()
        profileOf(kim)
        back()
        assertFalse(home.supportFragmentManager.fragments.any { it is FriendProfileFrag })
        // Opening and closing the profile must leave both counts as they were, so any chat
        // listener it adds is removed when it closes.
        assertEquals(before, listening())
    }

    private companion object {
        /**
         * Picture data sent as Kim's photo in the photo test.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
    }
}
