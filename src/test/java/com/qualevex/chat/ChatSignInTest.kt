/*
 * Checks the chat account work HomeActivity does for a signed-in user. The first test waits until
 * the chat account found by the user's app userID as external id carries custom data, then
 * compares its login and profile picture with the app session and waits for one push subscription.
 * It then relaunches SplashActivity and looks for the push token in the server log. The second
 * test creates the chat account first through OtherPhone and checks that Home signs into it.
 */
package com.qualevex.chat

import com.google.android.gms.iid.InstanceID
import com.google.gson.Gson
import com.qualevex.AppDriver
import com.qualevex.R
import com.qualevex.data.store.AppData
import com.qualevex.quickblox.ChatHelper
import com.qualevex.quickblox.models.QuickbloxUserCustomData
import com.qualevex.splash.SplashActivity
import com.quickblox.messages.QBPushNotifications
import com.quickblox.users.QBUsers
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J42: Home signs the user up to chat the first time, signs in later, syncs the profile and subscribes for pushes
 * (J1: the next start sends that push token). */
@RunWith(RobolectricTestRunner::class)
class ChatSignInTest {
    private val server = AppDriver.server()
    private val device = AppDriver()

    @Before
    fun setUp() {
        server.reset()
        resetChat()
        device.deviceReady()
    }

    @Test
    fun homeSignsUpToChatSyncsTheProfileAndSubscribes() {
        val ann = appUser("ann@example.com", "9876500001")
        device.home(ann)
        // The custom data is written after the account exists, so the test polls until it is
        // non-null rather than reading once.
        device.waitUntil(what = "the profile sync") { QBUsers.getUserByExternalId(ann.userID).perform().customData != null }
        val account = QBUsers.getUserByExternalId(ann.userID).perform()
        // The login is the app userName with "qualevex" appended.
        assertEquals(ann.userName + "qualevex", account.login)
        // Custom data is JSON; its profile_pic field must equal the imgURL of the user in the
        // stored session.
        assertEquals(AppData(device.app).session!!.user!!.imgURL, Gson().fromJson(account.customData, QuickbloxUserCustomData::class.java).profile_pic)
        device.waitUntil(what = "the push subscription") { QBPushNotifications.getSubscriptions().perform().size == 1 }
        // the next start sends the push token the subscription used
        val token = InstanceID.getInstance(device.app).getToken(device.app.getString(R.string.sender_id), "GCM", null)
        device.launch(SplashActivity::class.java)
        device.waitUntil(what = "the device token") { "device token of ${ann.userName}: $token" in server.log() }
    }

    @Test
    fun anExistingChatAccountIsSignedIntoNotMadeAgain() {
        val bob = appUser("bob@example.com", "9876500002")
        // OtherPhone(bob) has already made bob's chat account.
        val bobPhone = OtherPhone(bob)
        device.home(bob)
        // An equal id shows Home signed into that account instead of creating a second one.
        assertEquals(bobPhone.qbId, ChatHelper.getCurrentUser().id)
    }
}
