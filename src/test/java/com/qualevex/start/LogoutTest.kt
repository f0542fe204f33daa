/*
 * Signs a user in, starts the app a second time, then logs out from the drawer and checks that the
 * stored session and the user's push subscriptions are gone. A nested helper polls the other
 * side's subscription list until two reads in a row agree, which lets the test tell the first
 * start's subscription apart from the second start's. setUp resets the server and the chat state
 * before readying the device, so each test works from a fresh server state.
 */
package com.qualevex.start

import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.qualevex.AppDriver
import com.qualevex.chat.OtherPhone
import com.qualevex.chat.appUser
import com.qualevex.chat.home
import com.qualevex.chat.resetChat
import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.store.AppData
import com.qualevex.loginoptions.SignInOptionsActivity
import com.qualevex.splash.SplashActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J8 log-out from the drawer of HomeActivity, after an e-mail sign-in and a second start of the app. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    private val server = AppDriver.server()
    private val device = AppDriver()

    @Before
    fun setUp() {
        server.reset()
        resetChat()
        device.deviceReady()
    }

    @Test
    fun logoutClearsTheSessionAndThePushSubscriptionAndOpensSignInOptions() {
        // Ann is created with an e-mail and a mobile and signed in to home; OtherPhone reads her
        // push subscription ids from outside the device.
        val ann = appUser("ann@example.com", "9876500001")
        device.home(ann)
        val phone = OtherPhone(ann)
        /** The user's subscriptions once they stopped changing for half a second. */
        fun settledSubscriptions(): List<Int> {
            // Polls every 500 ms and returns once two reads in a row are equal and non-empty: [7]
            // then [7] ends the wait, while [] then [] keeps it going.
            var last = phone.subscriptionIds()
            device.waitUntil(what = "the push subscription") {
                device.pump(500)
                val now = phone.subscriptionIds()
                (now == last && now.isNotEmpty()).also { last = now }
            }
            return last
        }
        // Subscriptions after the first start; any id outside this list must come from the second
        // start.
        val first = settledSubscriptions()
        // the app started again while signed in subscribes this device again
        device.launch(SplashActivity::class.java)
        // Waits until a settled list holds an id not in first, which shows that the relaunch added
        // a subscription of its own.
        device.waitUntil(what = "the second start's subscription") { settledSubscriptions().any { it !in first } }
        device.waitFor(HomeActivity::class.java)
        val menu = device.view<RecyclerView>(R.id.rvNavigation)
        // The drawer row is picked by its tvMenu text rather than by position, so reordering the
        // menu does not change which row is clicked.
        val logout = (0 until menu.childCount).map { menu.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tvMenu)?.text == "Logout" }
        logout.performClick()
        // Gives the confirmation dialog time to show before the latest dialog is read.
        device.pump(50)
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        device.waitFor(SignInOptionsActivity::class.java, 20_000)
        // The stored session is still present after logout, but it reports logged out and holds no
        // user.
        val session = AppData(device.app).session!!
        assertFalse(session.isLoggedIn)
        assertNull(session.user)
        // Logout must also remove all of Ann's push subscriptions, as seen from the other phone.
        device.waitUntil(what = "no push subscription of the user") { phone.subscriptionIds().isEmpty() }
    }
}
