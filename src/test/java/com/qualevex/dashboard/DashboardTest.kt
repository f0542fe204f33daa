/*
 * Exercises the dashboard screens of HomeActivity for a signed-in user. Each test creates accounts
 * with Accounts.signUp and loginUser, sets up friendships and requests directly through APIClient,
 * stores a session, and launches Home. It then compares what the screens show with what the same
 * API returns. Helpers wait until a given fragment fills fragmentContainerHome, lay RecyclerViews
 * out at a fixed size so their rows exist to read, and read text by view id, giving "" when a view
 * is missing. setUp only resets the server; home calls deviceReady after the session is stored.
 */
package com.qualevex.dashboard

import android.content.Intent
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qualevex.AppDriver
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.addfriend.fragments.AddFriendFragment
import com.qualevex.dashboard.addfriend.fragments.FriendProfileFrag
import com.qualevex.dashboard.health_tips.HealthTipsDetailFrag
import com.qualevex.dashboard.health_tips.HealthtipsFragment
import com.qualevex.dashboard.latest_trends.LatestTrendDetailFrag
import com.qualevex.dashboard.latest_trends.LatestTrendsFragment
import com.qualevex.dashboard.map.MapFragment
import com.qualevex.dashboard.notification.NotificationFragment
import com.qualevex.dashboard.points.PointsFragment
import com.qualevex.dashboard.profile.ProfileFragment
import com.qualevex.dashboard.recent_activity.RecentActivitiesFragment
import com.qualevex.dashboard.top_ranking.TopRankingFragment
import com.qualevex.dashboard.weather.WeatherFragment
import com.qualevex.data.Session
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.start.Accounts
import com.wooplr.spotlight.SpotlightView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J9 to J17: the dashboard as a signed-in user opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val device = AppDriver()
    private val server = AppDriver.server()
    private val api = APIClient.apiService
    /**
     * Same encoding of Build.ID as the app sends, so the server sees one device for the API calls
     * and the screens.
     */
    private val deviceId: String = Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF)

    @Before
    fun setUp() {
        server.reset()
    }

    // ------------------------------------------------------------------ accounts and the home screen

    private fun account(name: String, mobile: String): User {
        // Every account shares the password "secret1", and the User returned by the login is what
        // later calls pass around.
        Accounts.signUp("$name@example.com", "secret1", mobile, name)
        return api.loginUser(email = "$name@example.com", deviceId = deviceId, password = "secret1",
                latitude = "12.9716", longitude = "77.5946", deviceToken = "").blockingFirst().user!!
    }

    /** b asks a for friendship (as the app does from b's side) and a accepts: both earn points. */
    private fun befriend(a: User, b: User) {
        // Viewing a's profile as b with true sends b's friend request to a.
        api.loadProfile(b.userID, deviceId, "", a.userID, true, "").blockingFirst()
        // "true" accepts the request on a's behalf.
        api.acceptDeclineFriendRequest(a.userID, deviceId, "", "0", "0", b.userID, "true").blockingFirst()
    }

    /**
     * Loads of as seen by by; with false no friend request is sent, so reading a profile changes
     * nothing.
     */
    private fun profile(of: User, by: User = of): User = api.loadProfile(by.userID, deviceId, "", of.userID, false, "").blockingFirst().data.user

    /** The session the app keeps after signing in, then HomeActivity as the app opens it. */
    private fun home(me: User): HomeActivity {
        AppData(device.app).session = Session(true, true, me)
        device.deviceReady()
        // The pump lets the first layout and the work Home posts on start run before the test
        // reads views.
        return device.launch(HomeActivity::class.java, Intent()).also { device.pump(200) }
    }

    /**
     * The cast fails if any activity other than HomeActivity is on top.
     */
    private val top get() = device.top as HomeActivity

    private inline fun <reified F : Fragment> shown(): F {
        // The label is the fragment's simple class name, so a timeout names the screen that never
        // appeared.
        device.waitUntil(what = F::class.java.simpleName) { top.supportFragmentManager.findFragmentById(R.id.fragmentContainerHome) is F }
        return top.supportFragmentManager.findFragmentById(R.id.fragmentContainerHome) as F
    }

    /**
     * A missing root or view gives "", so comparisons fail by value instead of throwing.
     */
    private fun text(root: View?, id: Int) = root?.findViewById<TextView>(id)?.text?.toString() ?: ""

    private fun title() = text(top.window.decorView, R.id.titleHome)

    /** The user whose profile the friend-profile screen shows. */
    private fun shownProfile() = (shown<FriendProfileFrag>().arguments!!.getSerializable("user") as User).userID

    /** Lays the list out as a screen would and reads the text view id of each row. */
    private fun rows(list: RecyclerView, id: Int, height: Int = 4000): List<String> {
        // Measuring at exactly 1080 by height and laying out makes the list attach rows for the
        // visible area; only those children are read, so a list taller than height is cut short,
        // which is why the card list uses 8000.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, height)
        return (0 until list.childCount).map { text(list.getChildAt(it), id) }
    }

    private fun row(list: RecyclerView, index: Int): View {
        // Lays the list out first so that getChildAt finds the row; index counts attached children
        // from the top.
        rows(list, R.id.textView)
        return list.getChildAt(index)
    }

    private fun drawerItem(index: Int) {
        // the looping finger hint of the pagers never ends under Robolectric's animation runner
        AppData(device.app).isTrendsSlideUpTutorialShown = true
        AppData(device.app).isHealthSlideUpTutorialShown = true
        // Index is the drawer row: 0 opens weather, 1 latest trends and 2 health tips in the tests
        // below.
        row(top.findViewById(R.id.rvNavigation), index).performClick()
        device.pump(100)
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    // ------------------------------------------------------------------ J9 to J17

    @Test
    fun trendingShowsOwnRankRankingAndFriendsActivity() {
        val me = account("ann", "9876500001")
        val bob = account("bob", "9876500002")
        val cat = account("cat", "9876500003")
        befriend(me, bob)
        befriend(me, cat)
        home(me)
        val trending = top.trendingFragment
        val held = profile(me)
        // Points are compared as the strings the server returns, and the wait lasts until the
        // profile has loaded.
        device.waitUntil(what = "own points") { text(trending.view, R.id.txtPoints) == held.points }
        assertEquals(held.rank, text(trending.view, R.id.txtRank))

        val cards = trending.view!!.findViewById<RecyclerView>(R.id.rvTrending)
        // Both cards exist and the activities have arrived, so the activity card has rows to show.
        device.waitUntil(what = "the two cards") { cards.adapter?.itemCount == 2 && top.trendingFragment.recentActivities.isNotEmpty() }
        val ranking = api.topRanking(me.userID, deviceId, "").blockingFirst().data.topRankings.map { it.userName }
        // The server ranks the three accounts in sign-up order.
        assertEquals(listOf("ann", "bob", "cat"), ranking)
        // The outer list is laid out tall so both cards and their inner lists are attached.
        rows(cards, R.id.tv_header, 8000)
        val rankingCard = cards.getChildAt(0).findViewById<RecyclerView>(R.id.rv_top_ranking)
        assertEquals(ranking, rows(rankingCard, R.id.tv_name))
        val activityCard = cards.getChildAt(1).findViewById<RecyclerView>(R.id.rv_top_ranking)
        val activities = api.recentActivities(me.userID, deviceId, "").blockingFirst().data.recentActivities
        assertEquals(activities.size, rows(activityCard, R.id.tv_name).size)
        // Cat was befriended last, so the newest activity, listed first, names cat.
        assertTrue(rows(activityCard, R.id.tv_name).first().contains("cat"))
    }

    @Test
    fun topRankingListOpensTheTappedUsersProfile() {
        val me = account("ann", "9876500001")
        val bob = account("bob", "9876500002")
        befriend(me, bob)
        // Cat is created after the friendship and is no friend of ann, yet still ranks third among
        // the three.
        val cat = account("cat", "9876500003")
        home(me)
        device.waitUntil(what = "the cards") { top.trendingFragment.topRankings.isNotEmpty() }
        // Page 0 of the trending cards is the ranking; page 1 below is the recent activities.
        top.trendingFragment.goToNextPage(0)
        val list = shown<TopRankingFragment>()
        assertEquals(top.getString(R.string.top_ranking), title())
        val rv = list.view!!.findViewById<RecyclerView>(R.id.rvTopRanking)
        device.waitUntil(what = "the ranking") { rv.adapter!!.itemCount == 3 }
        assertEquals(listOf("ann", "bob", "cat"), rows(rv, R.id.tv_name))
        assertEquals(profile(bob).rank, rows(rv, R.id.tv_rank)[1])

        // Tapping row 2, cat, opens cat's profile even though cat is not a friend.
        row(rv, 2).findViewById<View>(R.id.item_top_ranking).performClick()
        assertEquals(cat.userID, shownProfile())
    }

    @Test
    fun recentActivitiesRefreshOnPullAndOpenTheFriend() {
        val me = account("ann", "9876500001")
        val bob = account("bob", "9876500002")
        befriend(me, bob)
        home(me)
        top.trendingFragment.goToNextPage(1)
        val screen = shown<RecentActivitiesFragment>()
        val rv = screen.view!!.findViewById<RecyclerView>(R.id.rvRecentActivities)
        // The one friendship with bob gives one activity.
        device.waitUntil(what = "bob's activity") { rv.adapter!!.itemCount == 1 }
        assertEquals(profile(me).points, text(screen.view, R.id.txtPoints))

        // a pull within a second of the last load is dropped, and its spinner stops
        val pull = screen.view!!.findViewById<SwipeRefreshLayout>(R.id.srRecentActivities)
        val onPull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull) as SwipeRefreshLayout.OnRefreshListener
        // onRefresh called directly does not start the spinner, so it is set by hand to check that
        // the handler stops it.
        pull.isRefreshing = true
        onPull.onRefresh()
        device.waitUntil(what = "the dropped pull's spinner to stop") { !pull.isRefreshing }

        // bob makes a new friend; a pull brings it in, newest first
        befriend(bob, account("dan", "9876500004"))
        // Waiting 1100 ms passes the one-second window, so this pull is not dropped.
        device.pump(1100)
        pull.isRefreshing = true
        onPull.onRefresh()
        device.waitUntil(what = "the new activity") { rv.adapter!!.itemCount == 2 }
        // The friendship with dan is newest and fills row 0.
        assertTrue(rows(rv, R.id.txtDescr)[0].contains("dan"))
        assertFalse(pull.isRefreshing)

        row(rv, 0).findViewById<View>(R.id.clRecentActivity).performClick()
        assertEquals(bob.userID, shownProfile())
    }

    @Test
    fun pointsHistoryListsWhatTheServerCounted() {
        val me = account("ann", "9876500001")
        befriend(me, account("bob", "9876500002"))
        home(me)
        device.click(R.id.profileTab)
        shown<ProfileFragment>()
        device.click(R.id.ivpoints)
        val screen = shown<PointsFragment>()
        val rv = screen.view!!.findViewById<RecyclerView>(R.id.rvPoints)
        device.waitUntil(what = "the points") { rv.adapter!!.itemCount == 1 }
        val held = api.loadPoints(me.userID, deviceId, "").blockingFirst().data.points.single()
        assertEquals(listOf(held.username), rows(rv, R.id.tvUserName))
        // The points were earned the same day, so the day column reads "Today".
        assertEquals("Today", rows(rv, R.id.tvDay).single())
        assertTrue(rows(rv, R.id.tvPoints).single().contains("became friends"))
    }

    @Test
    fun acceptedFriendRequestMakesFriendsAndSharedUrlReachesTheAsker() {
        val me = account("ann", "9876500001")
        val bob = account("bob", "9876500002")
        // Bob sends ann a friend request, which shows in her notifications.
        api.loadProfile(bob.userID, deviceId, "", me.userID, true, "").blockingFirst()
        // Stores ann's social page URL, which she is later asked to confirm and share.
        api.syncSocial(me.userID, deviceId, "", "facebook", "fb-ann", "ann", "0", "", "https://facebook.com/ann").blockingFirst()
        home(me)
        device.click(R.id.notificationLayout)
        val screen = shown<NotificationFragment>()
        val rv = screen.view!!.findViewById<RecyclerView>(R.id.rvNotificationList)
        device.waitUntil(what = "the request") { rv.adapter!!.itemCount == 1 }
        assertEquals(listOf(bob.name), rows(rv, R.id.tvFriendUser))
        row(rv, 0).findViewById<View>(R.id.tvApprove).performClick()
        // Friendship is checked from ann's view of bob's profile.
        device.waitUntil(what = "the friendship") { profile(bob, me).isFriend }
        assertEquals(bob.userID, shownProfile())

        // bob asks for ann's Facebook page; ann approves and confirms the URL she shares
        api.sendSocialRequest(bob.userID, deviceId, "", "0", "0", me.userID, "facebook").blockingFirst()
        device.click(R.id.notificationLayout)
        val again = shown<NotificationFragment>()
        val list = again.view!!.findViewById<RecyclerView>(R.id.rvNotificationList)
        device.waitUntil(what = "the social request") { list.adapter!!.itemCount == 1 }
        // The row labels the social network the request is for.
        assertEquals("for Facebook", rows(list, R.id.tvForSocialMedia)[0])
        row(list, 0).findViewById<View>(R.id.tvApprove).performClick()
        device.waitUntil(what = "the confirmation") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvURL) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("https://facebook.com/ann", text(dialog.window.decorView, R.id.tvURL))
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        device.waitUntil(what = "the answer") { toast() == "Accepted Request for facebook" }
        // Bob's newest notification is the answer, carrying ann's shared URL.
        val answer = api.loadNotifications(bob.userID, deviceId, "").blockingFirst().notifications.first()
        assertEquals("social_media_respond", answer.notificationType)
        assertEquals("https://facebook.com/ann", answer.socialMediaUrl)
    }

    @Test
    fun deniedRequestsMakeNoFriendsAndShareNothing() {
        val me = account("ann", "9876500001")
        val bob = account("bob", "9876500002")
        befriend(me, bob)
        // Bob, already a friend, asks for ann's contact; cat then sends a friend request.
        api.sendSocialRequest(bob.userID, deviceId, "", "0", "0", me.userID, "contact").blockingFirst()
        val cat = account("cat", "9876500003")
        api.loadProfile(cat.userID, deviceId, "", me.userID, true, "").blockingFirst()
        home(me)
        device.click(R.id.notificationLayout)
        val rv = shown<NotificationFragment>().view!!.findViewById<RecyclerView>(R.id.rvNotificationList)
        device.waitUntil(what = "the requests") { rv.adapter!!.itemCount == 2 }
        // Cat's friend request has no social label and comes first; bob's contact request is
        // labelled and comes second.
        assertEquals(listOf("", "for Contacts"), rows(rv, R.id.tvForSocialMedia))
        row(rv, 0).findViewById<View>(R.id.tvDeny).performClick()
        // Denying cat gives cat a rejection notification, polled for because the deny runs
        // asynchronously.
        device.waitUntil(what = "the refusal") { api.loadNotifications(cat.userID, deviceId, "").blockingFirst().notifications.isNotEmpty() }
        assertEquals("friend_request_rejected", api.loadNotifications(cat.userID, deviceId, "").blockingFirst().notifications.first().notificationType)
        assertFalse(profile(cat, me).isFriend)

        // an answered request leaves the reloaded list
        device.waitUntil(what = "the answered request gone") { rv.adapter!!.itemCount == 1 }
        assertEquals(listOf(bob.name), rows(rv, R.id.tvFriendUser))
        row(rv, 0).findViewById<View>(R.id.tvDeny).performClick()
        device.waitUntil(what = "the answer") { toast() == "Declined Request for contact" }
        device.waitUntil(what = "the answered connection request gone") { rv.adapter!!.itemCount == 0 }
        val answer = api.loadNotifications(bob.userID, deviceId, "").blockingFirst().notifications.first()
        // A declined request shares no URL.
        assertEquals("declined", answer.status)
        assertEquals("", answer.socialMediaUrl)
    }

    @Test
    fun newcomerSeesEmptyMessagesOnlyOnceLoaded() {
        val me = account("ann", "9876500001")
        home(me)
        val adapter = top.trendingFragment.adapter
        // checkForEmpty turns true once the cards have loaded, so the blank message is only
        // checked after that.
        device.waitUntil(what = "the loaded cards") { adapter.checkForEmpty }
        val cards = top.trendingFragment.view!!.findViewById<RecyclerView>(R.id.rvTrending)
        rows(cards, R.id.tv_header, 8000)
        assertEquals(View.VISIBLE, cards.getChildAt(1).findViewById<View>(R.id.tv_blank).visibility)
        assertEquals(top.getString(R.string.no_recent_activity_found), text(cards.getChildAt(1), R.id.tv_blank))
        // The ranking card hides its blank text, since ann herself ranks.
        assertEquals(View.GONE, cards.getChildAt(0).findViewById<View>(R.id.tv_blank).visibility)

        top.showPoints()
        val points = shown<PointsFragment>()
        // With no points the screen shows this toast and swaps the list for the blank layout.
        device.waitUntil(what = "the points answer") { toast() == top.getString(R.string.points_addfriends) }
        assertEquals(View.VISIBLE, points.view!!.findViewById<View>(R.id.blankLayoutTrends).visibility)
        assertEquals(View.GONE, points.view!!.findViewById<View>(R.id.srPoints).visibility)
    }

    @Test
    fun weatherShowsTodayAndOneRowPerDay() {
        val me = account("ann", "9876500001")
        home(me)
        // The location is stored before the weather screen opens, since it fetches with these
        // values.
        AppData(device.app).latitude = "12.9716"
        AppData(device.app).longitude = "77.5946"
        drawerItem(0)
        val screen = shown<WeatherFragment>()
        // The same endpoint is called directly to get the values the screen must show.
        val now = APIClient.weatherApiService.getTodayWeather(12.9716, 77.5946).blockingFirst()
        device.waitUntil(what = "the weather") { text(screen.view, R.id.tvLocation) == now.locationName }
        // Values are cut to whole numbers by toInt, so 27.8 degrees reads "27°".
        assertEquals("${now.main.temp.toInt()}°", text(screen.view, R.id.tvTemparature))
        assertEquals("H:${now.main.humidity.toInt()}% P:${now.main.pressure.toInt()} mb", text(screen.view, R.id.tvHumidity))
        val rv = screen.view!!.findViewById<RecyclerView>(R.id.rvWeather)
        device.waitUntil(what = "the forecast") { rv.adapter!!.itemCount >= 5 }
        val days = rows(rv, R.id.tvDay)
        // No day repeats, so each row is a different day.
        assertEquals(days.size, days.toSet().size)
        assertEquals(top.getString(R.string.title_weather), title())
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun latestTrendsPagerOpensTheFullTrend() {
        val me = account("ann", "9876500001")
        home(me)
        drawerItem(1)
        val screen = shown<LatestTrendsFragment>()
        val trends = api.loadLatestTrends(me.userID, deviceId, "").blockingFirst().data.trends
        // Waits until the pager holds as many pages as the API returns trends.
        device.waitUntil(what = "the trends") { screen.adapter.count == trends.size }
        val page = screen.view!!.findViewById<ViewGroup>(R.id.verticalTrendsPager).getChildAt(0)
        assertEquals(trends[0].title, text(page, R.id.tvLatestTrendsHeader))
        val readMore = page.findViewById<View>(R.id.tvTrendsReadMore)
        device.waitUntil(what = "Read more") { readMore.visibility == View.VISIBLE }
        readMore.performClick()
        val detail = shown<LatestTrendDetailFrag>()
        assertEquals(trends[0].title, text(detail.view, R.id.tvLatestTrendsDetailsHeader))
        // Read less returns to the trends pager.
        detail.view!!.findViewById<View>(R.id.tvReadLess).performClick()
        device.pump(100)
        shown<LatestTrendsFragment>()
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun healthTipsShowDetailAndDisclaimer() {
        val me = account("ann", "9876500001")
        home(me)
        drawerItem(2)
        val screen = shown<HealthtipsFragment>()
        val tips = api.loadHealthTips(me.userID, deviceId, "").blockingFirst().data.healthTips
        device.waitUntil(what = "the tips") { screen.adapter.count == tips.size }
        val page = screen.view!!.findViewById<ViewGroup>(R.id.verticalTipsPager).getChildAt(0)
        assertEquals(tips[0].title, text(page, R.id.tvLatestTrendsHeader))
        // The disclaimer dialog opens first and is closed with its submit button before Read more
        // is used.
        page.findViewById<View>(R.id.tvDisclaimer).performClick()
        device.pump(50)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSubmit).performClick()
        val readMore = page.findViewById<View>(R.id.tvTrendsReadMore)
        device.waitUntil(what = "Read more") { readMore.visibility == View.VISIBLE }
        readMore.performClick()
        val detail = shown<HealthTipsDetailFrag>()
        assertEquals(tips[0].title, text(detail.view, R.id.tvLatestTrendsDetailsHeader))
    }

    @Test
    fun shellNavigatesTutorsShowsTheBannerAndAsksBeforeExit() {
        val me = account("ann", "9876500001")
        home(me)
        // first use: the menu spotlight, then the tour of the toolbar and the tabs, once each
        val decor = top.window.decorView as ViewGroup
        val headings = mutableListOf<String>()
        // Each round reads one SpotlightView's heading and dismisses it with ACTION_UP; once none
        // is left the remaining rounds return at once.
        repeat(8) {
            val spot = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<SpotlightView>().firstOrNull() ?: return@repeat
            headings += ((spot.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text.toString()
            spot.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
            device.pump(50)
        }
        // The eight headings arrive in this order, one per spotlight.
        assertEquals(listOf("Menu", "Notifications", "Search", "Home", "Map", "Add Friend", "Chats", "My Profile"), headings)
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.adViewBanner).visibility)
        // The map's own tutorial is marked as shown before the map tab opens.
        AppData(device.app).mapTutorialShown = true

        device.click(R.id.mapTab); shown<MapFragment>()
        device.click(R.id.addFriendTab); shown<AddFriendFragment>()
        device.click(R.id.profileTab); shown<ProfileFragment>()
        device.click(R.id.homeTab); shown<com.qualevex.dashboard.trending.TrendingFragment>()
        val drawer = top.findViewById<DrawerLayout>(R.id.drawer_layout)
        device.click(R.id.ivDrawer)
        // the drawer slides as frames are drawn
        device.waitUntil(what = "the open drawer") { drawer.computeScroll(); drawer.isDrawerOpen(Gravity.START) }
        top.onBackPressed()
        device.waitUntil(what = "the closed drawer") { drawer.computeScroll(); !drawer.isDrawerOpen(Gravity.START) }

        // a back-stack screen goes back to where it came from, a drawer screen back to Trending;
        // Trending asks before leaving, and staying is possible
        device.click(R.id.ivpoints); shown<PointsFragment>()
        // Points came from the back stack, so back returns to Trending.
        top.onBackPressed(); device.pump(100); shown<com.qualevex.dashboard.trending.TrendingFragment>()
        drawerItem(0); shown<WeatherFragment>()
        top.onBackPressed(); device.pump(100); shown<com.qualevex.dashboard.trending.TrendingFragment>()
        // Back on Trending opens the exit dialog: Cancel keeps the activity open, while Submit
        // finishes it.
        top.onBackPressed(); device.pump(50)
        val stay = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure you want to exit QualeVex?", text(stay.window.decorView, R.id.tvMessage))
        stay.findViewById<View>(R.id.tvCancel).performClick()
        assertFalse(top.isFinishing)
        top.onBackPressed(); device.pump(50)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSubmit).performClick()
        assertTrue(top.isFinishing)
    }
}
