/*
 * Shows the latest trends as vertically paged cards loaded from the API, with a loading dialog, a
 * blank state and a one-time finger-swipe tutorial. The host is stored as DashboardViewInter in
 * onAttach and the layout is inflated into rootView. onViewCreated hooks tutorial-hiding touch
 * listeners over the layout tree. onActivityCreated attaches the adapter to the pager and starts
 * the request. The response either fills the adapter and starts the tutorial or shows the blank
 * layout. The request is held in disposables and cleared in onDestroyView.
 */
package com.qualevex.dashboard.latest_trends

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatImageView
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast

import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.api.APIService
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.data.store.AppData
import com.qualevex.ui.customviews.VerticalViewPager
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.remove
import com.qualevex.utils.show

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

class LatestTrendsFragment : Fragment() {
    /**
     * Set in onCreateView and read by every view lookup; all lookups go through safe calls, so
     * they do nothing while it is null.
     */
    private var rootView: View? = null
    /**
     * Filled by an unchecked cast in onAttach, so a host that does not implement
     * DashboardViewInter throws ClassCastException at attach time.
     */
    private var mInter: DashboardViewInter? = null
    // The requests of the current view, disposed with it.
    private val disposables = CompositeDisposable()
    private val loader: LoaderDialog by lazy { LoaderDialog(activity) }
    /**
     * Built lazily on first use, after attach, so it gets a non-null activity; tapping a trend
     * opens its detail only when the host is a HomeActivity and does nothing otherwise.
     */
    val adapter by lazy {
        LatestTrendVerticalAdapter(activity, { trend ->
            if (activity is HomeActivity) { (activity as? HomeActivity)?.showLatestTrendsDetailFrag(trend) }
        })
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mInter = activity as DashboardViewInter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_latest_trends, container, false)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the drawer gesture and drawer view are re-enabled each time
        // this screen returns to the front.
        mInter?.let {
            it.toggleDrawerGesture(true)
            it.toggleDrawerView(true)
        }
        // A host that is not a HomeActivity throws ClassCastException here, which is caught and
        // ignored, so the chat icon is only hidden for HomeActivity.
        try {
            val activity = activity as HomeActivity
            activity.hideChatIcon()
        } catch (e: Exception) {

        }
    }

    override fun onDestroyView() {
        // The cleared request no longer hides the loader, so it is hidden here.
        disposables.clear()
        hideLoader()
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter must be attached before the fetch so that assigning itemList later shows up
        // in the pager.
        rootView?.let {
            val pager = it.findViewById<VerticalViewPager>(R.id.verticalTrendsPager)
            pager?.let {
                it.adapter = adapter
            }
        }
        fetchLatestTrends()
    }

    private fun fetchLatestTrends() {
        // The double-bang throws if the fragment is no longer attached.
        val appData = AppData(activity!!)
        showLoader()
        val apiService: APIService = APIClient.apiService
        // NO_WRAP is not set, so the encoded string is line-wrapped and ends with a CRLF pair.
        val deviceId = Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF)
        // With no session the user id is sent as an empty string. The call runs on the single
        // scheduler thread and its callbacks run on the main thread.
        apiService.loadLatestTrends(appData.session?.user?.userID ?: "",
                deviceId,
                appData.deviceToken)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ latestTrends ->
                    when (latestTrends?.responsecode ?: "") {
                        "200" -> {
                            val trends = latestTrends?.data?.trends
                            // Only a non-empty list switches to the pager and feeds the adapter;
                            // an empty or missing list shows the blank layout without a toast.
                            if (latestTrends != null && trends != null && trends.size > 0) {
                                hideBlankView()
                                adapter.itemList = trends
                                showTutorial(appData)
                            } else {
                                showBlankView()
                            }
                        }
                        else -> {
                            Toast.makeText(activity, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show()
                            showBlankView()
                        }
                    }
                    hideLoader()

                }, { apiErrorModel ->
                    if (apiErrorModel is UnknownHostException) {
                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(activity, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show()
                    }
                    apiErrorModel.printStackTrace()
                    hideLoader()
                    showBlankView()
                }).addTo(disposables)
    }

    private fun showTutorial(appData: AppData) {
        // The finger animation restarts itself: each onAnimationEnd loads a fresh slide_up with
        // the same listener, so it loops for as long as the view exists. The shown flag is only
        // written when the first cycle ends, so leaving earlier shows the tutorial again next
        // time.
        if (!appData.isTrendsSlideUpTutorialShown) {
            rootView?.let {
                it.findViewById<View>(R.id.llTrendsSlideUp)?.visibility = View.VISIBLE
            }
            val animSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up)
            animSlideUp.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    val animationSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up)
                    animationSlideUp.setAnimationListener(this)
                    rootView?.findViewById<AppCompatImageView>(R.id.ivFingerUp)?.startAnimation(animationSlideUp)
                    appData.isTrendsSlideUpTutorialShown = true
                }
            })
            rootView?.findViewById<AppCompatImageView>(R.id.ivFingerUp)?.startAnimation(animSlideUp)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only children present now get listeners; pages that the adapter adds later are not
        // walked.
        setupUI(rootView?.findViewById<RelativeLayout>(R.id.relLatestTrends))
    }

    private fun showLoader() {
        loader.show()
    }

    private fun hideLoader() {
        loader.hide()
    }

    /**
     * Switches the screen to the empty state; hideBlankView reverses both views.
     */
    private fun showBlankView() {
        rootView?.findViewById<VerticalViewPager>(R.id.verticalTrendsPager)?.remove()
        rootView?.findViewById<View>(R.id.blankLayoutTrends)?.show()
    }

    private fun hideBlankView() {
        rootView?.findViewById<VerticalViewPager>(R.id.verticalTrendsPager)?.show()
        rootView?.findViewById<View>(R.id.blankLayoutTrends)?.remove()
    }

    /**
     * isHidden is local to each call, so every view gets its own flag and hides the tutorial at
     * most once, but touches on different views can each start hideTutorial. Returning false
     * leaves the touch unconsumed, so normal handling still runs.
     */
    private fun setupUI(view: View?) {
        try {
            var isHidden = false
            //Set up touch listener for non-text box views to hide the tutorial.
            if (view != null) {
                if (view !is EditText) {
                    view.setOnTouchListener { _, _ ->
                        if (!isHidden) {
                            hideTutorial()
                            isHidden = true
                        }
                        false
                    }
                }
                //If a layout container, iterate over children and seed recursion.
                if (view is ViewGroup) {
                    val innerCount = view.childCount
                    for (innerIdx in 0 until innerCount) {
                        val innerView = view.getChildAt(innerIdx)
                        setupUI(innerView)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Plays the move animation on the overlay and removes it from layout when the animation ends;
     * it does not set isTrendsSlideUpTutorialShown.
     */
    private fun hideTutorial() {
        val animSlideDown = AnimationUtils.loadAnimation(activity, R.anim.move)
        animSlideDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                rootView?.findViewById<View>(R.id.llTrendsSlideUp)?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })
        rootView?.findViewById<View>(R.id.llTrendsSlideUp)?.startAnimation(animSlideDown)
    }
}
