/*
 * Checks the profile tab against the server: the fields it shows, the uploads for the profile
 * picture and the six photos, the approachability slider and the points from a rewarded video.
 * Each test resets the server, signs a user in and opens the profile through ProfileDriver. It
 * then drives views directly and waits on toasts, profile text or the server's log. Server state
 * is read through the app's API client, so each assertion compares what the screen shows with what
 * the server holds.
 */
package com.qualevex.profile

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.profile.friendlist.FavFriendListFragment
import com.qualevex.data.store.AppData
import com.warkiz.widget.IndicatorSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J25 own profile, J26 profile picture, J27 six photos, J28 approachability, J29 rewarded ads. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * JUnit makes one instance per test, so each test gets its own driver and device.
     */
    private val p = ProfileDriver()
    private val device = p.device

    @Before
    fun setUp() {
        // Resetting keeps accounts from earlier tests out of each test's server.
        p.server.reset()
    }

    /**
     * Unlike the other classes' helpers, this one may return null; the waits compare it with ==,
     * so null just fails to match.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun profileTabShowsTheServersUser() {
        val me = p.signedIn()
        p.openProfile()
        // The screen is compared with a fresh copy from the server, because points and rank come
        // from the server's current record.
        val held = p.serverUser(me.userID)
        assertEquals(held.userName, p.profileText(R.id.tvFriendName))
        assertEquals(held.points, p.profileText(R.id.tvPointsVal))
        assertEquals(held.rank, p.profileText(R.id.tvFameRankVal))
        // A new user has no active double-point boost, so the duration reads "Not Activated".
        assertEquals("Not Activated", p.profileText(R.id.tvDPDuration))
        assertTrue(p.profileText(R.id.txtPointsUpdate).contains("points needed for rank"))
        assertEquals(held.userName, AppData(device.app).session!!.user!!.userName)
    }

    @Test
    fun croppedPictureBecomesTheProfilePicture() {
        val me = p.signedIn()
        p.openProfile()
        p.tap(R.id.ivProfileCamera)
        // pickImage answers both the chooser and the crop request that the camera tap started.
        p.pickImage()
        device.waitUntil(what = "the upload") { toast() == device.app.getString(R.string.profile_image_success) }
        val url = p.serverUser(me.userID).imgURL
        // The URL is passed as the failure message. It must lie under the server's files/ path,
        // and fetching it proves that bytes were stored.
        assertTrue(url, url.startsWith(p.server.baseUrl + "files/"))
        assertTrue(p.fetch(url).isNotEmpty())
    }

    @Test
    fun photoGoesIntoTheTappedSlotAndShowsWhoFavouritedIt() {
        val me = p.signedIn()
        p.openProfile()
        // Tapping the third slot shows the camera button, and the upload that follows must record
        // position "3".
        p.tap(R.id.ivProfileImageThird)
        assertEquals(View.VISIBLE, p.profile.rootView!!.findViewById<View>(R.id.ivProfileCamera_SixPhotos).visibility)
        p.tap(R.id.ivProfileCamera_SixPhotos)
        p.pickImage()
        device.waitUntil(what = "the upload") { toast() == device.app.getString(R.string.six_image_success_) }
        // single() requires exactly one stored photo.
        val photo = APIClient.apiService.loadProfile(me.userID, p.deviceId, "", me.userID, false, "").blockingFirst().data.six_photo.single()
        assertEquals("3", photo.photo_position)
        assertTrue(p.fetch(photo.img_url).isNotEmpty())

        // another user favourites it; the profile shows the count and, on a tap, who it was
        val fan = p.account("fan@example.com", "secret1", "9876500022")
        // A second account favourites the photo by its image_id. loadOrRefreshData(true) then
        // reloads the profile so the count appears without reopening it.
        APIClient.apiService.addFavSixPicture(fan.userID, p.deviceId, "", photo.image_id, me.userID, "1").blockingFirst()
        p.profile.loadOrRefreshData(true)
        device.waitUntil(what = "the favourite count") { p.profileText(R.id.tvthirdpicfav) == "1" }
        p.tap(R.id.llay_third_fav)
        // The list fragment is taken without a resumed check; only its rows are awaited.
        val list = device.top!!.supportFragments().filterIsInstance<FavFriendListFragment>().single()
        device.waitUntil(what = "the list of fans") {
            (list.view?.findViewById<RecyclerView>(R.id.rvFriendList)?.adapter?.itemCount ?: 0) > 0
        }
        // Measuring and laying out the list creates its first child row, whose name must be the
        // fan's.
        val row = list.view!!.findViewById<RecyclerView>(R.id.rvFriendList).also { it.measure(0, 0); it.layout(0, 0, 1080, 1920) }.getChildAt(0)
        assertEquals(fan.name, row.findViewById<TextView>(R.id.tvUserName).text.toString())
    }

    @Test
    fun draggingApproachabilitySavesIt() {
        val me = p.signedIn()
        p.openProfile()
        val bar = p.profile.rootView!!.findViewById<IndicatorSeekBar>(R.id.sbApproachability)
        // Exact measure specs of 1000 by 60 give the bar known dimensions for computing the touch
        // point.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 1000, 60)
        // x lies 70% of the way along the track between the paddings; with no padding that is 0.7
        // * 1000 = 700 px.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 0.7f
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 30f, 0))
        // A down and then an up at the same point set the progress; the check needs only a value
        // above zero, not a particular one.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 30f, 0))
        val dragged = bar.progress
        assertTrue(dragged > 0)
        // The server logs the save with the user name and value; the next check shows that no map
        // settings were saved with it.
        device.waitUntil(what = "the saved approachability") { "approachability of ${me.userName}: $dragged" in p.server.log() }
        assertFalse(p.server.log().any { it.startsWith("map settings of") })
    }

    @Test
    fun watchedVideoGivesPoints() {
        val me = p.signedIn()
        p.openProfile()
        // toInt throws unless the points text is a number.
        val before = p.profileText(R.id.tvPointsVal).toInt()
        device.pump(200)
        p.tap(R.id.tv_watch_ads_for_fame_rank1)
        // Elvis binds tighter than >, so text that is briefly empty counts as 0 and the wait goes
        // on until the points rise.
        device.waitUntil(what = "the points of the video") { p.profileText(R.id.tvPointsVal).toIntOrNull() ?: 0 > before }
        assertEquals(p.serverUser(me.userID).points, p.profileText(R.id.tvPointsVal))
    }

    /**
     * The cast throws unless the top activity is a FragmentActivity.
     */
    private fun android.app.Activity.supportFragments() =
            (this as android.support.v4.app.FragmentActivity).supportFragmentManager.fragments
}
