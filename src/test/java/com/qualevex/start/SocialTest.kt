/*
 * Tests social sign-in from SignInOptionsActivity and the linking of social accounts from
 * SocialMediaActivity. Accounts are seeded straight on the test server through APIClient or
 * Accounts.signUp. The app is then driven by clicking a network's button and answering its dialog
 * through the driver. A known social id leads home and an unknown one opens RegistrationActivity
 * filled from the network. After e-mail sign-in, two accepted links lead home, while a refused
 * link keeps the user on the linking screen.
 */
package com.qualevex.start

import android.content.Intent
import android.view.View
import com.qualevex.AppDriver
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.SocialMedia
import com.qualevex.data.store.AppData
import com.qualevex.login.LoginActivity
import com.qualevex.loginoptions.SignInOptionsActivity
import com.qualevex.register.RegistrationActivity
import com.qualevex.social_connect.SocialMediaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J2 social sign-in (SignInOptionsActivity) and J7 linking social accounts (SocialMediaActivity). */
@RunWith(RobolectricTestRunner::class)
class SocialTest {
    private val server = AppDriver.server()
    private val device = AppDriver()

    @Before
    fun setUp() {
        server.reset()
        device.deviceReady()
    }

    @Test
    fun knownTwitterAccountSignsInToHome() {
        // Registers the Twitter id 783214 on the server first, so the sign-in below finds an
        // existing account.
        val registered = APIClient.apiService.socialRegister("d", "", "twitter", "783214", "Ann Tweets", "76", "",
                "https://www.twitter.com/ann_tweets", "annt", "ann@example.com", "12 / 05 / 1995", "female",
                "+91-9876500002", "secret12", "0", "0").blockingFirst()
        assertEquals("200", registered.responsecode)
        device.launch(SignInOptionsActivity::class.java, Intent())
        device.click(R.id.btnTwitterConnect)
        // The dialog is answered with the same id 783214 that was registered above.
        device.answerDialog("783214", "ann_tweets")
        device.waitFor(HomeActivity::class.java, 30_000)
        val session = AppData(device.app).session!!
        assertTrue(session.isLoggedIn)
        assertEquals("ann@example.com", session.user!!.email)
    }

    @Test
    fun newFacebookAccountOpensSignUpFilledFromFacebook() {
        device.launch(SignInOptionsActivity::class.java, Intent())
        device.click(R.id.btnFBConnect)
        // Facebook id 1001 is unknown to the server, so sign-in turns into sign-up.
        device.answerDialog("1001", "Cleo Park", "cleo@example.com")
        val registration = device.waitFor(RegistrationActivity::class.java)
        assertEquals("Please fill out these details to complete registration", ShadowToast.getTextOfLatestToast())
        // Registration receives the network and the id given to the dialog.
        val social = registration.socialDetails!!
        assertEquals(SocialMedia.FACEBOOK, social.socialMedia)
        assertEquals("1001", social.soacialID)
        device.click(R.id.ivNext)
        // On the details step the name field is hidden and the e-mail comes prefilled from
        // Facebook.
        assertEquals(View.GONE, device.view<View>(R.id.edName).visibility)
        assertEquals("cleo@example.com", device.view<android.widget.TextView>(R.id.edEmail).text.toString())
        // Nothing is signed in until registration finishes.
        assertFalse(AppData(device.app).session!!.isLoggedIn)
    }

    @Test
    fun aSignInThatFailsLeavesTheOtherOptionsWorking() {
        device.launch(SignInOptionsActivity::class.java, Intent())
        // With the server stopped, the Facebook sign-in fails with the no_internet toast.
        server.stop()
        device.click(R.id.btnFBConnect)
        device.answerDialog("1001", "Cleo Park", "cleo@example.com")
        device.waitUntil(what = "the failure") { ShadowToast.getTextOfLatestToast() == device.app.getString(R.string.no_internet) }
        // AppDriver.server() is called again; the Instagram attempt below is expected to reach
        // sign-up, so this call has to leave a server running.
        AppDriver.server()
        device.click(R.id.btnInstaConnect)
        device.answerDialog("5005", "dan.ig", "Dan Ig", "10", "20")
        // Instagram id 5005 is new here, so it opens registration with that id, which shows the
        // earlier failure left the screen usable.
        assertEquals("5005", device.waitFor(RegistrationActivity::class.java).socialDetails!!.soacialID)
    }

    @Test
    fun linkingTwoAccountsSyncsThemAndOpensHome() {
        // A plain e-mail account is created and signed in with NAVIGATED set to false, which lands
        // on the linking screen.
        Accounts.signUp("dan@example.com", "secret12")
        device.launch(LoginActivity::class.java, Intent().putExtra("NAVIGATED", false))
        device.signIn("dan@example.com", "secret12")
        device.waitFor(SocialMediaActivity::class.java)
        device.click(R.id.btnTwitterConnect)
        device.answerDialog("2244994945", "qualevex_demo")
        // Twitter counts as linked once its button is disabled while the linking screen is still
        // on top.
        device.waitUntil(what = "Twitter linked") { !device.view<View>(R.id.btnTwitterConnect).isEnabled && device.top is SocialMediaActivity }
        device.click(R.id.btnInstaConnect)
        device.answerDialog("5005", "dan.ig", "Dan Ig", "10", "20")
        // The second accepted link makes two, after which home opens.
        device.waitFor(HomeActivity::class.java, 30_000)
        val user = AppData(device.app).session!!.user!!
        // The stored URLs are built from the handles given to the dialogs.
        assertEquals("https://www.twitter.com/qualevex_demo", user.twitterURL)
        assertEquals("http://instagram.com/dan.ig", user.instagramURL)
        assertTrue(AppData(device.app).session!!.isSocialConnected)
        // Instagram 5005 is now tied to Dan, so a new registration with it is refused.
        val again = APIClient.apiService.socialRegister("d", "", "instagram", "5005", "Eve", "0", "", "", "evei",
                "eve@example.com", "", "female", "+91-9876500003", "secret12", "0", "0").blockingFirst()
        assertEquals("This instagram account is already registered.", again.status)
    }

    @Test
    fun aLinkTheServerRefusesDoesNotCountTowardTheTwo() {
        // Eve registers Instagram 5005 first, so Dan's later attempt to link that id is refused by
        // the server.
        APIClient.apiService.socialRegister("d", "", "instagram", "5005", "Eve", "0", "", "", "evei",
                "eve@example.com", "", "female", "+91-9876500003", "secret12", "0", "0").blockingFirst()
        Accounts.signUp("dan@example.com", "secret12")
        device.launch(LoginActivity::class.java, Intent().putExtra("NAVIGATED", false))
        device.signIn("dan@example.com", "secret12")
        device.waitFor(SocialMediaActivity::class.java)
        device.click(R.id.btnInstaConnect)
        device.answerDialog("5005", "eve.ig", "Eve Ig", "10", "20")
        // The refusal shows this toast and leaves the Instagram button usable for another try.
        device.waitUntil(what = "the refusal") { ShadowToast.getTextOfLatestToast() == "Unable to connect, please try again" }
        device.click(R.id.btnInstaConnect)
        // A different id, 5006, is accepted.
        device.answerDialog("5006", "dan.ig", "Dan Ig", "10", "20")
        // Waits until the screen changes or the Instagram button is disabled, then requires the
        // linking screen to still be on top: one accepted link after a refused one does not make
        // two.
        device.waitUntil(what = "Instagram linked") { device.top !is SocialMediaActivity || !device.view<View>(R.id.btnInstaConnect).isEnabled }
        assertTrue(device.top is SocialMediaActivity)
        // isSocialConnected stays false with only one account linked.
        assertFalse(AppData(device.app).session!!.isSocialConnected)
    }

    @Test
    fun skipLeavesForHome() {
        Accounts.signUp("dan@example.com", "secret12")
        device.launch(LoginActivity::class.java, Intent().putExtra("NAVIGATED", false))
        device.signIn("dan@example.com", "secret12")
        device.waitFor(SocialMediaActivity::class.java)
        // tvSkip leaves the linking screen with no accounts linked.
        device.click(R.id.tvSkip)
        device.waitFor(HomeActivity::class.java, 30_000)
    }
}
