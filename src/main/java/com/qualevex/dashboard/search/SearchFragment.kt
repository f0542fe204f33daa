/*
 * Runs a search screen that shows results either as a list or on a map, each in its own child
 * fragment, and fetches those results from the API for the device's location. performSearch is the
 * entry point. A blank query clears every result holder and shows a hint. Any other query runs an
 * Rx request on an IO thread and handles the reply on the main thread. Replies are stored in
 * businessList and people, so a tab switch can hand the current data to whichever child it shows.
 * Whenever there is nothing to show, a blank layout replaces the content container, and its text
 * depends on isAllBusiness and on whether the stored query is blank.
 */
package com.qualevex.dashboard.search

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.User
import com.qualevex.data.models.Business
import com.qualevex.data.models.Page
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.remove
import com.qualevex.utils.show
import com.wooplr.spotlight.SpotlightView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

class SearchFragment : Fragment() {
    var rootView: View? = null
    /**
     * Each child is created on first use and then reused, so replace() swaps the same two
     * instances in and out and the fields set on them outlive a tab switch.
     */
    val searchMapFragment by lazy { SearchMapFragment() }
    val searchListFragment by lazy { SearchListFragment() }
    /**
     * Built again at each attach, so the retained instance shows it in the current activity.
     */
    lateinit var loader: LoaderDialog
    /**
     * The search request in flight, disposed when the fragment is destroyed.
     */
    private var disposable: Disposable? = null
    /**
     * These hold the latest results and are handed to a child when its tab is shown. Both start
     * empty, so a tab shown before any search gets empty lists.
     */
    private var businessList = listOf<Business>()
    private var people = listOf<User>()
    /**
     * This flag is copied into a child each time its tab is shown, and showBlankView uses it to
     * pick the business-only empty message over the query-based one.
     */
    var isAllBusiness = false
    lateinit var temppeople :ArrayList<User>
    private var pageInformation: Page? = null
    private var mContext: Context? = null

    /**
     * The query of the last search. onResume puts it back into the activity's search bar, and
     * showBlankView uses it to choose between the hint text and the no-results text.
     */
    var searchStr: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The instance is retained across configuration changes, so the query and result fields
        // survive, while the view is inflated again each time.
        retainInstance = true
        rootView = inflater.inflate(R.layout.fragment_search, container, false)
        return rootView
    }

    private fun showLoader(){
        loader.show()
    }

    private fun hideLoader(){
        loader.hide()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
        loader = LoaderDialog(context)
    }

    override fun onDestroy() {
        // A request still running is dropped together with its loader.
        if (disposable?.isDisposed == false) hideLoader()
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Listeners are wired up before the list tab is shown, which makes list the default tab.
        setUpClickListeners()
        showListView()
        temppeople  = arrayListOf()
        this.activity?.let {
            val appData = AppData(it)
            // With an empty query this takes the blank branch of performSearch, so no request is
            // sent and the hint screen shows. A stored query and its results are kept for a view
            // that comes back; onResume searches it again.
            if (searchStr.isBlank()) performSearch(appData.latitude,appData.longitude,"" )
        }
        showTutorial()
    }

    private fun showTutorial() {
        SpotlightView.Builder(this.activity)
            .introAnimationDuration(400)
            .enableRevealAnimation(false)
            .performClick(false)
            .fadeinTextDuration(400)
            .headingTvColor(ResourcesCompat.getColor(resources,R.color.forgotpass_submit,null))
            .headingTvSize(32)
            .headingTvText("Search List")
            .subHeadingTvColor(Color.parseColor("#ffffff"))
            .subHeadingTvSize(16)
            .subHeadingTvText("See venues and users in list")
            .maskColor(Color.parseColor("#dc000000"))
            .target(rootView?.findViewById<TextView>(R.id.tvListView))
            .lineAnimDuration(400)
            .lineAndArcColor(ResourcesCompat.getColor(resources,R.color.forgotpass_submit,null))
            .showTargetArc(true)
            .dismissOnTouch(true)
            .dismissOnBackPress(true)
            .enableDismissAfterShown(true)
            .usageId("search_list")
            .show()
            .setListener { s ->
                // Once the list hint is dismissed, point the user at the map tab
                SpotlightView.Builder(this.activity)
                    .introAnimationDuration(400)
                    .enableRevealAnimation(false)
                    .performClick(false)
                    .fadeinTextDuration(400)
                    .headingTvColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.forgotpass_submit,
                            null
                        )
                    )
                    .headingTvSize(32)
                    .headingTvText("Search Map")
                    .subHeadingTvColor(Color.parseColor("#ffffff"))
                    .subHeadingTvSize(16)
                    .subHeadingTvText("See venues and users in map")
                    .maskColor(Color.parseColor("#dc000000"))
                    .target(rootView?.findViewById<TextView>(R.id.tvMapView))
                    .lineAnimDuration(400)
                    .lineAndArcColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.forgotpass_submit,
                            null
                        )
                    )
                    .showTargetArc(true)
                    .dismissOnTouch(true)
                    .dismissOnBackPress(true)
                    .enableDismissAfterShown(true)
                    .usageId("search_map")
                    .show()
            }
    }

    private fun setUpClickListeners() {
        rootView?.findViewById<TextView>(R.id.tvListView)?.setOnClickListener {
            showListView()
        }
        rootView?.findViewById<TextView>(R.id.tvMapView)?.setOnClickListener {
            showMapView()

        }
    }

    private fun showListView() {
        try {


        rootView?.findViewById<TextView>(R.id.tvListView)?.setTextColor(resources.getColor(R.color.forgotpass_submit))
        rootView?.findViewById<TextView>(R.id.tvMapView)?.setTextColor(resources.getColor(R.color.deselected_text_color))
        // executePendingTransactions runs the replace straight away, so the child is already
        // attached when its data is set on the lines below.
        val ft = childFragmentManager.beginTransaction()
        ft.replace(R.id.searchContent, searchListFragment)
        ft.commit()
        childFragmentManager.executePendingTransactions()
        // The adapter is reached with a null-safe call, so if the child has no adapter yet, the
        // stored lists are not passed on here.
        searchListFragment.adapter?.setUsersnBusinesses(people, businessList)
        searchListFragment.isAllBusiness = isAllBusiness
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    private fun showMapView() {
        try {
        rootView?.findViewById<TextView>(R.id.tvListView)?.setTextColor(resources.getColor(R.color.deselected_text_color))
        rootView?.findViewById<TextView>(R.id.tvMapView)?.setTextColor(resources.getColor(R.color.forgotpass_submit))
            searchMapFragment.isAllBusiness = isAllBusiness
        val ft = childFragmentManager.beginTransaction()
        ft.replace(R.id.searchContent, searchMapFragment)
        ft.commit()
        childFragmentManager.executePendingTransactions()
        // The map child receives its lists as plain fields, set after its transaction has run.
        searchMapFragment.businessList = businessList
        searchMapFragment.userList = people
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        (mContext as? HomeActivity)?.showSearch(searchStr)
        try {
            (activity as? HomeActivity)?.hideChatIcon() ?: throw NullPointerException()
        } catch (e: Exception) {
        }
    }

    /**
     * Writes to userList are synchronized, and reads go through getUserList, which returns an
     * empty list instead of null.
     */
    @Synchronized
    fun setUserList(value: List<User>?) {
        this.userList = value
    }

    fun getUserList(): List<User>? = userList ?: emptyList()

    private var userList: List<User>? = null
    /**
     * searchString defaults to the stored query, so a call with only coordinates repeats the last
     * search.
     */
    fun performSearch(latitude: String, longitude: String, searchString: String = searchStr) {
        if (searchStr != null){
            // The new query is stored before any request, so later blank views and onResume see
            // it. For example, with "cafe" stored, a call with "bar" sets searchStr to "bar" even
            // if the request then fails.
            if (searchString != searchStr){
                searchStr  = searchString
            }
        }
        // Nothing runs until onAttach has set mContext.
        mContext?.let {
            val appData = AppData(it)
            // The blank view and the loader go up first, and every branch below then hides the
            // loader and settles the final view.
            showBlankView()
            showLoader()
            when {

                // A blank query sends no request. Both stored lists and both children are emptied,
                // and the blank view comes back; with isAllBusiness false it shows the search
                // hint.
                searchString.isBlank() -> {
                    hideBlankView()
                    businessList = emptyList()
                    people = emptyList()
                    searchMapFragment.businessList = emptyList()
                    searchMapFragment.userList = emptyList()
                    searchListFragment.adapter?.setUsersnBusinesses(emptyList(), emptyList())
                    showBlankView()
                    hideLoader()
                }
                else -> {
                    // The request carries the session user's ID (or an empty string when there is
                    // no session), the Base64 of Build.ID, the device token, the coordinates and
                    // the query. Keeping the Disposable lets onDestroy cancel it.
                    disposable = APIClient.apiService
                        .performSearch(
                            appData.session?.user?.userID ?: "",
                            Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF),
                            appData.deviceToken,
                            latitude,
                            longitude,
                            searchString
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = {
                                hideLoader()
                            showBlankView()
                            when (it) {
                                is UnknownHostException ->
                                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                                else -> Toast.makeText(activity, R.string.search_load_error, Toast.LENGTH_LONG).show()
                            }
                            it.printStackTrace()
                        },
                            onNext = { response ->
                                hideLoader()
                                when (response.responsecode) {

                                    "200" -> {

                                        // With at least one business, the results are stored and
                                        // pushed to both children at this point.
                                        if (response.data.businesses.size > 0){
                                            hideBlankView()
                                            businessList = response.data.businesses
                                            people = response.data.people
                                            searchMapFragment.businessList = response.data.businesses
                                            searchMapFragment.userList = response.data.people
                                            searchListFragment.adapter?.setUsersnBusinesses(people, response.data.businesses)
                                        }

                                        // For a "200" reply, results are stored and pushed to both
                                        // children whatever their size.
                                        hideBlankView()
                                        businessList = response.data.businesses
                                        people = response.data.people
                                        searchMapFragment.businessList = response.data.businesses
                                        searchMapFragment.userList = response.data.people
                                        searchListFragment.adapter?.setUsersnBusinesses(people, response.data.businesses)


                                        // The blank view returns only when both lists are empty.
                                        // For example, 0 businesses and 3 people leaves the people
                                        // showing, while 0 and 0 shows the no-results text.
                                        if (response.data.businesses.size <= 0  && people.size <= 0)
                                            showBlankView()


                                    }
                                    else -> showBlankView()
                                }
                            })
                }
            }
        }
    }

    /**
     * Both children are told to show their own blank state, and then the content container and the
     * blank layout are swapped through the project's remove/show helpers. Any exception is sent to
     * Crashlytics rather than thrown.
     */
    private fun showBlankView() {
        try {
            searchListFragment.showBlankView()
            searchMapFragment.showBlankView()

            rootView?.findViewById<RelativeLayout>(R.id.searchContent)?.remove()
            rootView?.findViewById<View>(R.id.blankLayout)?.show()

            // Text choice, traced: with isAllBusiness true the business message always wins. With
            // it false, a blank searchStr gives search_hint and "pizza" gives blank_search.
            if (isAllBusiness) {
                rootView?.findViewById<View>(R.id.blankLayout)?.findViewById<TextView>(R.id.textView)?.let {
                    it.text = getString(R.string.blank_search_business)
                }
            } else {
                when {
                    searchStr.isBlank() -> {
                        rootView?.findViewById<View>(R.id.blankLayout)?.findViewById<TextView>(R.id.textView)?.let {
                            it.text = getString(R.string.search_hint)
                        }
                    }
                    else -> {
                        rootView?.findViewById<View>(R.id.blankLayout)?.findViewById<TextView>(R.id.textView)?.let {
                            it.text = getString(R.string.blank_search)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
    }

    /**
     * The reverse of showBlankView: children first, then the container comes back and the blank
     * layout goes. There is no try/catch here, so any exception reaches the caller.
     */
    private fun hideBlankView() {
        searchListFragment.hideBlankView()
        searchMapFragment.hideBlankView()
        rootView?.findViewById<RelativeLayout>(R.id.searchContent)?.show()
        rootView?.findViewById<View>(R.id.blankLayout)?.remove()
    }
}
