/*
 * Shows the signed-in user's recent activities as a paged list with pull-to-refresh, plus their
 * rank and points, and opens a friend's profile when an item is tapped. onAttach stores the host
 * as the context and as the dashboard interface. onActivityCreated sets the adapter and starts the
 * first load, and each pull starts another load through refreshData. Each load fetches one page of
 * activities and, alongside it, reloads the current user's profile. Every request is added to
 * disposables, which onDestroyView clears.
 */
package com.qualevex.dashboard.recent_activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.data.User
import com.qualevex.data.models.RecentActivity
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.remove
import com.qualevex.utils.show

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

/**
 * Expects a host that implements DashboardViewInter, and for header and profile navigation also a
 * HomeActivity.
 */
class RecentActivitiesFragment : Fragment() {

    /**
     * Null until onAttach runs; while it is null, openProfile and refreshData send no request.
     */
    private var mContext: Context? = null;
    private var rootView: View? = null;
    /**
     * The cast throws ClassCastException when the host activity does not implement
     * DashboardViewInter.
     */
    private var mInter: DashboardViewInter? = null;

    /**
     * Zero means the first page. After each response it holds the page number the server returned,
     * capped at pageCount - 1.
     */
    private var pageNo = 0
    private var pageCount = 1;
    private var pageSize = 10

    /**
     * Together with lastLoadTime, this lets refreshData drop calls while a load runs or within a
     * second of the last start.
     */
    var isLoading = false;
    var lastLoadTime: Long = 0;

    // The requests of the current view, disposed with it.
    private val disposables = CompositeDisposable()

    /**
     * Built on first use from whatever mContext holds at that moment.
     */
    val loader by lazy {
        LoaderDialog(mContext)
    }
    /**
     * A tap on an item passes that activity's friendUserID to openProfile.
     */
    val adapter by lazy {
        RecentActivitiesAdapter(activity, this,
            { recentActivity ->
                openProfile(recentActivity.friendUserID);
            })
    };

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity);

        mContext = activity;
        mInter = activity as DashboardViewInter;
    }

    /**
     * Sends the current user's ID, the Base64 build ID and the device token with the friend's ID.
     * A "200" code with a user opens that profile, and any other outcome shows the same toast.
     */
    internal fun openProfile(friendUserID: String) {
        mContext?.let {
            showLoader();
            AppData(it).let { appData ->
                APIClient.apiService.loadProfile(
                    appData.session?.user?.userID ?: "",
                    Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                    appData.deviceToken,
                    friendUserID,
                    false,
                    ""
                )
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            hideLoader();
                            it.printStackTrace();
                            Toast.makeText(activity, "Unable to load profile, please try again later", Toast.LENGTH_LONG).show()
                        },
                        onNext = { response ->
                            hideLoader()
                            when (response?.responsecode ?: "") {
                                "200" -> {
                                    // The elvis branch covers a "200" response that carries no
                                    // user.
                                    response?.data?.user?.let { showFriendProfileFrag(it) }
                                        ?: Toast.makeText(
                                            activity,
                                            "Unable to load profile, please try again later",
                                            Toast.LENGTH_LONG
                                        ).show()
                                }
                                else -> Toast.makeText(
                                    activity,
                                    "Unable to load profile, please try again later",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }).addTo(disposables)
            }
        }
    }

    /**
     * Does nothing unless the host is a HomeActivity, which gets the user and a title such as
     * "Sam's Profile".
     */
    private fun showFriendProfileFrag(user: User) {
        if (mContext != null && mContext is HomeActivity)
            (mContext as HomeActivity).showFriendProfileFrag(user, user.userName + "'s Profile")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_recent_activities, container, false);
        return rootView;
    }

    /**
     * Runs on every return to this screen, so the drawer and header are set again after another
     * fragment has changed them.
     */
    override fun onResume() {
        super.onResume()

        mInter?.toggleDrawerGesture(true);
        mInter?.toggleDrawerView(true);

        if (mContext != null && mContext is HomeActivity) {
            (mContext as HomeActivity).setHeaderTitle(getString(R.string.title_recent_activity))
            (mContext as HomeActivity).displayBack(true)
            (mContext as HomeActivity).showChatIcon()
        }
    }

    override fun onPause() {
        super.onPause()


    }

    /**
     * Clearing drops in-flight requests, so their callbacks never touch a view that is gone.
     * Because clear() leaves the container usable, a new view can still add requests.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * The adapter is set before the first load, so the loaded items reach a list that is already
     * showing.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState);

        rootView?.findViewById<RecyclerView>(R.id.rvRecentActivities)?.also {
            it.adapter = adapter
        }

        // Resetting to zero makes the response handler clear the old list instead of appending to
        // it.
        pageNo = 0;
        refreshData();

        rootView?.findViewById<SwipeRefreshLayout>(R.id.srRecentActivities)?.also {
            it.setOnRefreshListener {
                pageNo = 0;
                refreshData();
            }
        }
    }

    /**
     * Requests one page and shows it. When pageNo is 0 or less the list is replaced, otherwise the
     * page is appended. The server's pageNo and totalPages then set the paging state: a bad number
     * gives 0 or 1. For example, pageNo "3" with totalPages "3" caps pageNo at 2. A page with no
     * items shows the blank view, and a failure also shows the blank view and stops the spinner.
     */
    private fun refreshData() {
        // Skip while a request is running or if the last one started less than a second ago
        if (!isLoading && (SystemClock.elapsedRealtime() - lastLoadTime >= 1000)) {
            // Set before the request starts, and reset only by doFinally.
            isLoading = true;
            lastLoadTime = SystemClock.elapsedRealtime()

            mContext?.let {
                AppData(it).let { appData ->
                    if (rootView?.findViewById<SwipeRefreshLayout>(R.id.srRecentActivities)?.isRefreshing != true)
                        showLoader();

                    APIClient.apiService.recentActivities(
                        appData.session?.user?.userID ?: "",
                        Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                        appData.deviceToken,
                        when (pageNo > 0) {
                            // The page argument is "0" while pageNo is 0. Otherwise it is pageNo +
                            // 1, so pageNo 1 sends "2".
                            true -> (pageNo + 1).toString()
                            else -> "0"
                        }
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            // doFinally runs after success, after an error, and on dispose, so a
                            // cleared request still unlocks refreshData.
                            isLoading = false
                            hideLoader();
                        }
                        .subscribeBy(
                            onError = {
                                showBlankView();
                                rootView?.findViewById<SwipeRefreshLayout>(R.id.srRecentActivities)?.isRefreshing = false;
                                it.printStackTrace();
                            },
                            onNext = { response ->
                                rootView?.findViewById<SwipeRefreshLayout>(R.id.srRecentActivities)?.isRefreshing =
                                    false;

                                if (response.data.recentActivities.isNotEmpty())
                                    hideBlankView();
                                else
                                    showBlankView();

                                if (pageNo <= 0)
                                    recentActivities.clear();

                                recentActivities.addAll(response.data.recentActivities);

                                adapter.items = recentActivities

                                pageNo = response.data.page.pageNo.toIntOrNull() ?: 0
                                pageCount = response.data.page.totalPages.toIntOrNull() ?: 1

                                if (pageNo >= pageCount)
                                    pageNo = pageCount - 1
                            }).addTo(disposables)

                    // Starts at once, without waiting for the list request, and uses its own
                    // callbacks.
                    loadCurrentProfile(appData)
                }
            }
        } else {
            // A dropped pull stops its spinner here, as no load of its own will.
            rootView?.findViewById<SwipeRefreshLayout>(R.id.srRecentActivities)?.isRefreshing = false
        }
    }

    /**
     * Loads the current user's own profile by passing their ID as both requester and target. The
     * result fills txtRank and txtPoints, and on a HomeActivity host it also becomes
     * loadedCurrentUser and the user inside the stored session. A failure hides the loader and
     * stops the spinner, and it shows a no-internet toast only for UnknownHostException.
     */
    fun loadCurrentProfile(appData: AppData) {
        APIClient.apiService.loadProfile(
            appData.session?.user?.userID ?: "",
            Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
            appData.deviceToken,
            appData.session?.user?.userID ?: "",
            false,
            ""
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    hideLoader();
                    rootView?.findViewById<SwipeRefreshLayout>(R.id.srRecentActivities)?.isRefreshing =
                        false;
                    it.printStackTrace();
                    if (it is UnknownHostException)
                        Toast.makeText(
                            activity,
                            R.string.no_internet,
                            Toast.LENGTH_LONG
                        ).show();
                },
                onNext = { response ->
                    rootView?.findViewById<TextView>(R.id.txtRank)?.text = response.data.user.rank
                    rootView?.findViewById<TextView>(R.id.txtPoints)?.text =
                        response.data.user.points

                    if (mContext != null && mContext is HomeActivity) {
                        (mContext as HomeActivity).loadedCurrentUser = response.data.user
                        response?.data?.user?.let {
                            // apply changes the user on the existing session, and the assignment
                            // writes that session back through AppData. When there is no session,
                            // null is assigned.
                            appData.session = (appData.session?.apply {
                                user = response.data.user
                            })
                        }
                    }
                }).addTo(disposables)
    }

    /**
     * Holds every page loaded since the last reset. The adapter receives this same list each time.
     */
    val recentActivities = mutableListOf<RecentActivity>();

    /**
     * Any exception from showing the dialog is printed rather than thrown.
     */
    private fun showLoader() {
        try {
            loader.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same as showLoader: failures are printed rather than thrown.
     */
    private fun hideLoader() {
        try {
            loader.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    var receiver: BroadcastReceiver? = null

    /**
     * Removes the refresh layout and shows blankLayout with the no-activity text.
     */
    private fun showBlankView() {
        try {
            rootView?.findViewById<SwipeRefreshLayout>(R.id.srRecentActivities)?.apply {
                remove();
            }
            rootView?.findViewById<View>(R.id.blankLayout)?.apply {
                show();
            }
            rootView?.findViewById<View>(R.id.blankLayout)?.apply {
                findViewById<TextView>(R.id.textView)?.text =
                    getString(R.string.no_recent_activity_found);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Undoes showBlankView: shows the refresh layout again and removes blankLayout.
     */
    private fun hideBlankView() {
        try {
            rootView?.findViewById<SwipeRefreshLayout>(R.id.srRecentActivities)?.apply {
                show();
            }
            rootView?.findViewById<View>(R.id.blankLayout)?.apply {
                remove();
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
