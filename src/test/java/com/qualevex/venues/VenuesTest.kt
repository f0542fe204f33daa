/*
 * Tests the map, map settings, search, all venues, venue details, the side view, and adding and
 * editing a venue. Each test seeds users and venues on the test server through VenuesDriver, signs
 * one user in with v.home or addVenueForm, and drives the screens with native graphics. Checks
 * cover both the screen and what the server holds afterwards. Both entry helpers store the session
 * before deviceReady, and setUp only resets the server. shown waits on the home container's
 * fragment; other helpers pick drawer rows, rate a row, and answer list and time dialogs.
 */
package com.qualevex.venues

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.qualevex.R
import com.qualevex.addbusiness.AddBusinessActivity
import com.qualevex.api.Settings
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.addfriend.fragments.FriendProfileFrag
import com.qualevex.dashboard.allbusiness.AllBusinessFragment
import com.qualevex.dashboard.map.MapFragment
import com.qualevex.dashboard.map.MapTutorialsActivity
import com.qualevex.dashboard.search.MyBusinessFragment
import com.qualevex.dashboard.search.SearchFragment
import com.qualevex.dashboard.sideview.BusinessSideviewAdapter
import com.qualevex.dashboard.sideview.SideViewActivity
import com.qualevex.data.Session
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.BottomSheetFragment
import com.qualevex.ui.dialogs.CategorySelectionDialog
import com.qualevex.utils.getCountries
import com.warkiz.widget.IndicatorSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J18 to J24: map, map settings, search, all venues, venue details and side view, add and edit a venue. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VenuesTest {
    /**
     * VenuesDriver owns the device, server and API; device and api are shorter names for its
     * instances.
     */
    private val v = VenuesDriver()
    private val device = v.device
    private val api = v.api

    @Before
    fun setUp() {
        v.server.reset()
    }

    /**
     * The latest toast text, or null if none was shown.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Waits until the home container shows a fragment of type F, then returns it. F is reified so
     * the type check works at run time, and its simple name describes the wait.
     */
    private inline fun <reified F> shown(home: HomeActivity): F {
        device.waitUntil(what = F::class.java.simpleName) { home.supportFragmentManager.findFragmentById(R.id.fragmentContainerHome) is F }
        return home.supportFragmentManager.findFragmentById(R.id.fragmentContainerHome) as F
    }

    /** The map tab, past the first-use tutorial. */
    private fun openMap(home: HomeActivity): MapFragment {
        // The first opening of the map tab goes through MapTutorialsActivity; tapping
        // tutsContainer returns to home, where the map fragment is then awaited.
        device.click(R.id.mapTab)
        device.waitFor(MapTutorialsActivity::class.java)
        device.click(R.id.tutsContainer)
        device.waitFor(HomeActivity::class.java)
        return shown(home)
    }

    /**
     * Ids of the users now shown as markers; each value in markerDetailsUser is a pair whose first
     * part is the user.
     */
    private fun usersOnMap(map: MapFragment) = map.markerDetailsUser.values.map { it.first.userID }.toSet()

    private fun drawerItem(home: HomeActivity, index: Int) {
        // rows lays out the drawer list before the row at index is clicked; allVenues uses index
        // 3.
        v.rows(home.findViewById(R.id.rvNavigation))[index].performClick()
        device.pump(100)
    }

    /** The all-venues screen from the drawer, once its list holds count venues. */
    private fun allVenues(home: HomeActivity, count: Int): AllBusinessFragment {
        drawerItem(home, 3)
        val all = shown<AllBusinessFragment>(home)
        // Waits until the adapter holds exactly count venues, so callers pass the number of venues
        // they seeded.
        device.waitUntil(what = "the venues") { all.searchListFragment.adapter?.businessList?.size == count }
        return all
    }

    /** Gives a venue row stars through its rating dialog. */
    private fun rate(row: View, stars: Float) {
        // A single touch-down on the row's rating bar opens the rating dialog, which is then the
        // latest dialog.
        row.findViewById<RatingBar>(R.id.ratingBusiness).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        ShadowDialog.getLatestDialog().apply {
            findViewById<RatingBar>(R.id.ratingBusiness).rating = stars
            findViewById<View>(R.id.tvSubmit).performClick()
        }
    }

    /** Picks text in the latest list dialog (days, states) and confirms it. */
    private fun pickInList(text: String) {
        (ShadowDialog.getLatestDialog() as MaterialDialog).apply {
            // Items are matched by their string form; a text that is not an item gives index -1.
            selectedIndex = items!!.map { it.toString() }.indexOf(text)
            getActionButton(DialogAction.POSITIVE).performClick()
        }
        device.pump(50)
    }

    private fun pickTime(hour: Int) {
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            // The hour is set with zero minutes, so pickTime(9) yields 09:00.
            updateTime(hour, 0)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        device.pump(50)
    }

    private fun addVenueForm(me: User): AddBusinessActivity {
        AppData(device.app).session = Session(true, true, me)
        // deviceReady runs only after the session is stored, as in VenuesDriver.home.
        device.deviceReady()
        // as the profile's "Add Business" opens it: no extras
        return device.launch(AddBusinessActivity::class.java, Intent()).also { device.pump(300) }
    }

    // ------------------------------------------------------------------ J18, J19 map

    @Test
    fun mapShowsUsersInRangeWithItsFiltersAndAMarkerOpensTheProfile() {
        val me = v.user("ann", "9876500101")
        // One degree of latitude is about 111 km, so these offsets put ben about 1 km, cat about 3
        // km and dan about 50 km north of home. With the 10 km range set below, only ben and cat
        // are in range.
        val near = v.user("ben", "9876500102", HOME_LAT + 0.009)
        val mid = v.user("cat", "9876500103", HOME_LAT + 0.027)
        v.user("dan", "9876500104", HOME_LAT + 0.45)
        // Only ben is a friend, which the friends filter relies on.
        v.befriend(me, near)
        // looking for people within 10 km, as set on this device before
        api.updateMapSettings(me.userID, v.deviceId, "", "0", "0", "10", "0", "0", false, false).blockingFirst()
        // The same range of 10 is stored locally.
        AppData(device.app).mapSettings = Settings("10", "0", "0", "false", "false")
        val home = v.home(me)
        val map = openMap(home)
        // Both users within 10 km are shown and dan is not.
        device.waitUntil(what = "the two users in range") { usersOnMap(map) == setOf(near.userID, mid.userID) }

        device.click(R.id.cbShowFriends)
        device.waitUntil(what = "friends only") { usersOnMap(map) == setOf(near.userID) }
        // Ticking new users shows only cat and, as checked next, unticks the friends filter.
        device.click(R.id.cbShowNewUsers)
        device.waitUntil(what = "new users only") { usersOnMap(map) == setOf(mid.userID) }
        assertFalse(home.findViewById<CheckBox>(R.id.cbShowFriends).isChecked)

        // One marker is left; its info window shows that user's name.
        map.markerDetailsUser.keys.single()!!.showInfoWindow()
        val window = map.view!!.findViewById<TextView>(R.id.tvUserName)
        assertEquals(mid.userName, window.text.toString())
        (window.parent as View).performClick()
        val friend = shown<FriendProfileFrag>(home)
        assertTrue(friend.isAdded)
    }

    @Test
    fun drawerMapSettingsAndLocationDisclosureReachTheServer() {
        val me = v.user("ann", "9876500101")
        // visible to friends only, as set on another device before
        api.updateMapSettings(me.userID, v.deviceId, "", "0", "0", "0", "0", "0", true, false).blockingFirst()
        val home = v.home(me)
        openMap(home)
        // Waits for the own profile to load before the settings panel is opened.
        device.waitUntil(what = "the own profile") { home.loadedCurrentUser != null }
        // Reads the map settings back from the server, so each check sees what was saved there.
        fun settings() = api.loadMap(me.userID, v.deviceId, "", "0", "0", "0").blockingFirst().data.settings

        device.click(R.id.ivMapSettings)
        // The panel shows friends only, loaded from the server setting made above.
        device.waitUntil(what = "friends only loaded") { home.findViewById<CompoundButton>(R.id.switchFriendsOnly).isChecked }
        device.click(R.id.switchGhostMode)
        // Ghost mode must reach the server, leave friends only as it was, and be stored locally.
        device.waitUntil(what = "ghost mode saved") { settings().ghostMode == "true" }
        assertEquals("true", settings().friendsonlyvisible)
        assertEquals("true", AppData(device.app).mapSettings!!.ghostMode)
        device.click(R.id.switchFriendsOnly)
        device.waitUntil(what = "friends only off") { settings().friendsonlyvisible == "false" }

        // drag "looking for" as a finger does; it is saved once the bar rests
        val bar = home.findViewById<IndicatorSeekBar>(R.id.sbLookingFor)
        // The bar is measured and laid out by hand so that its width and paddings are set before a
        // touch is placed.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 1000, 60)
        // x lies 30% along the track between the paddings: on a 1000 px bar with no padding, x =
        // 300.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 0.3f
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 30f, 0))
        // Down and up at the same point, 10 ms apart, act as a tap that sets the progress.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 30f, 0))
        // The server's value must equal the bar's progress as text, and the progress must be above
        // zero.
        device.waitUntil(what = "looking for saved") { settings().desiredVisibility == bar.progress.toString() }
        assertTrue(bar.progress > 0)

        // The location disclosure box starts ticked; unticking it must show in the own profile as
        // discloseLocation "false".
        device.waitUntil(what = "the disclosure shown") { home.findViewById<CheckBox>(R.id.cbSDiscloseLoc).isChecked }
        device.click(R.id.cbSDiscloseLoc)
        device.waitUntil(what = "location hidden") {
            api.loadProfile(me.userID, v.deviceId, "", me.userID, false, "").blockingFirst().data.user.discloseLocation == "false"
        }
    }

    // ------------------------------------------------------------------ J20 search

    @Test
    fun searchShowsMatchingPeopleAndVenuesInTheListAndOnTheMap() {
        // Sam's name and one of his venues contain "sunset"; the other venue does not.
        val sam = v.user("sunsetsam", "9876500102", HOME_LAT + 0.01)
        v.venue(sam, "Sunset Lounge")
        v.venue(sam, "Harbour Bar")
        val home = v.home(v.user("ann", "9876500101"))
        device.click(R.id.ivSearch)
        device.type(R.id.edSearch, "sunset")
        val search = shown<SearchFragment>(home)
        val list = search.searchListFragment.view!!.findViewById<RecyclerView>(R.id.rvSearchList)
        device.waitUntil(what = "the results") { v.rows(list).flatMap { v.texts(it) }.contains("Sunset Lounge") }
        // Rows come in this order: a Venues header, the venue, a Users header, then the user;
        // Harbour Bar is left out.
        assertEquals(listOf("Venues", "Sunset Lounge", "Users", "sunsetsam"), v.rows(list).map { v.texts(it).first() })

        device.click(R.id.tvMapView)
        val map = search.searchMapFragment
        // The map view shows one venue marker and one user marker.
        device.waitUntil(what = "the results on the map") { map.markerDetails.isNotEmpty() && map.markerDetailsUser.isNotEmpty() }
        assertEquals(listOf("Sunset Lounge"), map.markerDetails.values.map { it.businessTitle })
        assertEquals(listOf(sam.userID), map.markerDetailsUser.values.map { it.first.userID })
    }

    @Test
    fun searchResultsAreShownAgainWhenAProfileOpenedFromThemIsClosed() {
        val sam = v.user("sunsetsam", "9876500102", HOME_LAT + 0.01)
        v.venue(sam, "Sunset Lounge")
        val home = v.home(v.user("ann", "9876500101"))
        device.click(R.id.ivSearch)
        device.type(R.id.edSearch, "sunset")
        val search = shown<SearchFragment>(home)
        // Rows of the result list, or none while the list's view is absent.
        fun rows() = search.searchListFragment.view?.findViewById<RecyclerView>(R.id.rvSearchList)?.let { v.rows(it) } ?: emptyList()
        device.waitUntil(what = "the results") { rows().any { v.texts(it).contains("sunsetsam") } }
        rows().first { v.texts(it).contains("sunsetsam") }.performClick()
        shown<FriendProfileFrag>(home)
        // Going back from the profile must show the same results again.
        home.onBackPressed()
        device.waitUntil(what = "the results again") { rows().any { v.texts(it).contains("Sunset Lounge") } }
    }

    // ------------------------------------------------------------------ J21 all venues, rating

    @Test
    fun allVenuesAreListedAndMappedAndARatingIsAveraged() {
        val owner = v.user("olga", "9876500102")
        val id = v.venue(owner, "Harbour Bar")
        // Fred rates the venue 2.0 on the server before ann rates it.
        api.submitBusinessRating(v.user("fred", "9876500103").userID, v.deviceId, "", id, "2.0").blockingFirst()
        val home = v.home(v.user("ann", "9876500101"))
        val all = allVenues(home, 1)
        val list = all.searchListFragment.view!!.findViewById<RecyclerView>(R.id.rvSearchList)
        assertTrue(v.texts(v.rows(list).single()).contains("Harbour Bar"))

        // The same steps as rate, written out: a touch-down opens the dialog, then 5 stars are
        // submitted.
        v.rows(list).single().findViewById<RatingBar>(R.id.ratingBusiness)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        ShadowDialog.getLatestDialog().apply {
            findViewById<RatingBar>(R.id.ratingBusiness).rating = 5f
            findViewById<View>(R.id.tvSubmit).performClick()
        }
        // The listed rating becomes the mean of 2.0 and 5.0, which is 3.5.
        device.waitUntil(what = "the average rating") { all.searchListFragment.adapter!!.businessList.single().rating.toFloat() == 3.5f }
        assertEquals("Rating Submitted", toast())

        device.click(R.id.tvMapView)
        // The venue is also shown on the all-venues map.
        device.waitUntil(what = "the venue on the map") { all.searchMapFragment.markerDetails.values.any { it.businessId == id } }
    }

    @Test
    fun aRatingTheServerRefusesIsNotReportedAsSubmitted() {
        v.venue(v.user("olga", "9876500102"), "Harbour Bar")
        val me = v.user("ann", "9876500101")
        val home = v.home(me)
        // the rating is sent for an account the server does not know, which it refuses
        fun refused(list: RecyclerView) {
            // The session's user id is swapped to "gone" so the rating is sent for an account the
            // server does not know. The real user is restored afterwards so later steps run as
            // ann.
            AppData(device.app).session = Session(true, true, me.copy(userID = "gone"))
            // The toast count is taken first, so the wait needs a new toast rather than one
            // already shown.
            val toasts = ShadowToast.shownToastCount()
            rate(v.rows(list).first { v.texts(it).contains("Harbour Bar") }, 4f)
            device.waitUntil(what = "the answer") { ShadowToast.shownToastCount() > toasts }
            assertEquals("Error submiting rating", toast())
            AppData(device.app).session = Session(true, true, me)
        }
        device.click(R.id.ivSearch)
        device.type(R.id.edSearch, "harbour")
        val found = shown<SearchFragment>(home).searchListFragment.view!!.findViewById<RecyclerView>(R.id.rvSearchList)
        device.waitUntil(what = "the results") { v.rows(found).any { v.texts(it).contains("Harbour Bar") } }
        // The refusal is checked from the search results and then from the all-venues list.
        refused(found)
        refused(allVenues(home, 1).searchListFragment.view!!.findViewById(R.id.rvSearchList))
    }

    // ------------------------------------------------------------------ J22 details and side view

    @Test
    fun aVenueOpensItsDetailsAndTheSideViewShowsAndHandsBackTheChosenOne() {
        val owner = v.user("olga", "9876500102")
        v.venue(owner, "Harbour Bar")
        // Hilltop Cafe gets category 7; the other two get the default category 1.
        v.venue(owner, "Hilltop Cafe", "7")
        v.venue(owner, "Lakeside Deli")
        val home = v.home(v.user("ann", "9876500101"))
        val all = allVenues(home, 3)
        val list = all.searchListFragment.view!!.findViewById<RecyclerView>(R.id.rvSearchList)
        // The adapter's first venue is the one the first row shows.
        val first = all.searchListFragment.adapter!!.businessList[0]
        v.rows(list)[0].performClick()
        // Tapping a venue someone else owns opens AddBusinessActivity titled Venue Details, with
        // the title field disabled.
        val details = device.waitFor(AddBusinessActivity::class.java)
        assertEquals("Venue Details", details.findViewById<TextView>(R.id.titleHome).text.toString())
        val title = details.findViewById<EditText>(R.id.etBusinessTitle)
        assertEquals(first.businessTitle, title.text.toString())
        assertFalse(title.isEnabled)
        device.click(R.id.ivBack)
        device.waitFor(HomeActivity::class.java)

        device.click(R.id.tvMapView)
        val map = all.searchMapFragment
        device.waitUntil(what = "the venues on the map") { map.markerDetails.values.map { it.businessTitle }.toSet().size == 3 }
        // the user opens Side View on the second venue: it shows that one whole, and Back opens its window
        val chosen = map.businessList!![1].businessTitle
        // Opens the chosen venue's marker window, then taps the window's container.
        map.markerDetails.entries.first { it.value.businessTitle == chosen }.key!!.showInfoWindow()
        (map.view!!.findViewById<View>(R.id.tvBusinessName).parent.parent as View).performClick()
        // Empties the queue of activities started for a result, so the next read returns the
        // request made by the dialog choice.
        while (shadowOf(home).nextStartedActivityForResult != null) continue
        // Choosing the dialog's first item starts SideViewActivity for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val request = shadowOf(home).nextStartedActivityForResult
        val side = device.waitFor(SideViewActivity::class.java)
        // Gives the side view a second to settle before its cards are measured.
        device.pump(1000)
        val cards = side.findViewById<RecyclerView>(R.id.rvSideViews)
        // Only cards that lie fully inside the list's width count as shown whole.
        val whole = (0 until cards.childCount).map { cards.getChildAt(it) }.filter { it.left >= 0 && it.right <= cards.width }
        assertEquals(listOf(chosen), whole.map { it.findViewById<TextView>(R.id.tvBusinessName).text.toString() })
        device.click(R.id.ivBack)
        // The side view's result code and intent are delivered back to home by hand.
        shadowOf(home).receiveResult(request.intent, shadowOf(side).resultCode, shadowOf(side).resultIntent)
        device.pump(100)
        // Back on the map, the info window shows the chosen venue.
        assertEquals(chosen, map.view!!.findViewById<TextView>(R.id.tvBusinessName).text.toString())
        // the map, drawn again on coming back, holds each venue once
        assertEquals(3, map.markerDetails.size)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun sideViewPadsCategoryIconsByTheirDimensionOnADenseScreen() {
        val owner = v.user("olga", "9876500102")
        v.venue(owner, "Harbour Bar")
        // The adapter is built on the app context themed with AppTheme, outside any activity.
        val context = ContextThemeWrapper(device.app, R.style.AppTheme)
        val adapter = BusinessSideviewAdapter(context)
        adapter.businessList = api.mybusiness(owner.userID, v.deviceId, "").blockingFirst().businesses
        val card = adapter.onCreateViewHolder(FrameLayout(context), 0)
        // Binding the first venue fills imageContainer with its category icons.
        adapter.onBindViewHolder(card, 0)
        // 5dp at density 2
        assertEquals(10, card.itemView.findViewById<ViewGroup>(R.id.imageContainer).getChildAt(0).paddingLeft)
    }

    // ------------------------------------------------------------------ J23 add a venue

    @Test
    fun aVenueFilledInTheFormIsAddedWithItsLogoCategoryAndPlace() {
        val me = v.user("ann", "9876500101")
        val form = addVenueForm(me)
        // Tapping the logo starts the chooser and the cropper; cropLogo answers both and waits for
        // a logo 300 px wide.
        device.click(R.id.ivBusinessLogo)
        v.cropLogo(form)
        device.type(R.id.etBusinessTitle, "Riverside Spa")

        device.click(R.id.etBusinessCategory)
        // The category dialog is a fragment tagged CategoryDialog; its view exists only once the
        // dialog is shown.
        device.waitUntil(what = "the categories") { form.supportFragmentManager.findFragmentByTag("CategoryDialog")?.view != null }
        val categories = form.supportFragmentManager.findFragmentByTag("CategoryDialog") as CategorySelectionDialog
        v.rows(categories.view!!.findViewById(R.id.rvCategories)).first { v.texts(it).contains("Spa") }.performClick()
        categories.view!!.findViewById<View>(R.id.ivDone).performClick()
        device.pump(50)
        // With only Spa ticked, Spa also becomes the primary category.
        assertEquals("Spa", form.findViewById<TextView>(R.id.etBusinessPrimaryCategory).text.toString())

        device.click(R.id.etBusinessCountry)
        // Exactly one BottomSheetFragment, the country list, is shown.
        val sheet = form.supportFragmentManager.fragments.filterIsInstance<BottomSheetFragment>().single()
        val countries = sheet.view!!.findViewById<RecyclerView>(R.id.rvCountries)
        // The list is scrolled to India first, because rows only returns children the list has
        // laid out.
        countries.scrollToPosition(device.app.getCountries().indexOfFirst { it.countryName == "India" })
        v.rows(countries).first { v.texts(it).contains("India") }.performClick()
        device.pump(50)
        // Choosing a country closes the sheet.
        assertFalse(sheet.isAdded)
        device.click(R.id.etBusinessState)
        pickInList("Karnataka")

        device.type(R.id.etBusinessAddress, "4 Lake Road")
        device.type(R.id.etBusinessCity, "Bangalore")
        device.type(R.id.etBusinessPinCode, "560001")
        device.type(R.id.etBusinessContactNo, "9876543210")
        device.type(R.id.etBusinessEmail, "spa@example.com")
        device.click(R.id.etDayFrom)
        pickInList("Monday")
        device.click(R.id.etDayTo)
        pickInList("Saturday")
        device.click(R.id.etTimeFrom)
        pickTime(9)
        device.click(R.id.etTimeTo)
        pickTime(21)
        // ivDone sends the form; the activity finishing marks the save as done.
        device.click(R.id.ivDone)
        device.waitUntil(what = "the venue saved") { form.isFinishing }

        // The server holds exactly one venue for ann, with each picked value as chosen.
        val venue = api.mybusiness(me.userID, v.deviceId, "").blockingFirst().businesses.single()
        assertEquals(listOf("Riverside Spa", "Spa", "India", "Karnataka", "Monday", "Saturday", "09:00", "21:00"),
                listOf(venue.businessTitle, venue.primaryCategory.categoryName, venue.country, venue.state,
                        venue.dayOpenFrom, venue.dayOpenTo, venue.hoursOpenFrom, venue.hoursOpenTo))
        // The logo was uploaded and is now served under the server's files path.
        assertTrue(venue.imgURL.startsWith(v.server.baseUrl + "files/"))
    }

    @Test
    fun aCategoryCheckedBeforeScrollingTheListStaysChecked() {
        val form = addVenueForm(v.user("ann", "9876500101"))
        device.click(R.id.etBusinessCategory)
        device.waitUntil(what = "the categories") { form.supportFragmentManager.findFragmentByTag("CategoryDialog")?.view != null }
        val categories = form.supportFragmentManager.findFragmentByTag("CategoryDialog") as CategorySelectionDialog
        val list = categories.view!!.findViewById<RecyclerView>(R.id.rvCategories)
        // a short list window: scrolling down binds the rows' views to later categories
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 120)
        // The name of the category in the first row is read before that row is ticked.
        val first = list.getChildAt(0).findViewById<TextView>(R.id.tvCategoryName).text.toString()
        list.getChildAt(0).performClick()
        // Sixty steps of 10 px scroll 600 px, far past the 120 px window, so the ticked row's view
        // is reused for later categories.
        repeat(60) { list.scrollBy(0, 10) }
        categories.view!!.findViewById<View>(R.id.ivDone).performClick()
        device.pump(50)
        // The tick must survive scrolling, so the chosen category is still the first one.
        assertEquals(first, form.findViewById<TextView>(R.id.etBusinessCategory).text.toString())
    }

    @Test
    fun theFormRefusesAVenueWithoutLogoNameOrCategory() {
        val me = v.user("ann", "9876500101")
        val form = addVenueForm(me)
        // Checks run in order: logo, name present, name of at least 5 characters, then categories.
        // Each press stops at the first failure.
        device.click(R.id.ivDone)
        assertEquals("Please select a valid venue image", toast())
        device.click(R.id.ivBusinessLogo)
        v.cropLogo(form)
        device.click(R.id.ivDone)
        assertEquals("Please enter a venue name", toast())
        device.type(R.id.etBusinessTitle, "Spa")
        device.click(R.id.ivDone)
        // "Spa" has 3 characters, below the 5-character minimum.
        assertEquals("Venue name should contain minimum 5 characters", toast())
        device.type(R.id.etBusinessTitle, "Riverside Spa")
        device.click(R.id.ivDone)
        assertEquals("Please select venue categories and primary category", toast())
        // None of the refusals finishes the form or sends a venue to the server.
        assertFalse(form.isFinishing)
        assertTrue(api.mybusiness(me.userID, v.deviceId, "").blockingFirst().businesses.isEmpty())
    }

    @Test
    fun aPrimaryCategoryLeftOutOfNewlyChosenCategoriesIsCleared() {
        val form = addVenueForm(v.user("ann", "9876500101"))
        // Opens the category dialog, taps each named row, which toggles it, then confirms.
        fun choose(vararg names: String) {
            device.click(R.id.etBusinessCategory)
            device.waitUntil(what = "the categories") { form.supportFragmentManager.findFragmentByTag("CategoryDialog")?.view != null }
            val dialog = form.supportFragmentManager.findFragmentByTag("CategoryDialog") as CategorySelectionDialog
            val rows = v.rows(dialog.view!!.findViewById(R.id.rvCategories))
            names.forEach { name -> rows.first { v.texts(it).contains(name) }.performClick() }
            dialog.view!!.findViewById<View>(R.id.ivDone).performClick()
            device.pump(50)
        }
        val primary = form.findViewById<TextView>(R.id.etBusinessPrimaryCategory)
        choose("Spa")
        // A single chosen category becomes the primary one.
        assertEquals("Spa", primary.text.toString())
        // Spa is ticked off again, two others on
        choose("Spa", "Bar", "Cafe")
        // Unticking Spa clears the primary category, even though other categories are chosen.
        assertEquals("", primary.text.toString())
    }

    // ------------------------------------------------------------------ J24 my venues, edit

    @Test
    fun myVenuesListsMineAndSavesAnEditedOne() {
        val me = v.user("ann", "9876500101")
        // Ann's own venue gets category 6, shown as Restaurant below.
        v.venue(me, "Corner Bistro", "6")
        v.venue(v.user("olga", "9876500102"), "Harbour Bar")
        val home = v.home(me)
        // Opens the my-venues screen directly.
        home.showMyBusiness()
        val mine = shown<MyBusinessFragment>(home)
        val list = mine.view!!.findViewById<RecyclerView>(R.id.rvSearchList)
        // Only ann's venue is listed, not Olga's.
        device.waitUntil(what = "my venues") { list.adapter!!.itemCount == 1 }
        assertTrue(v.texts(v.rows(list).single()).contains("Corner Bistro"))

        v.rows(list).single().performClick()
        val form = device.waitFor(AddBusinessActivity::class.java)
        // Opened from the user's own venues, the form is titled Edit Venue and the title is
        // editable.
        assertEquals("Edit Venue", form.findViewById<TextView>(R.id.titleHome).text.toString())
        val title = form.findViewById<EditText>(R.id.etBusinessTitle)
        assertEquals("Corner Bistro", title.text.toString())
        assertTrue(title.isEnabled)
        assertEquals("Restaurant", form.findViewById<TextView>(R.id.etBusinessPrimaryCategory).text.toString())

        // The unchanged logo is loaded from its URL and sent again with the edit.
        val logo = form.findViewById<ImageView>(R.id.ivBusinessLogo)
        // Waits for the 8 px wide logo that VenuesDriver.venue uploaded.
        device.waitUntil(what = "the venue's logo") { (logo.drawable as? BitmapDrawable)?.bitmap?.width == 8 }
        device.type(R.id.etBusinessTitle, "Corner Bistro Two")
        device.click(R.id.ivDone)
        // Saving finishes the form; the server then holds the new title and a logo URL under the
        // files path.
        device.waitUntil(what = "the edit saved") { form.isFinishing }
        val venue = api.mybusiness(me.userID, v.deviceId, "").blockingFirst().businesses.single()
        assertEquals("Corner Bistro Two", venue.businessTitle)
        assertTrue(venue.imgURL.startsWith(v.server.baseUrl + "files/"))
    }
}
