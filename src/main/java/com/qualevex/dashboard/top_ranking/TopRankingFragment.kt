/*
 * Shows a ranked list of users, along with the signed-in user's own rank and points, and opens a
 * user's profile when their row is tapped. Once the activity exists, onActivityCreated binds the
 * adapter and calls getRanked. getRanked starts the ranking request and then the current-profile
 * request, each run on a background scheduler and delivered on the main thread. Every subscription
 * goes into one CompositeDisposable that is cleared in onDestroyView, so callbacks stop once the
 * view is torn down. A shared loader dialog covers the requests, and a blank layout takes the
 * list's place when the ranking is empty or fails.
 */
package com.qualevex.dashboard.top_ranking

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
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
import com.qualevex.data.models.TopRanking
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

import kotlin.text.Charsets

class TopRankingFragment: Fragment() {

    /**
     * Set to the host activity in onAttach; getRanked and openProfile do nothing while it is null.
     */
    private var mContext: Context? = null
    /**
     * The cast in onAttach throws if the host activity does not implement DashboardViewInter, so
     * this fragment can only be attached to such an activity.
     */
    private var mInter: DashboardViewInter? = null
    private var rootView: View? = null
    /**
     * This one list is reused across loads: each ranking response clears it, refills it and hands
     * it to the adapter.
     */
    private val topRankings = mutableListOf<TopRanking>()
    // The requests of the current view, disposed with it.
    private val disposables = CompositeDisposable()
    /**
     * Built on first use from mContext, so it should not be touched before onAttach; the ranking
     * load and profile opening share this one dialog.
     */
    val loader by lazy {
        LoaderDialog(mContext)
    }

    val adapter by lazy {
        // The click callback gets a row's item and opens that user's profile by its userId.
        TopRankingAdapter(activity, this, {
            openProfile(it.userId)
        })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.mContext = activity
        this.mInter = activity as DashboardViewInter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_top_ranking, container, false)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, so coming back from another screen restores the drawer and the
        // HomeActivity header for this screen.
        mInter?.toggleDrawerGesture(true)
        mInter?.toggleDrawerView(true)
        val act = mContext
        if (act != null && act is HomeActivity) {
            act.setHeaderTitle(getString(R.string.top_ranking))
            act.displayBack(true)
            act.showChatIcon()
        }
    }

    override fun onDestroyView() {
        // Clearing before super cancels requests still in flight, so no callback writes into a
        // dead rootView; clear rather than dispose keeps the container usable if the view is
        // created again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Done here, after onCreateView has set rootView, so findViewById has a view to search.
        rootView?.findViewById<RecyclerView>(R.id.rvTopRanking)?.adapter = adapter
        getRanked()
    }

    private fun getRanked() {
        showLoader()
        mContext?.let { context ->
            AppData(context).let { appData ->
                APIClient.apiService.topRanking(appData.session?.user?.userID.orEmpty(), Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF), appData.deviceToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally {
                            // Runs after success and after error, so the loader is hidden however
                            // the ranking request ends.
                            hideLoader()
                        }.subscribeBy (
                                onError = {
                                    showBlankView()
                                    it.printStackTrace()
                                },
                                onNext = {
                                    if (it.data.topRankings.isEmpty())
                                        showBlankView()
                                    else
                                        hideBlankView()
                                    topRankings.clear()
                                    topRankings.addAll(it.data.topRankings)
                                    adapter.topRankings = topRankings
                                    rootView?.findViewById<RecyclerView>(R.id.rvTopRanking)?.adapter?.notifyDataSetChanged()
                                }
                        ).addTo(disposables)

                // Subscribed right after the ranking request rather than after it answers, so both
                // requests are in flight together.
                loadCurrentProfile(appData)
            }
        }
    }

    fun loadCurrentProfile(appData: AppData) {
        APIClient.apiService
                .loadProfile(appData.session?.user?.userID.orEmpty(), Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF), appData.deviceToken, appData.session?.user?.userID.orEmpty(), false ,"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy (
                        onError = {
                            hideLoader()
                            it.printStackTrace()
                            if (it is UnknownHostException) {
                                // Only a failed host lookup shows a message; any other failure is
                                // just logged.
                                Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                            }
                        },
                        onNext = {
                            rootView?.findViewById<TextView>(R.id.txtRank)?.text = it.data.user.rank
                            rootView?.findViewById<TextView>(R.id.txtPoints)?.text = it.data.user.points
                            val act = mContext
                            if (act is HomeActivity) {
                                // Only when the host is HomeActivity is the user kept on the
                                // activity. The session's user is then swapped for this fresh copy
                                // and written back through appData.session, so the store holds it
                                // too.
                                act.loadedCurrentUser = it.data.user
                                it.data?.user?.let { user ->
                                    val session = appData.session
                                    session?.user = user
                                    appData.session = session
                                }
                            }
                        }
                ).addTo(disposables)
    }

    /**
     * @param friendUserID: user's userId
     */
    fun openProfile(friendUserID: String) {
        mContext?.let { context ->
            showLoader()
            AppData(context).run {
                // The same loadProfile call as loadCurrentProfile, but for friendUserID and on the
                // single scheduler instead of io, so repeated taps queue on one background thread.
                APIClient.apiService.loadProfile(session?.user?.userID.orEmpty(), Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF), deviceToken, friendUserID, false, "")
                        .subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy (
                                onError = {
                                    hideLoader()
                                    it.printStackTrace()
                                    Toast.makeText(activity, "Unable to load profile, please try again later", Toast.LENGTH_LONG).show()
                                },
                                onNext = {
                                    hideLoader()
                                    if (it.responsecode.orEmpty() == "200") {
                                        // Reached only when responsecode is exactly "200"; a null
                                        // code becomes "" through orEmpty and falls to the else
                                        // toast.
                                        if (it.data?.user != null) {
                                            showFriendProfileFrag(it.data?.user!!)
                                        } else {
                                            Toast.makeText(activity, "Unable to load profile, please try again later", Toast.LENGTH_LONG).show()
                                        }
                                    } else {
                                        Toast.makeText(activity, "Unable to load profile, please try again later", Toast.LENGTH_LONG).show()
                                    }
                                }
                        ).addTo(disposables)
            }
        }
    }

    private fun showFriendProfileFrag(user: User) {
        val act = mContext
        if (act != null && act is HomeActivity) {
            // The title is built from the user's name, so userName "x" gives "x's Profile".
            act.showFriendProfileFrag(user, "${user.userName}'s Profile")
        }
    }

    private fun showLoader() {
        try {
            // Exceptions from the dialog are logged rather than thrown, so request setup and
            // callbacks carry on either way.
            loader.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun hideLoader() {
        try {
            loader.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showBlankView() {
        try {
            // Both an empty ranking and a failed request land here, and both show the same
            // no-ranking text.
            rootView?.findViewById<View>(R.id.blankLayout)?.show()
            rootView?.findViewById<View>(R.id.blankLayout)?.findViewById<TextView>(R.id.textView)?.text = getString(R.string.no_top_ranking_found)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun hideBlankView() {
        try {
            // Called only when the ranking response held at least one entry.
            rootView?.findViewById<View>(R.id.blankLayout)?.remove()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
