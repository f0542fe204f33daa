/*
 * Shows businesses near the stored location as a list or a map, fetched when the activity is
 * created. Both child fragments share one container, and each tab swaps the container's content
 * and then pushes the cached businessList and isAllBusiness into the child now shown. loadBusiness
 * blanks the screen and shows the loader before the request, then handles the response on the main
 * thread: a non-empty 200 result is cached and handed to both children, and any other outcome
 * leaves the blank view up. Because the instance is retained, the children, cached list and
 * request outlive a configuration change, while the view and loader are rebuilt.
 */
package com.qualevex.dashboard.allbusiness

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
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.models.Business
import com.qualevex.data.models.Page
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.remove
import com.qualevex.utils.show
import com.wooplr.spotlight.SpotlightView
import com.wooplr.spotlight.utils.SpotlightListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

class AllBusinessFragment : Fragment() {

    /**
     * Set in onAttach; while it is null, loadBusiness does nothing.
     */
    private var mContext: Context? = null
    private var pageInformation: Page? = null
    var rootView: View? = null
    /**
     * Created on first access and then reused for every tab switch and every response, so one map
     * and one list instance live as long as this fragment.
     */
    val searchMapFragment: AllBusinessMapFragment by lazy { AllBusinessMapFragment() }
    val searchListFragment: AllBusinessListFragment by lazy { AllBusinessListFragment() }
    /**
     * Built again at each attach, so the retained instance shows it in the current activity.
     */
    lateinit var loader : LoaderDialog
    /**
     * The business request in flight, disposed when the fragment is destroyed.
     */
    private var disposable: Disposable? = null
    /**
     * Picks the blank-view message and is copied into each child when that child is shown.
     */
    var isAllBusiness: Boolean = false
    /**
     * Holds the last non-empty result; it stays empty until a load succeeds and keeps its old
     * value when a later load returns nothing.
     */
    private var businessList: List<Business> = listOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Only the fragment instance is retained, so onCreateView still runs after recreation and
        // rootView is inflated again.
        retainInstance = true
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_search, container, false)
        return rootView
    }

    private fun showLoader() {
        loader.show()
    }

    private fun hideLoader() {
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

    override fun onResume() {
        super.onResume()

        // The is check already excludes null, so the title and back button are set only when
        // hosted by HomeActivity.
        if (mContext != null && mContext is HomeActivity) {
            val activity = (mContext as HomeActivity)
            activity.setHeaderTitle( activity.resources.getText(R.string.title_all_businesses).toString())
            activity.displayBack()
        }

        // With another host the cast throws ClassCastException, and with no activity the !!
        // throws; both are swallowed, so the chat icon is hidden only under HomeActivity.
        try {
            (activity as HomeActivity?)!!.hideChatIcon()
        } catch (e: Exception) {

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The list tab is the default, so it is shown before loading starts.
        setUpClickListeners()
        showListView()

        // AppData needs the activity; with none attached no load is started.
        activity?.let {
            val data = AppData(it)
            loadBusiness(data.latitude, data.longitude)
        }

        showTutorial()
    }

    private fun setUpClickListeners() {
        rootView?.findViewById<TextView?>(R.id.tvListView)?.setOnClickListener {
            showListView()
        }

        rootView?.findViewById<TextView?>(R.id.tvMapView)?.setOnClickListener {
            showMapView()
        }
    }

    /**
     * Two spotlights are chained, each under its own usageId: the list tab first, then the map tab
     * once the user clicks the first one.
     */
    private fun showTutorial() {
        SpotlightView.Builder(activity)
                .introAnimationDuration(400)
                .enableRevealAnimation(false)
                .performClick(false)
                .fadeinTextDuration(400)
                .headingTvColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                .headingTvSize(32)
                .headingTvText("All Venue List")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(16)
                .subHeadingTvText("See all the venues in list")
                .maskColor(Color.parseColor("#dc000000"))
                .target(rootView?.findViewById<TextView>(R.id.tvListView))
                .lineAnimDuration(400)
                .lineAndArcColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                .showTargetArc(true)
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(true)
                .usageId("allbusiness_list") //UNIQUE ID
                .show()
                .setListener(object : SpotlightListener {
                    // Builds the second spotlight the same way, aimed at the map tab.
                    override fun onUserClicked(s: String?) {
                        SpotlightView.Builder(activity)
                                .introAnimationDuration(400)
                                .enableRevealAnimation(false)
                                .performClick(false)
                                .fadeinTextDuration(400)
                                .headingTvColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                                .headingTvSize(32)
                                .headingTvText("All Venue Map")
                                .subHeadingTvColor(Color.parseColor("#ffffff"))
                                .subHeadingTvSize(16)
                                .subHeadingTvText("See all the venues in map")
                                .maskColor(Color.parseColor("#dc000000"))
                                .target(rootView?.findViewById<TextView>(R.id.tvMapView))
                                .lineAnimDuration(400)
                                .lineAndArcColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                                .showTargetArc(true)
                                .dismissOnTouch(true)
                                .dismissOnBackPress(true)
                                .enableDismissAfterShown(true)
                                .usageId("allbusiness_map") //UNIQUE ID
                                .show()
                    }
                })
    }

    private fun showListView() {
        rootView?.findViewById<TextView?>(R.id.tvListView)?.let {
            it.setTextColor(resources.getColor(R.color.forgotpass_submit))
        }

        rootView?.findViewById<TextView?>(R.id.tvMapView)?.let {
            it.setTextColor(resources.getColor(R.color.deselected_text_color))
        }
        // replace drops whichever child held the container, so only one of list or map is attached
        // at a time.
        val listTransaction = childFragmentManager.beginTransaction().apply {
            replace(R.id.flMapListContainer, searchListFragment)
        }
        listTransaction.commit()
        // Runs the replace now rather than later, so it has taken effect before the cached list is
        // applied below.
        childFragmentManager.executePendingTransactions()
        // The adapter is reached with ?., so while it is null the list is not applied here.
        searchListFragment.adapter?.businessList = businessList
        searchListFragment.isAllBusiness = isAllBusiness
    }

    private fun showMapView() {
        rootView?.findViewById<TextView?>(R.id.tvListView)?.let {
            it.setTextColor(resources.getColor(R.color.deselected_text_color))
        }

        rootView?.findViewById<TextView?>(R.id.tvMapView)?.let {
            it.setTextColor(resources.getColor(R.color.forgotpass_submit))
        }

        // The map child takes its flag before the swap, while the list child takes it after.
        searchMapFragment.isAllBusiness = isAllBusiness

        val mapTransaction = childFragmentManager.beginTransaction().apply {
            replace(R.id.flMapListContainer, searchMapFragment)
        }
        mapTransaction.commit()
        childFragmentManager.executePendingTransactions()
        // The map child takes the list directly rather than through an adapter.
        searchMapFragment.businessList = businessList

    }

    /**
     * Public, so it can be called again with other coordinates; each call clears the screen and
     * shows the loader before the request.
     */
    fun loadBusiness(latitude: String, longitude: String) {
        if(mContext != null) {
            val data = AppData(mContext!!)
            showBlankView()
            showLoader()
            // The request runs on the io scheduler and results come back on the main thread, so
            // the handlers can touch views and show toasts; device_id is Build.ID as UTF-8 bytes
            // in Base64 with CRLF line endings.
            disposable = APIClient.apiService.fetchAllBusinesses(userId = data.session?.user?.userID ?: "",
                    device_id = Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF), device_token = data.deviceToken, latitude = latitude, longitude = longitude)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                            onError = {
                                hideLoader()
                                showBlankView()
                                if (it is UnknownHostException) {
                                    // UnknownHostException means the host name could not be
                                    // resolved, so it gets the no-internet message; every other
                                    // error gets the generic load message.
                                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(activity, R.string.business_load_error, Toast.LENGTH_LONG).show()
                                }
                                it.printStackTrace()
                            },
                            onNext = {
                                hideLoader()
                                when (it.responsecode) {
                                    "200" -> {

                                        // responsecode is matched as the string "200"; any other
                                        // code, such as "500", falls to the else branch and leaves
                                        // the blank view shown.
                                        if(it.data.businesses.size > 0) {
                                            hideBlankView()
                                            businessList = it.data.businesses
                                            pageInformation = it.data.page
                                            // Both children get the new list even when one is not
                                            // on screen, so switching tabs shows fresh data
                                            // without another request.
                                            searchMapFragment.businessList = it.data.businesses
                                            searchListFragment.adapter?.businessList = it.data.businesses
                                        } else {
                                            // An empty result shows the blank view but leaves
                                            // businessList as it was, so a later tab switch
                                            // re-applies the older list.
                                            showBlankView()
                                        }
                                    }
                                    else -> {
                                        showBlankView()

                                    }
                                }
                            }
                    )
        }

    }

    /**
     * Both children get their own blank state, and the shared content is removed in favour of
     * blankLayout.
     */
    private fun showBlankView() {
        searchListFragment.showBlankView()
        searchMapFragment.showBlankView()
        rootView?.findViewById<RelativeLayout>(R.id.searchContent)?.let {
            it.remove()
        }

        rootView?.findViewById<View>(R.id.blankLayout)?.let {
            it.show()
        }

        // For example, with isAllBusiness true an empty result reads "No business found";
        // otherwise it reads as a failed search.
        if(isAllBusiness) {
            rootView?.findViewById<View>(R.id.blankLayout)?.findViewById<TextView>(R.id.textView)?.text = "No business found"
        } else {
            rootView?.findViewById<View>(R.id.blankLayout)?.findViewById<TextView>(R.id.textView)?.text = "Nothing matches your search"
        }
    }

    /**
     * Reverses showBlankView, and is called only after a non-empty successful response.
     */
    private fun hideBlankView() {
        searchListFragment.hideBlankView()
        searchMapFragment.hideBlankView()
        rootView?.findViewById<RelativeLayout>(R.id.searchContent)?.let {
            it.show()
        }

        rootView?.findViewById<View>(R.id.blankLayout)?.let {
            it.remove()
        }
    }
}
