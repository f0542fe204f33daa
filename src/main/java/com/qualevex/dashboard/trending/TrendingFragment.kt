/*
 * Shows the trending screen: the fragment loads the top rankings and then the recent activities
 * from the API, and hands both lists to a TrendingAdapter in a RecyclerView. The current user's
 * rank and points are loaded at the same time. Both requests start again on every resume. The
 * RecyclerView gets its layout manager and adapter only once the layout has been measured, because
 * the adapter needs the free height below the rank header. Taps on a card go back through
 * goToNextPage to the HomeActivity screens, and a shared LoaderDialog is shown while requests run.
 */
package com.qualevex.dashboard.trending

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.data.models.RecentActivity
import com.qualevex.data.models.TopRanking
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.unobserveNetwork
import com.qualevex.utils.vagalayoutmanager.VegaLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

class TrendingFragment : Fragment()
{
    /**
     * Set in onAttach. getRanked and getRecentActivities return early while it is still null.
     */
    private var mContext: Context? = null
    private var mInter: DashboardViewInter? = null
    private var rootView: View? = null
    /**
     * Created on first use, either in the layout callback or in a network callback. Its click
     * lambda passes the tapped position to goToNextPage.
     */
    val adapter: TrendingAdapter by lazy { TrendingAdapter(activity as Context, this) { pos: Int -> goToNextPage(pos) } }
    val loader: LoaderDialog by lazy{ LoaderDialog(mContext) }
    var receiver: BroadcastReceiver? = null

    /**
     * This list and recentActivities are cleared and refilled on each reload, so the adapter keeps
     * the same list instances.
     */
    val topRankings: MutableList<TopRanking> = mutableListOf()
    val recentActivities: MutableList<RecentActivity> = mutableListOf()

    override fun onAttach(activity: Activity?)
    {
        super.onAttach(activity)
        mContext = activity
        // Throws ClassCastException if the host activity does not implement DashboardViewInter.
        mInter = activity as DashboardViewInter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_trending, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Once the layout is measured, size the cards to fill the space below the rank header
        val mainLayout = rootView?.findViewById<LinearLayout>(R.id.ll_trending)
        // The listener removes itself on its first call, so the card sizing and adapter attach
        // happen once per onActivityCreated.
        mainLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (this@TrendingFragment.rootView != null)
                    this@TrendingFragment.rootView?.findViewById<LinearLayout>(R.id.ll_trending)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                val finalHeight: Int = rootView?.findViewById<LinearLayout>(R.id.ll_trending)!!.height
                // For example, if ll_trending is 1200 px, cl_rank is 200 px and _10sdp is 20 px,
                // totalWindowHeight becomes 1200 - 220 = 980.
                val totalMarginsPadding: Int = rootView?.findViewById<ConstraintLayout>(R.id.cl_rank)!!.height + resources.getDimensionPixelOffset(R.dimen._10sdp)
                adapter.totalWindowHeight = finalHeight - totalMarginsPadding
                rootView?.findViewById<RecyclerView>(R.id.rvTrending)!!.layoutManager = VegaLayoutManager()

                // This flag is false on the first attach and is set to true only in setAdapter,
                // after recent activities have returned.
                adapter.checkForEmpty = false
                rootView?.findViewById<RecyclerView>(R.id.rvTrending)!!.adapter = adapter
            }
        })
    }

    /**
     * Redraws every row. The !! means rootView must be inflated and must contain rvTrending.
     */
    private fun setAdapter() {
        adapter.checkForEmpty = true
        rootView?.findViewById<RecyclerView>(R.id.rvTrending)!!.adapter?.notifyDataSetChanged()
    }

    /**
     * Position 0 opens the top ranking screen and any other position opens recent activities.
     * Nothing happens if the host is not a HomeActivity.
     */
    fun goToNextPage(position: Int)
    {
        if (position == 0) // This is the Top Ranking item
        {
            if (mContext is HomeActivity)
            {
                (mContext as HomeActivity).showTopRanking()
            }
        }
        else  // This is Recent Activity
        {
            if (mContext is HomeActivity)
            {
                (mContext as HomeActivity).showRecentActivities()
            }
        }
    }

    override fun onResume()
    {
        super.onResume()
        mInter?.toggleDrawerGesture(true)
        mInter?.toggleDrawerView(true)

        if (mContext is HomeActivity)
        {
            var activity = mContext as HomeActivity
            activity.setHeaderTitle(activity.resources.getText(R.string.title_trending).toString())
            activity.displayDrawer()
            activity.hideProfileQR()
            activity.hideChatIcon()
        }

        // Runs on every resume, so data is reloaded each time the screen comes back into view.
        getRanked()
    }

    override fun onPause() {
        if (mContext is Activity)
            (mContext as Activity).unobserveNetwork(receiver)
        super.onPause()
    }

    fun loadCurrentProfile(appData: AppData)
    {
        val apiService = APIClient.apiService
        // Sends the session user ID, or an empty string when there is no session, in both ID
        // parameters. It also sends the device build ID encoded as Base64 with the CRLF flag, and
        // the stored device token. Work runs on the io scheduler and results arrive on the main
        // thread.
        val observable = apiService.loadProfile(appData.session?.user?.userID ?: "", Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF), appData.deviceToken, appData.session?.user?.userID ?: "", false, "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        observable.subscribeBy(
            onError = {
                hideLoader()
                it.printStackTrace()
                if (it is UnknownHostException)
                    Toast.makeText(activity as Context, R.string.no_internet, Toast.LENGTH_LONG).show()
            },
            onNext = {
                rootView?.findViewById<TextView>(R.id.txtRank)?.setText(it.data.user.rank)
                rootView?.findViewById<TextView>(R.id.txtPoints)?.setText(it.data.user.points)
                if (mContext is HomeActivity)
                {
                    var activity = mContext as HomeActivity
                    activity.loadedCurrentUser = it.data.user
                    if (it.data?.user != null)
                    {
                        // Copies the session, swaps in the new user, and assigns it back, so the
                        // AppData session setter receives the updated value.
                        var session = appData.session
                        session?.user = it.data.user
                        appData.session = session
                    }
                }
            }
        )
    }

    private fun getRanked()
    {
        // The loader is shown before the null check, and each request hides it in doFinally.
        showLoader()
        if (mContext == null)
        {
            return
        }
        val appData = AppData(mContext!!)
        val apiService = APIClient.apiService

        val observable = apiService.topRanking(appData.session?.user?.userID ?: "", Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF), appData.deviceToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideLoader() }

        // Recent activities are requested after both success and failure, so a failed ranking call
        // does not leave the second list unloaded.
        observable.subscribeBy(
            onError = {
                it.printStackTrace()
                getRecentActivities()
            },
            onNext = {
                if (it.data.topRankings.isNotEmpty())
                {
                }

                topRankings.clear()
                topRankings.addAll(it.data.topRankings)
                adapter.topRankings = topRankings

                getRecentActivities()
        })

        // Starts at once and does not wait for the ranking result, so the profile request runs
        // alongside the ranking chain.
        loadCurrentProfile(appData)
    }

    private fun getRecentActivities()
    {
        showLoader()
        if (mContext == null)
        {
            return
        }

        val appData = AppData(mContext!!)
        val apiService = APIClient.apiService

        val observable = apiService.recentActivities(appData.session?.user?.userID ?: "", Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF), appData.deviceToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideLoader() }

        observable.subscribeBy(
            onError = {
                it.printStackTrace()
            },
            onNext = {
                try {
                    recentActivities.clear()
                    recentActivities.addAll(it.data.recentActivities)
                    adapter.recentActivities = recentActivities
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                setAdapter()
            }
        )
    }


    private fun showLoader()
    {
        // Exceptions from the dialog are caught and logged, so a failed show does not stop the
        // request that follows.
        try
        {
            loader.show()
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    private fun hideLoader()
    {
        try
        {
            // Errors from hiding the dialog are logged in the same way as in showLoader.
            loader.hide()
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }
}
