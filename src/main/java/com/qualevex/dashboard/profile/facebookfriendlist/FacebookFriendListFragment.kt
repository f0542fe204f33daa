/*
 * Shows the user's Facebook friends in a swipe-to-refresh list, or a blank message when there are
 * none or the request fails. onCreateView inflates the layout and keeps it in rootView.
 * onActivityCreated then builds the adapter and the refresh listener from that view. Each onResume
 * and each swipe calls loadFacebookFriends, which shows the loader, sends the request on the io
 * scheduler and handles the result on the main thread. The result either hands the friends to the
 * adapter or swaps in the blank layout. A tapped friend is passed to HomeActivity, which opens
 * that friend's profile.
 */
package com.qualevex.dashboard.profile.facebookfriendlist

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

class FacebookFriendListFragment : Fragment(){

    lateinit var friendlistAdapter: FacebookFriendListAdapter
    private var mContext: Context? = null
    var rootView: View? = null
    // Requests still running when the view goes; cleared in onDestroyView.
    private val disposables = CompositeDisposable()

    /**
     * Built on first use by showLoader, with whatever context getMContext returns at that moment.
     */
    val loader: LoaderDialog by lazy{
        LoaderDialog(getMContext())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let{activity->
            friendlistAdapter = FacebookFriendListAdapter(activity, this, {
                showFriendProfileFrag(it)
            })

            // These look-ups rely on onCreateView having set rootView first; if it is null, the
            // list gets no adapter and swiping does nothing.
            rootView?.findViewById<RecyclerView>(R.id.rvFriendList)?.let{recyclerView ->
                recyclerView.adapter = friendlistAdapter
            }

            rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.setOnRefreshListener{
                loadFacebookFriends()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_friendlist, container, false)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        loadFacebookFriends()
        val mContext = getMContext()
        // The header title and back button are set only when the host is a HomeActivity.
        if(mContext != null && mContext is HomeActivity){
            mContext.setHeaderTitle(mContext.resources.getText(R.string.my_facebook_friends_list).toString())
            mContext.displayBack()
        }
    }

    private fun loadFacebookFriends() {
        this.getMContext()?.let {context ->
            val appData = AppData(context)
            showLoader()
            // Sends the session's user ID, or an empty ID when there is no session, along with the
            // device's Build.ID in Base64 and the stored device token.
            APIClient.apiService.loadFacebookFriendList(
                    appData.getSession()?.user?.userID?:"", Base64.encodeToString(Build.ID.toString().toByteArray(), Base64.CRLF), appData.getDeviceToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                hideLoader()
                                showBlankView()
                                if(it is UnknownHostException) Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                                else Toast.makeText(activity, R.string.friend_error, Toast.LENGTH_LONG).show()
                            },
                            onNext = {
                                hideLoader()
                                when(it.responsecode){
                                    "200" -> {
                                        // A "200" reply with an empty list is treated the same as
                                        // any other code. For example, a "200" reply with 3
                                        // friends fills the list, while a "200" reply with 0
                                        // friends, or any other code such as "401", shows the
                                        // blank layout.
                                        if(it.data.friends.size > 0){
                                            hideBlankView()
                                            friendlistAdapter.friends = it.data.friends
                                        }else {
                                            showBlankView()
                                        }
                                    }
                                    else -> {
                                        showBlankView()
                                    }
                                }
                            }
                    ).addTo(disposables)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    override fun onDetach() {
        super.onDetach()
        activity?.let {
            if (it is HomeActivity)
                it.hideProfileQR()
        }
    }

    /**
     * Before onAttach has run, mContext is null, so this falls back to the inflated view's
     * context. If both are missing it returns null, and callers then skip their work.
     */
    private fun getMContext() = if (mContext == null) rootView?.context else mContext

    private fun showLoader() = loader.show()

    private fun hideLoader() = loader.hide()

    private fun showFriendProfileFrag(user: User) {
        getMContext()?.let{ context ->
            if(context is HomeActivity){
                // The title is the friend's firstName followed by "'s Profile".
                context.showFriendProfileFrag(user,user.firstName+"'s Profile")
            }
        }

    }

    /**
     * Both failed and empty loads end here. It stops the refresh spinner and swaps the list for
     * the blank layout with the no-friends message.
     */
    private fun showBlankView(){
        rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.isRefreshing = false
        rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.remove()
        rootView?.findViewById<View>(R.id.blankLayout)?.show()
        rootView?.findViewById<View>(R.id.blankLayout)?.findViewById<TextView>(R.id.textView)?.text = getString(R.string.no_facebook_friend)
    }

    /**
     * Undoes showBlankView: it stops the spinner and brings the list back in place of the blank
     * layout.
     */
    private fun hideBlankView(){
        rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.isRefreshing = false
        rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.show()
        rootView?.findViewById<View>(R.id.blankLayout)?.remove()
    }

}
