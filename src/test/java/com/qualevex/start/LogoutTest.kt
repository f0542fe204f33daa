package com.qualevex.start

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.qualevex.AppDriver
import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.store.AppData
import com.qualevex.login.LoginActivity
import com.qualevex.loginoptions.SignInOptionsActivity
import com.qualevex.social_connect.SocialMediaActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J8 log-out from the drawer of HomeActivity, after an e-mail sign-in. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    private val server = AppDriver.server()
    private val device = AppDriver()

    @Before
    fun setUp() {
        server.reset()
        device.deviceReady()
    }

    @Test
    fun logoutClearsTheSessionAndOpensSignInOptions() {
        Accounts.signUp("ann@example.com", "secret1")
        device.launch(LoginActivity::class.java, Intent().putExtra("NAVIGATED", false))
        device.signIn("ann@example.com", "secret1")
        device.waitFor(SocialMediaActivity::class.java)
        device.click(R.id.tvSkip)
        device.waitFor(HomeActivity::class.java, 30_000)
        device.pump(500)
        val menu = device.view<RecyclerView>(R.id.rvNavigation)
        val logout = (0 until menu.childCount).map { menu.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tvMenu)?.text == "Logout" }
        logout.performClick()
        device.pump(50)
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        device.waitFor(SignInOptionsActivity::class.java, 20_000)
        val session = AppData(device.app).session!!
        assertFalse(session.isLoggedIn)
        assertNull(session.user)
    }
}
