/*
 * Shows the signed-in user's block list in a pull-to-refresh list and lets them unblock entries.
 * Each request goes through APIClient.apiService on the io scheduler, and its result is observed
 * on the main thread. A result either fills BlockListAdapter or switches to the blank layout.
 * Every subscription is added to disposables so onDestroyView can cancel it. The list loads on
 * each onResume, on a swipe refresh and after a successful unblock. The adapter's unblock callback
 * leads into unblockUser, and the loader dialog is shown before each request and hidden on both
 * its success and error paths.
 */
package com.qualevex.dashboard.profile.blocklist

import android.content.Context
import android.os.Build
import android.os.Bundle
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
import java.net.UnknownHostException

class BlockListFragment : Fragment() {
    /**
     * Set in onAttach and never reset, so once attached the rootView fallback in getMContext is
     * not used.
     */
    private var mContext: Context? = null
    var rootView: View? = null
    lateinit var blockListAdapter: BlockListAdapter
    // Requests still running when the view goes; cleared in onDestroyView.
    private val disposables = CompositeDisposable()

    /**
     * Lazy, so the dialog is built on the first showLoader call with whatever getMContext returns
     * at that moment, and that same instance is reused afterwards.
     */
    val loader: LoaderDialog by lazy {
        LoaderDialog(getMContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_friendlist, container, false)
        return rootView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Wiring happens here because onCreateView has already set rootView, so the findViewById calls
     * have a view to search. onResume runs later, so the adapter exists before loadBlocklist
     * assigns its friends.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let {
            // The callback passes the tapped User into unblockUser; the inner it shadows the
            // activity.
            blockListAdapter = BlockListAdapter(it, this) { unblockUser(it) }
            rootView?.findViewById<RecyclerView>(R.id.rvFriendList)?.adapter = blockListAdapter

            rootView
                    ?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)
                    ?.setOnRefreshListener {
                        loadBlocklist()
                    }
        }
    }

    /**
     * Calls blockunblock for the given user with a final false flag. The session user ID falls
     * back to an empty string when there is no session. Only the exact string "200" counts as
     * success, so a code such as "201" shows the unable_to_unblock toast. A DNS failure,
     * UnknownHostException, shows no_internet instead.
     */
    private fun unblockUser(user: User) {
        val context = getMContext() ?: return
        val data = AppData(context)
        showLoader()

        // The request signature is the Base64-encoded build ID
        APIClient.apiService
                .blockunblock(
                        data.getSession()?.user?.userID ?: "",
                        Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                        data.getDeviceToken(),
                        user.userID,
                        false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { error ->
                    hideLoader()
                    when (error) {
                        is UnknownHostException -> {
                            val toast = Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG)
                            toast.show()
                        }
                        else -> {
                            val toast = Toast.makeText(activity, R.string.unable_to_unblock, Toast.LENGTH_LONG)
                            toast.show()
                        }
                    }
                },
                        onNext = { response ->
                            hideLoader()
                            if (response.responsecode != "200") {
                                val toast = Toast.makeText(activity, R.string.unable_to_unblock, Toast.LENGTH_LONG)
                                toast.show()
                            } else {
                                val message = getString(R.string.unblocked_user, user.userName)
                                val toast = Toast.makeText(activity, message, Toast.LENGTH_LONG)
                                toast.show()
                                // Re-fetches the whole list from the server instead of removing
                                // the user from the adapter locally.
                                loadBlocklist()
                            }
                        }).addTo(disposables)
    }

    /**
     * The list reloads every time the fragment returns to the foreground. The header title and
     * back button are changed only when the context is a HomeActivity.
     */
    override fun onResume() {
        super.onResume()
        loadBlocklist()

        val context = getMContext()
        if (context is HomeActivity) {
            context.setHeaderTitle(context.resources.getText(R.string.my_block_list).toString())
            context.displayBack(false)
        }
    }

    /**
     * Returns silently when no context is available. The error path stops the refresh spinner
     * itself because it does not go through showBlankView or hideBlankView.
     */
    private fun loadBlocklist() {
        val context = getMContext() ?: return
        val data = AppData(context)
        showLoader()
        APIClient.apiService
                .loadBlockList(
                        data.getSession()?.user?.userID ?: "",
                        Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                        data.getDeviceToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { error ->
                    hideLoader()
                    rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.isRefreshing = false
                    when (error) {
                        is UnknownHostException -> {
                            val toast = Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG)
                            toast.show()
                        }
                        else -> {
                            val toast = Toast.makeText(activity, R.string.profile_image_error, Toast.LENGTH_LONG)
                            toast.show()
                        }
                    }
                },
                        onNext = { response ->
                            hideLoader()
                            if (response.responsecode != "200") {
                                showBlankView()
                            } else {
                                // A "200" response with zero friends shows the same blank view as
                                // a failing response code.
                                if (response.data.friends.isNotEmpty()) {
                                    hideBlankView()
                                    blockListAdapter.friends = response.data.friends
                                } else {
                                    showBlankView()
                                }
                            }
                        }).addTo(disposables)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes every pending request so no callback touches the old rootView. Unlike
        // dispose, clear leaves the container usable for a recreated view.
        disposables.clear()
    }

    override fun onDetach() {
        super.onDetach()
        // Leaving this screen hides the profile QR on the host activity.
        val homeActivity = activity
        if (homeActivity is HomeActivity) {
            homeActivity.hideProfileQR()
        }
    }

    /**
     * Prefers the attached context and falls back to the inflated view's context only while
     * mContext is null.
     */
    private fun getMContext(): Context? {
        return when (mContext) {
            null -> rootView?.context
            else -> mContext
        }
    }

    private fun showLoader() {
        loader.show()
    }

    private fun hideLoader() {
        loader.hide()
    }

    /**
     * Stops the spinner, swaps the list container for blankLayout using the project's remove and
     * show helpers, and sets the no_blocked_user message. hideBlankView reverses the swap.
     */
    private fun showBlankView() {
        rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.isRefreshing = false
        rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.remove()
        rootView?.findViewById<View>(R.id.blankLayout)?.show()

        rootView?.findViewById<View>(R.id.blankLayout)?.let {
            it.findViewById<TextView>(R.id.textView)?.text = "" + getString(R.string.no_blocked_user)
        }
    }

    private fun hideBlankView() {
        rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.isRefreshing = false
        rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.show()
        rootView?.findViewById<View>(R.id.blankLayout)?.remove()
    }
}
