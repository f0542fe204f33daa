/*
 * Lists the signed-in user's friends, fetching them from the API each time the screen resumes or
 * is pulled to refresh, and hands non-empty results to a FriendListAdapter. The lifecycle order
 * matters: onAttach keeps the context, onCreateView inflates rootView, onActivityCreated builds
 * the adapter and refresh listener, and onResume starts the load and sets the HomeActivity header.
 * Results arrive on the main thread and either fill the list or swap in a blank layout, with a
 * loader dialog shown in between. Pending requests are dropped when the view is destroyed, and
 * tapping a row asks HomeActivity to open that friend's profile.
 */
package com.qualevex.dashboard.profile.friendlist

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
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.remove
import com.qualevex.utils.show
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_friendlist.view.*
import java.net.UnknownHostException

class FriendListFragment : Fragment() {

    /**
     * Assigned in onActivityCreated when an activity is present, which is before onResume starts a
     * load. Reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var friendlistAdapter: FriendListAdapter

    private var mContext: Context? = null
    // Requests still running when the view goes; cleared in onDestroyView.
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_friendlist, container, false)
        return rootView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.run {
            // Row taps go to showFriendProfileFrag, which acts only when the context is a
            // HomeActivity.
            friendlistAdapter = FriendListAdapter(this, this@FriendListFragment) { showFriendProfileFrag(it) }
            rootView?.rvFriendList?.adapter = friendlistAdapter
            rootView?.srFriendList?.setOnRefreshListener { loadBusiness() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen fetches the list again.
        loadBusiness()
        getMContext()?.apply {
            if (this is HomeActivity) {
                setHeaderTitle(resources.getText(R.string.my_friends_list).toString())
                displayBack(false)
            }
        }
    }

    private fun loadBusiness() {
        getMContext()?.let {
            val data = AppData(it)
            showLoader()

            // Sends the session user ID (an empty string when there is no session), the device's
            // Build.ID Base64-encoded with the CRLF flag, and the stored device token. The call
            // runs on the IO scheduler, and results are delivered on the main thread.
            APIClient.apiService
                .loadFriendList(
                    data.session?.user?.userID ?: "",
                    Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                    data.deviceToken
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        hideLoader()
                        showBlankView()
                        if (it is UnknownHostException)
                            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                        else
                            Toast.makeText(activity, R.string.friend_error, Toast.LENGTH_LONG).show()
                    },
                    onNext = {
                        hideLoader()
                        when {
                            // A response code other than the string "200" shows the blank view. A
                            // 200 with at least one friend replaces the adapter list, while a 200
                            // with none also shows the blank view. In both blank cases the adapter
                            // keeps its previous friends.
                            it.responsecode != "200" -> showBlankView()
                            it.data.friends.size > 0 -> {
                                hideBlankView()
                                friendlistAdapter.friends = it.data.friends
                            }
                            else -> showBlankView()
                        }
                    }
                ).addTo(disposables)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike dispose, leaves the container usable, so a recreated view can add new
        // requests. Dropping the pending ones stops their callbacks from touching the old
        // rootView.
        disposables.clear()
    }

    override fun onDetach() {
        super.onDetach()
        activity?.apply {
            if (this is HomeActivity)
                // Leaving this screen tells HomeActivity to hide its profile QR.
                hideProfileQR()
        }
    }


    private fun getMContext(): Context? {
        // Falls back to the view's context while onAttach has not supplied one.
        return if (mContext == null) rootView?.context else mContext
    }

    private fun showLoader() {
        loader.show()
    }

    private fun showFriendProfileFrag(user: User) {
        getMContext()?.apply {
            if (this is HomeActivity)
                // The title is built from the first name: a user named Sam yields "Sam's Profile".
                showFriendProfileFrag(user, "${user.firstName}'s Profile")
        }
    }

    private fun hideLoader() {
        loader.hide()
    }

    private fun showBlankView() {
        // Stops the pull-to-refresh spinner, then swaps the list for the blank layout and sets its
        // no-friends text.
        rootView?.srFriendList?.isRefreshing = false
        rootView?.srFriendList?.remove()
        rootView?.blankLayout?.show()
        rootView?.blankLayout?.textView?.text = getString(R.string.no_friend)
    }

    private fun hideBlankView() {
        rootView?.srFriendList?.isRefreshing = false
        rootView?.srFriendList?.show()
        rootView?.blankLayout?.remove()
    }

    /**
     * Built on the first showLoader call with whatever getMContext returns at that moment, then
     * reused.
     */
    val loader: LoaderDialog by lazy { LoaderDialog(getMContext()) }

    /**
     * Set in onCreateView. Every access is null-safe, so calls made before then do nothing to the
     * views.
     */
    var rootView: View? = null
}
