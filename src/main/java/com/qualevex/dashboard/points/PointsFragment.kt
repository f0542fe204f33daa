/*
 * Shows the current user's rank and points in a fragment and a list of points entries loaded from
 * the server, with pull-to-refresh and a tap-through to a friend's profile. Each refresh puts the
 * cached values from the host HomeActivity in the header, then calls loadPoints and, on the main
 * thread, fills the adapter or swaps in a blank layout with a toast. Tapping a row calls
 * openProfile, which loads that user's profile and passes it to HomeActivity. Both requests share
 * the refresh indicator and a disposable container that is cleared when the view is destroyed.
 */
package com.qualevex.dashboard.points

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.data.User
import com.qualevex.data.models.Points
import com.qualevex.data.store.AppData
import com.qualevex.utils.remove
import com.qualevex.utils.show

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_points.view.*

import java.net.UnknownHostException

class PointsFragment : Fragment() {

    /**
     * Built lazily on first use in onViewCreated; a row tap passes the row's user to openProfile
     * by userID.
     */
    private val adapter: PointsAdapter by lazy { PointsAdapter(activity,
            this, { user -> openProfile(user.userID) }) }

    /**
     * Reused across refreshes: a 200 response clears it, refills it and hands this same list
     * instance to the adapter.
     */
    val listPoints = mutableListOf<Points>()

    private var mInter: DashboardViewInter? = null
    private var mContext: Context? = null
    private var rootView: View? = null

    // The requests of the current view, disposed with it.
    private val disposables = CompositeDisposable()

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // The host must implement DashboardViewInter, otherwise this cast throws while the
        // fragment is being attached.
        mInter = context as DashboardViewInter
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached to the container here, since the fragment manager adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_points, container,  false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView?.run {
            rvPoints?.run {
                // Inside run, the name adapter refers to the RecyclerView's own property, so the
                // fragment's adapter has to be qualified with this@PointsFragment.
                adapter = this@PointsFragment.adapter
            }
        }

        // Loads again each time the view is created, including when the fragment comes back from
        // the back stack.
        refreshData()

        rootView?.run {
            srPoints?.run {

                setOnRefreshListener {
                    refreshData()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        mInter?.toggleDrawerGesture(true)
        mInter?.toggleDrawerView(true)

        // The header title and back button are set only when the host is a HomeActivity.
        if (mContext is HomeActivity) {
            (mContext as HomeActivity).setHeaderTitle((mContext as HomeActivity).resources.getText(R.string.title_points).toString())
            (mContext as HomeActivity).displayBack(true)
        }

        // If the host is not a HomeActivity, the cast fails and the exception is swallowed,
        // leaving the chat icon unchanged.
        try {
            (activity as HomeActivity).hideChatIcon()
        } catch (e: Exception) {
        }
    }

    override fun onDestroyView() {
        // clear rather than dispose: in-flight requests are cancelled, but the container stays
        // usable for a later view of this same fragment instance.
        disposables.clear()
        super.onDestroyView()
    }

    private fun refreshData() {

        // The header shows the activity's already-loaded user values first, before the network
        // request completes.
        if (mContext is HomeActivity) {
            val current = (mContext as HomeActivity).loadedCurrentUser

            rootView?.run {
                txtRank?.text = (mContext as HomeActivity).loadedCurrentUser?.rank
            }

            rootView?.run {
                txtPoints?.text = (mContext as HomeActivity).loadedCurrentUser?.points
            }
        }

        // Requires the fragment to be attached; with no session the user ID is sent as an empty
        // string.
        val appData = AppData(activity!!)
        showLoader()
        // The device's build ID is sent Base64-encoded along with the session data
        APIClient.apiService.loadPoints(appData.session?.user?.userID ?: "",
                Base64.encodeToString("${Build.ID}".toByteArray(), Base64.CRLF), appData.deviceToken)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            hideLoader()
                            showBlankView()

                            if (it is UnknownHostException)
                                Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                        },
                        onNext = {
                            hideLoader()
                            rootView?.run {
                                srPoints?.run {
                                    isRefreshing = false
                                }
                            }

                            when (it.responsecode) {
                                "200" -> {
                                    // On success the list comes back into view and the adapter
                                    // receives the refreshed entries.
                                    hideBlankView()
                                    listPoints.clear()
                                    listPoints.addAll(it.data.points)
                                    adapter.items = listPoints
                                }
                                "201" -> {
                                    // Code "201" shows the blank layout together with a message
                                    // asking the user to add friends.
                                    showBlankView()
                                    Toast.makeText(activity,
                                            R.string.points_addfriends, Toast.LENGTH_LONG)
                                            .show()
                                }
                                else -> {
                                    // Any other code, including a null one, falls through to the
                                    // generic load-error message.
                                    showBlankView()
                                    Toast.makeText(activity,
                                            R.string.points_load_error, Toast.LENGTH_LONG)
                                            .show()
                                }
                            }
                        }
                ).addTo(disposables)
    }

    /**
     * Reuses the swipe layout's refreshing spinner as the loading indicator for both requests.
     */
    private fun showLoader() {

        rootView?.run {
            srPoints?.run {
                isRefreshing = true
            }
        }

    }

    private fun hideLoader() {

        rootView?.run {
            srPoints?.run {
                isRefreshing = false
            }
        }

    }

    /**
     * Calls remove on srPoints and show on blankLayoutTrends; hideBlankView does the reverse, and
     * both do nothing once the view is gone.
     */
    private fun showBlankView() {

        rootView?.run {
            srPoints?.run {
                remove()
            }
        }

        rootView?.run {
            blankLayoutTrends?.run {
                show()
            }
        }
    }

    private fun hideBlankView() {

        rootView?.run {
            srPoints?.run {
                show()
            }
        }

        rootView?.run {
            blankLayoutTrends?.run {
                remove()
            }
        }
    }

    /**
     * Public because the adapter's row callback calls it; it does nothing if the fragment has no
     * context.
     */
    fun openProfile(friendUserID: String) {

        mContext?.run {
            val appData = AppData(this)

            showLoader()
            // Like loadPoints, this runs on the single shared scheduler and delivers results on
            // the main thread, and it is cancelled along with the view.
            APIClient.apiService.loadProfile(appData.session?.user?.userID ?: "",
                    Base64.encodeToString("${Build.ID}".toByteArray(), Base64.CRLF), appData.deviceToken,
                    friendUserID, false, "")
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                hideLoader()
                                it.printStackTrace()
                                if (it is UnknownHostException)
                                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                                else
                                    Toast.makeText(activity, "Unable to load profile, please try again later", Toast.LENGTH_LONG).show()
                            },
                            onNext = {
                                hideLoader()
                                val responseCode = it.responsecode ?: ""

                                if (responseCode == "200") {
                                    // A 200 response with no user counts as a failure and gets the
                                    // same toast as an error code.
                                    if (it.data?.user != null) {
                                        showFriendProfileFrag(it.data!!.user!!)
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

    /**
     * Inside run, the two-argument call resolves to HomeActivity's method rather than recursing,
     * and builds the title from the user's first name followed by "'s Profile".
     */
    private fun showFriendProfileFrag(user: User) {

        mContext?.run {
            if (this is HomeActivity) {
                showFriendProfileFrag(user, "${user.firstName}'s Profile")
            }
        }
    }

}
