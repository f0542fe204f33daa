/*
 * Tests sign-up in RegistrationActivity: plain and Facebook-based sign-up, the mobile code check,
 * the SMS retriever path, the name check on a social name, countdown formatting, and the per-field
 * checks. Most tests open the screen as LoginActivity does and walk its steps with ivNext. After
 * each step they assert the latest toast, and at the end they check the saved session or call the
 * server directly. Steps are taken in the screen's order: details first, then mobile and code,
 * then password and terms.
 */
package com.qualevex.start

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.qualevex.AppDriver
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.Gender
import com.qualevex.data.SocialMedia
import com.qualevex.data.SocialMediaConnections
import com.qualevex.data.store.AppData
import com.qualevex.register.CountdownFormatter
import com.qualevex.register.RegistrationActivity
import com.qualevex.register.SmsReceiver
import com.qualevex.register.SmsReceiverProvider
import com.qualevex.social_connect.FBTutorialsActivity
import com.qualevex.social_connect.SocialMediaActivity
import com.qualevex.utils.toTimeString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J5 sign-up and J6 the mobile number check inside it, from RegistrationActivity as LoginActivity opens it. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    private val server = AppDriver.server()
    private val device = AppDriver()

    @Before
    fun setUp() {
        server.reset()
        device.deviceReady()
    }

    /**
     * Text of the latest toast. A step that shows no toast leaves the previous text in place, so
     * each comparison reads whatever was shown last.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Resolves a string resource, so expected messages follow the app's own texts.
     */
    private fun text(res: Int) = device.app.getString(res)

    private fun openFromLogin() = device.launch(RegistrationActivity::class.java, Intent().putExtra("NAVIGATED", true))

    @Test
    fun signUpCreatesTheAccountAndOpensSocialLinking() {
        openFromLogin()
        // Signs Bea up with e-mail, password, username, name and mobile through the driver's
        // helper.
        device.signUp("bea@example.com", "secret12", "beaq", "Bea Quinn", "9876543210")
        device.waitFor(SocialMediaActivity::class.java)
        val user = AppData(device.app).session!!.user!!
        assertEquals(Gender.FEMALE, user.gender)
        assertTrue(user.userID.isNotBlank())
        // Signs in straight against the server with the same credentials. A responsecode of "200"
        // shows the account exists there, not only in the local session.
        val login = APIClient.apiService.loginUser(email = "bea@example.com", deviceId = "d", password = "secret12",
                latitude = "0", longitude = "0", deviceToken = "").blockingFirst()
        assertEquals("200", login.responsecode)
    }

    @Test
    fun socialSignUpSyncsFacebookFriendsAndOpensHomeAfterTheTutorial() {
        // A Facebook connection carrying one friend as JSON. It is passed in as the Intent.Social
        // extra instead of NAVIGATED.
        val facebook = SocialMediaConnections(SocialMedia.FACEBOOK, 1, "fb-1001", "", "Cleo Park", "", "cleo@example.com", "",
                """[{"id":"fb-2002","name":"Dan"}]""")
        device.launch(RegistrationActivity::class.java, Intent().putExtra("Intent.Social", facebook))
        // E-mail and name are left blank because the social details supply them; only the username
        // is typed.
        device.signUpDetails("", "cleop", "")
        // The name field is hidden for a social sign-up.
        assertEquals(View.GONE, device.view<View>(R.id.edName).visibility)
        device.click(R.id.ivNext)
        device.signUpMobile("9876543211")
        device.click(R.id.ivNext)
        device.signUpPassword("secret12")
        device.click(R.id.ivNext)
        // After the password step, a social sign-up goes through FBTutorialsActivity; tapping
        // tutsContainer continues to home.
        device.waitFor(FBTutorialsActivity::class.java)
        device.click(R.id.tutsContainer)
        device.waitFor(HomeActivity::class.java)
        // The saved name comes from the Facebook details, not from the form.
        assertEquals("Cleo Park", AppData(device.app).session!!.user!!.name)
        // Registering fb-1001 again for another person must be refused with a status that names
        // the network.
        val again = APIClient.apiService.socialRegister("d", "", "facebook", "fb-1001", "Eve", "0", "", "", "evef",
                "eve@example.com", "", "female", "+91-9876500003", "secret12", "0", "0").blockingFirst()
        assertEquals("This facebook account is already registered.", again.status)
    }

    @Test
    fun mobileNumberNeedsTheCodeTheServerSent() {
        openFromLogin()
        device.signUpDetails("dia@example.com", "diaz", "Dia Z")
        device.click(R.id.ivNext)
        // Waits for the country code to be filled in before the number is typed.
        device.waitUntil(what = "the country code") { device.view<TextView>(R.id.edMobileISDCode).text.isNotBlank() }
        // A five-digit number is refused with error_invalid_mobile, and the flow stays on this
        // step.
        device.type(R.id.edMobile, "12345")
        device.click(R.id.ivNext)
        assertEquals(text(R.string.error_invalid_mobile), toast())

        device.type(R.id.edMobile, "9876543212")
        device.click(R.id.ivNext)
        device.waitUntil(what = "the code field") { device.view<View>(R.id.edOTP).visibility == View.VISIBLE }
        // 1.2 s after the code is sent, resend is still disabled.
        device.pump(1200)
        assertFalse(device.view<View>(R.id.tvResendOTP).isEnabled)
        val code = device.sentCode()
        // A code that always differs from the sent one: 000000, unless that was the code sent, in
        // which case 111111.
        device.type(R.id.edOTP, if (code == "000000") "111111" else "000000")
        device.click(R.id.ivNext)
        // Either the app's own invalid-code text or the server's message is accepted, and the code
        // field stays shown for another try.
        device.waitUntil(what = "the refusal") { toast() == text(R.string.error_invalid_otp) || toast() == "Verification code is incorrect" }
        assertEquals(View.VISIBLE, device.view<View>(R.id.edOTP).visibility)

        device.pump(2600)
        // The code the server sent is typed; the flow then reaches the password step and toasts
        // mobile_verified.
        device.type(R.id.edOTP, code)
        device.click(R.id.ivNext)
        // The password step is recognised by the presence of cbTncPolicy.
        device.waitUntil(what = "the password step") { device.top?.findViewById<View>(R.id.cbTncPolicy) != null }
        assertEquals(text(R.string.mobile_verified), toast())
    }

    @Test
    fun theSmsRetrieverFillsInOnlyTheCode() {
        openFromLogin()
        device.signUpDetails("gil@example.com", "gilr", "Gil R")
        device.click(R.id.ivNext)
        device.signUpMobile("9876543214")
        val code = device.sentCode()
        // Builds the broadcast the SMS Retriever sends: a success status and a message in which
        // the code sits among other text.
        val sms = Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your QualeVex verification code is $code\nFA+9qCX9VSu")
        // The receiver is called directly, built around the activity's OTP fragment, instead of
        // through broadcast delivery.
        SmsReceiver(SmsReceiverProvider((device.top as RegistrationActivity).mobileOTPFragment)).onReceive(device.app, sms)
        // Only the code, not the whole message, ends up in edOTP. The flow then moves on without
        // ivNext being pressed.
        assertEquals(code, device.view<TextView>(R.id.edOTP).text.toString())
        device.waitUntil(what = "the password step") { device.top?.findViewById<View>(R.id.cbTncPolicy) != null }
    }

    @Test
    fun aSocialNameTheCheckRefusesIsShownForCorrection() {
        // The social name contains an accented é, which the name check refuses.
        val facebook = SocialMediaConnections(SocialMedia.FACEBOOK, 1, "fb-1002", "", "Jos\u00e9 Ruiz", "", "jose@example.com", "", "")
        device.launch(RegistrationActivity::class.java, Intent().putExtra("Intent.Social", facebook))
        device.signUpDetails("", "joser", "")
        device.click(R.id.ivNext)
        assertEquals(text(R.string.error_invalid_name), toast())
        // After the refusal the name field is made visible again for correction, though social
        // sign-ups otherwise hide it.
        assertEquals(View.VISIBLE, device.view<View>(R.id.edName).visibility)
        // The plain spelling passes and the flow reaches the mobile step.
        device.type(R.id.edName, "Jose Ruiz")
        device.click(R.id.ivNext)
        device.waitUntil(what = "the mobile step") { device.top?.findViewById<View>(R.id.edMobile) != null }
    }

    @Test
    fun countdownsOfAnHourOrMoreShowHoursAndMinutes() {
        // 125 s is under an hour, so it reads as minutes and seconds, 02:05. 3600 s reads as hours
        // and minutes, 01:00. 7500 s is 2 h 5 min, so 02:05 again.
        assertEquals(listOf("02:05", "01:00", "02:05"), listOf(125L, 3600L, 7500L).map { CountdownFormatter.apply(it) })
        // The toTimeString extension on Long must give the same results as CountdownFormatter for
        // the same inputs.
        assertEquals(listOf("02:05", "01:00", "02:05"), listOf(125L, 3600L, 7500L).map { it.toTimeString() })
    }

    @Test
    fun personalAndPasswordChecksShowTheFirstFailure() {
        openFromLogin()
        device.click(R.id.ivNext)
        // Each row fixes the earlier failure and leaves one later field wrong, so the toast names
        // the first failing check in order: username present, username valid (three letters fail),
        // name present, name valid (a digit fails), then birth date.
        for ((username, name, message) in listOf(
                Triple("", "Eve Moss", R.string.username_required),
                Triple("eve", "Eve Moss", R.string.error_invalid_username),
                Triple("evem", "", R.string.error_blank_name),
                Triple("evem", "Eve 2", R.string.error_invalid_name),
                Triple("evem", "Eve Moss", R.string.error_invalid_dob))) {
            device.type(R.id.edUsername, username)
            device.type(R.id.edName, name)
            device.click(R.id.ivNext)
            assertEquals(text(message), toast())
        }
        // Once a birth date is picked, the next failing check is the e-mail; "eve@example" is
        // refused.
        device.pickBirthDate()
        device.type(R.id.edEmail, "eve@example")
        device.click(R.id.ivNext)
        assertEquals(text(R.string.error_invalid_email), toast())
        device.type(R.id.edEmail, "eve@example.com")
        device.click(R.id.ivNext)
        device.signUpMobile("9876543213")
        device.click(R.id.ivNext)
        device.signUpPassword("secret12")
        // Password checks in order: empty password, empty confirmation, a five-character password,
        // terms unticked, then a confirmation that differs only in case.
        for ((password, confirm, terms, message) in listOf(
                Quad("", "x", true, text(R.string.password_required)),
                Quad("secret12", "", true, text(R.string.confirm_password_required)),
                Quad("abc12", "abc12", true, text(R.string.error_invalid_password)),
                Quad("secret12", "secret12", false, "Please accept terms and conditions"),
                Quad("secret12", "Secret12", true, text(R.string.error_password_match)))) {
            device.type(R.id.edPassword, password)
            device.type(R.id.edConfirmpassword, confirm)
            // The checkbox is clicked only when its state differs from the row's terms value.
            if (device.view<android.widget.CheckBox>(R.id.cbTncPolicy).isChecked != terms) device.click(R.id.cbTncPolicy)
            device.click(R.id.ivNext)
            assertEquals(message, toast())
            // Every refusal keeps the user on RegistrationActivity.
            assertTrue(device.top is RegistrationActivity)
        }
    }

    /**
     * Holds the four values of a password-check row; as a data class it supports the destructuring
     * in the loop above.
     */
    private data class Quad(val a: String, val b: String, val c: Boolean, val d: String)
}
