/*
 * Tests e-mail sign-in and the forgot-password dialog on LoginActivity, reached from
 * SignInOptionsActivity's e-mail link. setUp resets the server, readies the device and opens the
 * login screen, so each test starts there with no account unless it signs one up through Accounts.
 * Results are read from toasts, the session kept in AppData, the server's log and Robolectric's
 * record of shown dialogs.
 */
package com.qualevex.start

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.qualevex.AppDriver
import com.qualevex.R
import com.qualevex.data.store.AppData
import com.qualevex.login.LoginActivity
import com.qualevex.loginoptions.SignInOptionsActivity
import com.qualevex.social_connect.SocialMediaActivity
import com.qualevex.ui.dialogs.ConfirmDialog
import com.qualevex.ui.dialogs.ConfirmDialogFriendRequest
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.ui.dialogs.TimeConfirmDialog
import com.qualevex.ui.dialogs.URLConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J3 e-mail sign-in and J4 forgot password, from SignInOptionsActivity's e-mail link. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * The server handle is reset at the start of every test.
     */
    private val server = AppDriver.server()
    /**
     * Each test instance gets a fresh device.
     */
    private val device = AppDriver()

    @Before
    fun setUp() {
        // The order matters: the server is reset before the device is ready and the sign-in
        // options screen is launched, and the test waits for LoginActivity before running.
        server.reset()
        device.deviceReady()
        device.launch(SignInOptionsActivity::class.java, Intent())
        device.click(R.id.layouttvSignup)
        device.waitFor(LoginActivity::class.java)
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun text(res: Int) = device.app.getString(res)

    @Test
    fun signInOpensSocialLinkingWithASession() {
        Accounts.signUp("ann@example.com", "secret1")
        // The account must exist on the server first; signing in then goes to social linking.
        device.signIn("ann@example.com", "secret1")
        device.waitFor(SocialMediaActivity::class.java)
        val session = AppData(device.app).session!!
        assertTrue(session.isLoggedIn)
        assertEquals("ann@example.com", session.user!!.email)
        // The session is logged in but not yet social-connected.
        assertFalse(session.isSocialConnected)
    }

    @Test
    fun inputChecksStopBeforeAnyCall() {
        // Each case pairs an e-mail and a password with the message expected, for example "ann@",
        // which is an invalid address.
        val cases = listOf(
                Triple("", "secret1", R.string.email_required),
                Triple("ann@", "secret1", R.string.error_invalid_email),
                Triple("ann@example.com", "", R.string.password_required),
                Triple("ann@example.com", "abcd", R.string.error_invalid_password))
        // Each case must show its message and leave LoginActivity on top.
        for ((email, password, message) in cases) {
            device.signIn(email, password)
            assertEquals(text(message), toast())
            assertTrue(device.top is LoginActivity)
        }
        // attemptLogin shows its loader before the call: no dialog means no call was made
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        Accounts.signUp("ann@example.com", "secret1")
        // The toast count is taken before the attempt, so the wait detects a new toast and not an
        // old one.
        val shown = ShadowToast.shownToastCount()
        device.signIn("ann@example.com", "wrong-one")
        device.waitUntil(what = "the server's answer") { ShadowToast.shownToastCount() > shown }
        assertTrue(device.top is LoginActivity)
        // A message other than the generic failure shows that the text came from the server.
        assertNotEquals("Something went wrong, please try again later", toast())
        // The !! requires AppData to hold a session, and that session must not be logged in.
        assertFalse(AppData(device.app).session!!.isLoggedIn)
    }

    @Test
    fun forgotPasswordAsksTheServerForAResetMail() {
        Accounts.signUp("ann@example.com", "secret1")
        device.click(R.id.tvForgotPass)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edForgotEmail).setText("not-an-address")
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals(text(R.string.forgotpass_email_error), toast())
        // An invalid address gives an error toast and leaves the dialog open.
        assertTrue(dialog.isShowing)

        dialog.findViewById<EditText>(R.id.edForgotEmail).setText("ann@example.com")
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        device.waitUntil(what = "the reset mail") { toast() == text(R.string.forgot_password_success) }
        // A valid address closes the dialog, and the server's log must mention it.
        assertFalse(dialog.isShowing)
        assertTrue(server.log().any { it.contains("ann@example.com") })
    }

    @Test
    fun dialogsBuiltWithoutAContextSetNothingUp() {
        // Each dialog is built with a null context and shown; none may reach Robolectric's list of
        // shown dialogs.
        LoaderDialog(null).apply { show(); hide() }
        ConfirmDialog(null, "Exit QualeVex?", onSubmit = {}, onCancel = {}).show()
        ConfirmDialogFriendRequest(null, "Send a request?", onSubmit = {}, onCancel = {}).show()
        TimeConfirmDialog(null, "Block?", onSubmit = { _, _ -> }, onCancel = {}).show()
        URLConfirmDialog(null, "Your URL is:", onSubmit = {}, onCancel = {}).show()
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }
}
