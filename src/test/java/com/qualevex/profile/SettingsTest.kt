/*
 * Covers the profile settings screen and the e-mail verification and password screens reached from
 * it. Each test opens the profile, taps the settings icon, and drives fields through small
 * Fragment extension helpers that set text or click and then pump the looper. Saving goes through
 * the tick button: saveWithTick waits for a given toast and then for the profile to resume, so
 * later checks read the reloaded profile or the server. Codes that the server sends by SMS or
 * e-mail are read back with lastCodeFor.
 */
package com.qualevex.profile

import android.app.Dialog
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.widget.RatingBar
import android.widget.TextView
import com.qualevex.R
import com.qualevex.dashboard.profile.ChangePasswordFrag
import com.qualevex.dashboard.profile.ProfileSettingsFragment
import com.qualevex.dashboard.profile.VerifyEmailActivity
import com.qualevex.ui.dialogs.BottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J32 profile settings (details, mobile check, country picker, feedback), J33 e-mail, J34 password. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Each test instance builds its own driver.
     */
    private val p = ProfileDriver()
    private val device = p.device

    @Before
    fun setUp() {
        // Resetting clears accounts and codes from earlier tests.
        p.server.reset()
    }

    /**
     * Falls back to "" so the == and isNotEmpty checks need no null handling.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast() ?: ""
    private fun text(res: Int) = device.app.getString(res)

    private inline fun <reified F : Fragment> shown(): F {
        // fm is a lambda, so each wait pass reads the manager of whatever activity is on top at
        // that moment.
        val fm = { (device.top as FragmentActivity).supportFragmentManager }
        device.waitUntil(what = F::class.java.simpleName) { fm().fragments.any { it is F && it.isResumed } }
        return fm().fragments.filterIsInstance<F>().single { it.isResumed }
    }

    private fun settings(): ProfileSettingsFragment {
        p.tap(R.id.ivProfileSettings)
        // The fragment type is inferred from the return type.
        return shown()
    }

    private fun Fragment.type(id: Int, text: String) {
        // Sets the text directly rather than typing it; the pump lets any work posted by the
        // change run.
        view!!.findViewById<TextView>(id).text = text
        device.pump(20)
    }

    private fun Fragment.tap(id: Int) {
        view!!.findViewById<android.view.View>(id).performClick()
        device.pump(50)
    }

    /**
     * The toast shows the save's result, and the second wait lets the profile come back before
     * anything reads it.
     */
    private fun saveWithTick(message: Int) {
        device.click(R.id.ivProfileSettingDone)
        device.waitUntil(what = "the save") { toast() == text(message) }
        device.waitUntil(what = "the profile") { p.profile.isResumed }
    }

    @Test
    fun editedDetailsAreSaved() {
        val me = p.signedIn()
        p.openProfile()
        val s = settings()
        s.type(R.id.etProfileUserName, "patty")
        s.type(R.id.etProfileBio, "Coffee first")
        // The switch is read before the tap, so the expected stored value is its opposite whatever
        // the default is; shareMobile is held as "true" or "false".
        val shared = s.view!!.findViewById<android.widget.Switch>(R.id.switchShareMobile).isChecked
        s.tap(R.id.switchShareMobile)
        saveWithTick(R.string.profile_updated)
        device.waitUntil(what = "the new name") { p.profileText(R.id.tvFriendName) == "patty" }
        assertEquals("Coffee first", p.profileText(R.id.tvFriendBio))
        val held = p.serverUser(me.userID)
        assertEquals("Coffee first", held.bio)
        assertEquals((!shared).toString(), held.shareMobile)
        // The number is unchanged from sign-up, stored with its +91- prefix.
        assertEquals("+91-9876500011", held.mobileNumber)
    }

    @Test
    fun changedMobileIsSavedOnlyWithItsCode() {
        val me = p.signedIn()
        p.openProfile()
        var s = settings()
        s.type(R.id.etProfileMobile, "9876500099")
        // Saving a new number without checking it gives mobile_number_not_saved, and the server
        // keeps the old number.
        saveWithTick(R.string.mobile_number_not_saved)
        assertEquals("+91-9876500011", p.serverUser(me.userID).mobileNumber)

        // Settings is opened again because the save returned to the profile.
        s = settings()
        // the country picker sets the dial code
        s.tap(R.id.edMobileISDCode)
        // The country picker is a child BottomSheetFragment of the settings fragment.
        val sheet = s.childFragmentManager.fragments.filterIsInstance<BottomSheetFragment>().single()
        // A 20000 px tall layout binds many rows. Index 1 picks a country other than the first, so
        // the dial code field is seen to change.
        val countries = sheet.view!!.findViewById<RecyclerView>(R.id.rvCountries).apply { measure(0, 0); layout(0, 0, 1080, 20000) }
        val row = countries.getChildAt(1)
        val code = row.findViewById<TextView>(R.id.tvCode).text.toString()
        row.performClick()
        device.pump(300)
        assertEquals(code, s.view!!.findViewById<TextView>(R.id.edMobileISDCode).text.toString())

        s.type(R.id.etProfileMobile, "9876500099")
        s.tap(R.id.imgValidateOTP)
        // Waits until the server has issued a code for the new number; the pump then lets the code
        // dialog show.
        device.waitUntil(what = "the SMS code") { p.server.lastCodeFor("9876500099") != null }
        device.pump(100)
        val otp = ShadowDialog.getLatestDialog() as Dialog
        // Types the code the server sent into the latest dialog and submits it.
        otp.findViewById<TextView>(R.id.edOTP).text = p.server.lastCodeFor("9876500099")
        otp.findViewById<TextView>(R.id.tvSubmit).performClick()
        device.waitUntil(what = "the checked code") { toast() == text(R.string.mobile_verified) }
        saveWithTick(R.string.profile_updated)
        // The number is stored as the dial code, a dash and the digits, the same shape as
        // "+91-9876500011".
        assertEquals("$code-9876500099", p.serverUser(me.userID).mobileNumber)
    }

    @Test
    fun feedbackReachesTheServer() {
        p.signedIn()
        p.openProfile()
        settings().tap(R.id.tvFeedback)
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        dialog.findViewById<RatingBar>(R.id.ratingFeedback).rating = 4f
        dialog.findViewById<TextView>(R.id.edFeedback).text = "Nice app"
        dialog.findViewById<TextView>(R.id.tvSubmit).performClick()
        device.waitUntil(what = "the thanks") { toast() == text(R.string.feedback_thanks) }
        // The server's log must hold an entry naming feedback that contains the typed text.
        assertTrue(p.server.log().any { it.contains("feedback from") && it.contains("Nice app") })
    }

    @Test
    fun emailLinkVerifiesTheAddress() {
        val me = p.signedIn()
        p.openProfile()
        settings().tap(R.id.tvVerifyEmail)
        device.waitFor(VerifyEmailActivity::class.java)
        device.click(R.id.btnVerify)
        device.waitUntil(what = "the link") { toast() == "Please check your Email Inbox for Verification Link" }
        // Fetching the confirm URL with the server's code does what clicking the mailed link would
        // do.
        val code = p.server.lastCodeFor(me.email)!!
        p.fetch(p.server.baseUrl + "api/user/confirmemail?email=" + me.email + "&code=" + code)
        assertEquals("1", p.serverUser(me.userID).emailVerifyStatus)
    }

    @Test
    fun passwordChangesOnlyAfterItsChecksAndTheRightOldOne() {
        p.signedIn()
        p.openProfile()
        settings().tap(R.id.tvChangePassword)
        val f = shown<ChangePasswordFrag>()
        // Toasts are reset before each tap so that the wait sees this attempt's answer, not the
        // previous one; the answer is returned as text.
        fun attempt(old: String, new: String, confirm: String): String {
            f.type(R.id.edOldPassword, old)
            f.type(R.id.edNewPassword, new)
            f.type(R.id.edConfirmNewPassword, confirm)
            ShadowToast.reset()
            f.tap(R.id.ivNext)
            device.waitUntil(what = "an answer") { toast().isNotEmpty() }
            return toast()
        }
        // The first four attempts hit the screen's own checks in order: empty old password, new
        // password under 6 characters, new equal to old, and confirmation not matching.
        assertEquals("Please enter your old password.", attempt("", "newpass1", "newpass1"))
        assertEquals("Please enter minimum 6 characters.", attempt("secret1", "abc", "abc"))
        assertEquals("New password can't be same with your old password.", attempt("secret1", "secret1", "secret1"))
        assertEquals("Confirm password doesn't match.", attempt("secret1", "newpass1", "newpass2"))
        // A wrong old password passes the screen's checks and is refused with the server's
        // message.
        assertEquals("Current password is incorrect", attempt("wrong11", "newpass1", "newpass1"))
        // login dereferences user with !!, so it throws unless the old password still works after
        // the refused attempts.
        p.login("pat@example.com", "secret1")
        assertEquals("Your password has been changed successfully! Thank you.", attempt("secret1", "newpass1", "newpass1"))
        // Signing in with the new password succeeds only if the change was stored.
        p.login("pat@example.com", "newpass1")
    }
}
