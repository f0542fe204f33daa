package com.qualevex

import android.app.Activity
import com.qualevex.dashboard.HomeActivity
import com.qualevex.login.LoginActivity
import com.qualevex.loginoptions.SignInOptionsActivity
import com.qualevex.social_connect.SocialMediaActivity
import com.qualevex.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * One run of the app, started by AppMain (not a test: Surefire runs *Test classes only). Starts the
 * stand-in server, launches SplashActivity as the launcher does and lets it run (timer, location
 * permission, location settings, the fix), follows the screens it opens, optionally signs in
 * (app.user / app.password) through the app's own screens, signing up first when the server does not
 * know the account, then prints the screen reached and writes its screenshot (app.shot).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppSession {

    @Test
    fun run() {
        val server = AppDriver.server()
        println("app: stand-in server at ${server.baseUrl}")
        val device = AppDriver()
        device.deviceReady()
        device.launch(SplashActivity::class.java)
        println("app: started ${SplashActivity::class.java.simpleName}")
        device.waitUntil(20_000, "the first screen after the splash") { device.top !is SplashActivity }
        println("app: splash opened ${device.top?.javaClass?.simpleName}")

        val user = System.getProperty("app.user", "")
        val password = System.getProperty("app.password", "")
        if (user.isNotBlank() && device.top is SignInOptionsActivity) {
            val toasts = ShadowToast.shownToastCount()
            device.signIn(user, password)
            device.waitUntil(what = "the answer to the sign-in") { device.top !is LoginActivity || ShadowToast.shownToastCount() > toasts }
            if (device.top is LoginActivity) {
                println("app: sign-in refused (${ShadowToast.getTextOfLatestToast()}), signing up $user")
                device.click(R.id.layouttvSignup)
                val local = user.substringBefore("@").filter { it.isLetterOrDigit() }.padEnd(4, '0')
                device.signUp(user, password, local, "QualeVex User", "98" + (user.hashCode().toLong() and 0xffffffffL).toString().padStart(8, '0').take(8))
                device.waitFor(SocialMediaActivity::class.java, 20_000)
            }
            if (device.top is SocialMediaActivity) device.click(R.id.tvSkip)
            device.waitFor(HomeActivity::class.java, 20_000)
        }
        device.pump(1000)
        val screen: Activity = device.top ?: throw AssertionError("no screen is open")
        println("app: reached ${screen.javaClass.simpleName}")
        ShadowToast.getTextOfLatestToast()?.let { println("app: last toast: $it") }
        val shot = System.getProperty("app.shot", "target/screenshots/app.png")
        device.screenshot(shot)
        println("app: screenshot written to $shot")
    }
}
