/*
 * Drives the profile screen's paid and free boost flows under Robolectric and checks the results
 * on both the screens and the server. Each test resets the server, signs a user in through
 * ProfileDriver, opens the profile tab and taps through it. The helpers wait for a resumed
 * fragment, lay out a RecyclerView so that its rows exist, and read the server's list of bought
 * packages. A purchase counts as paid only when paid() calls the launching screen's
 * onPurchasesUpdated directly, so a flow that skips it stays unpaid.
 */
package com.qualevex.profile

import android.content.DialogInterface
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.profile.buymore.BuyMoreListFragment
import com.qualevex.dashboard.profile.options.OptionsListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J30 buying boosts through the billing stand-in, J31 applying an owned boost. */
@RunWith(RobolectricTestRunner::class)
class BoostTest {
    /**
     * JUnit builds one instance per test method, so each test gets a fresh ProfileDriver and
     * AppDriver; device is the driver's own AppDriver, kept here for shorter calls.
     */
    private val p = ProfileDriver()
    private val device = p.device

    @Before
    fun setUp() {
        // Resetting before each test keeps accounts and purchases from earlier tests from changing
        // counts such as framePurchaseCount or the owned list.
        p.server.reset()
    }

    /**
     * Falls back to "" when no toast has been shown, so the wait predicates can use == and
     * contains without a null check.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast() ?: ""

    /**
     * Reified F lets the inline function test the type at runtime. It waits until the top activity
     * holds a resumed F, then looks it up again because waitUntil's predicate returns only a
     * Boolean.
     */
    private inline fun <reified F : Fragment> shown(): F {
        device.waitUntil(what = F::class.java.simpleName) {
            (device.top as FragmentActivity).supportFragmentManager.fragments.any { it is F && it.isResumed }
        }
        // single throws if two resumed F instances exist, so a screen that was pushed twice fails
        // the test.
        return (device.top as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<F>().single { it.isResumed }
    }

    /** The rows a list shows, once it shows at least one. */
    private fun rows(list: Fragment, id: Int): List<View> {
        val rv = list.view!!.findViewById<RecyclerView>(id)
        // Waits on the adapter's count rather than on child views, because the RecyclerView has no
        // children until it is measured and laid out below.
        device.waitUntil(what = "rows") { (rv.adapter?.itemCount ?: 0) > 0 }
        rv.measure(0, 0)
        // Only rows that fit in 1080 by 4000 pixels are bound as children and returned, so the
        // six-plan assertion below depends on all of them fitting.
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Reads ownership from the server rather than the screen: double-point packages when
     * doublePoints is true, rank packages otherwise. blockingFirst makes the Rx call synchronous.
     */
    private fun owned(userID: String, doublePoints: Boolean) = (if (doublePoints)
        APIClient.apiService.getDoublePointPackagesBought(userID, p.deviceId, "") else
        APIClient.apiService.getRankPackagesBought(userID, p.deviceId, "")).blockingFirst().data.packages

    /** The store's answer to a paid flow (the stand-in answers unpaid), handed to the screen that launched it. */
    private fun paid(screen: PurchasesUpdatedListener, sku: String) {
        // Pumping first lets the screen finish starting the billing flow before the result
        // arrives.
        device.pump(300)
        // Builds a Purchase from JSON that carries the given SKU as productId and has an empty
        // signature, and delivers it with response OK as if the store had charged the user.
        screen.onPurchasesUpdated(BillingClient.BillingResponse.OK, mutableListOf(Purchase(
            """{"orderId":"GPA.1","productId":"$sku","purchaseTime":1,"purchaseToken":"token1"}""", "")))
    }

    private fun buyOneFameRank() {
        p.tap(R.id.ivFrameRankNote)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click starts the purchase, and the pump lets it run before the caller goes on.
        device.pump(300)
    }

    @Test
    fun unpaidPurchasesRecordNothing() {
        val me = p.signedIn()
        p.openProfile()
        p.tap(R.id.tvBuyMoreDP)
        val plans = rows(shown<BuyMoreListFragment>(), R.id.rvBuyMoreList)
        assertEquals(6, plans.size)
        // Taps Buy now on the first plan; without a paid() call the flow ends unpaid.
        plans[0].findViewById<View>(R.id.tvBuyNow).performClick()
        device.pump(300)
        // shown() fails unless a resumed BuyMoreListFragment is still on top, so the unpaid flow
        // must leave the user on the list.
        shown<BuyMoreListFragment>()
        assertTrue(owned(me.userID, true).isEmpty())

        device.top!!.onBackPressed()
        device.waitUntil(what = "the profile") { p.profile.isResumed }
        // Lets the profile settle before the fame-rank dialog, the second kind of purchase checked
        // here.
        device.pump(300)
        buyOneFameRank()
        // Zero shows that confirming the dialog, with no paid answer, leaves the server's count
        // unchanged.
        assertEquals(0, p.serverUser(me.userID).framePurchaseCount)
    }

    @Test
    fun paidPackIsRecordedAndOffered() {
        val me = p.signedIn()
        p.openProfile()
        p.tap(R.id.tvBuyMoreDP)
        val list = shown<BuyMoreListFragment>()
        val plans = rows(list, R.id.rvBuyMoreList)
        val title = plans[0].findViewById<TextView>(R.id.tvItemName).text.toString()
        plans[0].findViewById<View>(R.id.tvBuyNow).performClick()
        paid(list, title) // the stand-in's title is the SKU
        // After a paid answer the app moves on to the options list, which must hold exactly one
        // row with the bought pack's title.
        val options = rows(shown<OptionsListFragment>(), R.id.rvOptionsList)
        assertEquals(title, options.single().findViewById<TextView>(R.id.tvItemName).text.toString())
        // single() requires exactly one recorded double-point package, and a non-empty orderId
        // shows the order was stored with it.
        val bought = owned(me.userID, true).single()
        assertTrue(bought.orderId.isNotEmpty())
    }

    @Test
    fun paidFameRankIsAddedToTheProfile() {
        val me = p.signedIn()
        p.openProfile()
        // The paid answer below calls skuDetailList.single(), which throws unless the list holds
        // exactly one entry by then.
        device.pump(300)
        buyOneFameRank()
        paid(p.profile, p.profile.skuDetailList.single().sku)
        // The toast is matched word for word, including "1 times", and the server's count must
        // then go from 0 to 1.
        device.waitUntil(what = "the purchase") { toast() == "You have successfully purchased 1 Fame rank 1 times" }
        assertEquals(1, p.serverUser(me.userID).framePurchaseCount)
    }

    @Test
    fun freeBoostFromAVideoIsAppliedOnceThereArePoints() {
        val me = p.signedIn()
        p.openProfile()
        device.pump(200)
        // The toast mentioning boost options is the sign that the video's free boost was granted.
        p.tap(R.id.tv_watch_ads_for_double_point)
        device.waitUntil(what = "the free boost") { toast().contains("boost options") }

        p.tap(R.id.tvOptionsDP)
        var row = rows(shown<OptionsListFragment>(), R.id.rvOptionsList).single()
        // The free boost is priced "Free", but with no points applying it only gives the hint
        // asserted next.
        assertEquals("Free", row.findViewById<TextView>(R.id.tvPrice).text.toString())
        row.findViewById<View>(R.id.tvApply).performClick()
        assertEquals("Please add some friends and earn points to double it", toast())

        // with points on the profile the boost can be applied
        APIClient.apiService.watchAdscomplete(me.userID, p.deviceId, "", "0", "0").blockingFirst()
        // The wait also requires nonzero points, so the next apply sees the points granted by the
        // call above.
        device.top!!.onBackPressed()
        device.waitUntil(what = "the points") { p.profile.isResumed && p.profileText(R.id.tvPointsVal) != "0" }
        p.tap(R.id.tvOptionsDP)
        // Rows are read again because reopening the options gives a fresh list.
        row = rows(shown<OptionsListFragment>(), R.id.rvOptionsList).single()
        row.findViewById<View>(R.id.tvApply).performClick()
        device.waitUntil(what = "the applied boost") { toast() == "Package applied and will expire in 30 minutes" }
        // isActivated is held as a string, so it is compared with "true".
        assertEquals("true", p.serverUser(me.userID).activatedDoublePoints!!.isActivated)
        // Rows are re-read on each pass because the label changes to Applied only after the list
        // is bound again.
        device.waitUntil(what = "the applied row") {
            rows(shown<OptionsListFragment>(), R.id.rvOptionsList).single().findViewById<TextView>(R.id.tvApply).text == "Applied"
        }
        // Applied no longer applies
        ShadowToast.reset()
        // Toasts were reset just before this tap, and the 1000 ms pump gives any late toast time
        // to appear, so a count of 0 means the Applied row did nothing.
        rows(shown<OptionsListFragment>(), R.id.rvOptionsList).single().findViewById<View>(R.id.tvApply).performClick()
        device.pump(1000)
        assertEquals(0, ShadowToast.shownToastCount())
    }
}
