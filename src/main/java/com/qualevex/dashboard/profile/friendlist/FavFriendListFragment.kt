/*
 * Shows the favourite friend list for one image, with pull-to-refresh and a blank layout for no
 * results. onCreateView reads the image id from the arguments. onActivityCreated builds the
 * adapter and the refresh listener, and onResume fetches the list each time the screen comes back.
 * loadFavList runs the request on the io scheduler and handles the result on the main thread,
 * switching between the list and the blank layout. Pending requests go into disposables, which are
 * cleared when the view is destroyed.
 */
package com.qualevex.dashboard.profile.friendlist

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

class FavFriendListFragment : Fragment(){
    /**
     * Assigned only in onActivityCreated, and only when activity is non-null. loadFavList's
     * success path writes to it.
     */
    lateinit var friendlistAdapter: FavFriendListAdapter
    /**
     * Set in onAttach. getMContext falls back to the root view's context while this is null.
     */
    private var mContext: Context? = null

    var rootView: View? = null
    // Requests still running when the view goes; cleared in onDestroyView.
    private val disposables = CompositeDisposable()
    /**
     * Sent with every list request. It keeps defaultValue unless the arguments hold "Image_ID".
     */
    var image_id:String=""
    var defaultValue:String=""

    /**
     * The dialog is built on the first showLoader call, with whatever getMContext returns at that
     * moment.
     */
    val loader: LoaderDialog by lazy { LoaderDialog(getMContext()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // getString returns defaultValue when the key is missing. Reading it here sets image_id
        // before onResume starts the first load.
        arguments?.getString("Image_ID", defaultValue)?.let {
            image_id = it
        }

        rootView = inflater.inflate(R.layout.fragment_friendlist, container, false)
        return rootView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            // A row tap opens that friend's profile through HomeActivity.
            friendlistAdapter = FavFriendListAdapter(it, this, {
                showFriendProfileFrag(it)
            })

            rootView?.findViewById<RecyclerView>(R.id.rvFriendList)?.adapter = friendlistAdapter
            // A swipe reruns the same request with the same image_id.
            rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.setOnRefreshListener {
                loadFavList()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume, so coming back from a friend's profile refreshes it.
        loadFavList()
        getMContext().let {
            if(it is HomeActivity) {
                it.setHeaderTitle(it.resources.getText(R.string.title_six_photos_fav).toString())
                it.displayBack_withoutnoti()
            }
        }
    }

    /**
     * Nothing is requested when no context is available. A missing session sends an empty user id,
     * and Build.ID is Base64-encoded with CRLF line endings.
     */
    private fun loadFavList(){
        getMContext()?.let {
            val data = AppData(it)
            showLoader()
            APIClient.apiService.loadFavFriendListSixPhotos(data.session?.user?.userID ?: "", Base64.encodeToString(Build.ID.toString().toByteArray(), Base64.CRLF), data.deviceToken
                    ,image_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                hideLoader()
                                showBlankView()
                                if (it is UnknownHostException) {
                                    // UnknownHostException, raised when the host name cannot be
                                    // resolved, gets the no-internet message. Any other error gets
                                    // the generic friend error. Both paths first show the blank
                                    // view.
                                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(activity, R.string.friend_error, Toast.LENGTH_LONG).show()
                                }
                            },
                            onNext = {
                                hideLoader()
                                when(it.responsecode){
                                    "200" -> {
                                        // Only a "200" response with at least one friend fills the
                                        // list. An empty list or any other code shows the blank
                                        // view, and the adapter keeps its previous rows.
                                        if(it.data.friends.size > 0) {
                                            hideBlankView()
                                            friendlistAdapter.friends = it.data.friends
                                        }
                                        else {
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

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes any request still running, so its callbacks don't touch a destroyed view.
        // Unlike dispose, it leaves the composite usable when the view is recreated.
        disposables.clear()
    }

    override fun onDetach() {
        super.onDetach()
        activity?.let {
            if (it is HomeActivity) {
                it.hideProfileQR()
            }
        }
    }

    private fun getMContext(): Context? {
        // The context captured in onAttach is preferred. The root view's context is used only
        // before attach or after it was left null.
        return if (mContext == null)
            rootView?.context
        else
            mContext
    }

    private fun showLoader() {
        loader.show()
    }

    private fun showFriendProfileFrag(user: User) {
        getMContext().let {
            if(it is HomeActivity)
                it.showFriendProfileFrag(user,user.firstName + "'s Profile")
        }
    }

    private fun hideLoader() {
        loader.hide()
    }

    private fun showBlankView() {
        // The refresh indicator is stopped here and in hideBlankView, so a pull-to-refresh ends
        // whichever way the load finishes.
        rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.isRefreshing = false
        rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.remove()
        rootView?.findViewById<View>(R.id.blankLayout)?.show()
        rootView?.findViewById<View>(R.id.blankLayout)?.findViewById<TextView>(R.id.textView)?.text = "No data available"
    }

    private fun hideBlankView() {
        rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.isRefreshing = false
        rootView?.findViewById<SwipeRefreshLayout>(R.id.srFriendList)?.show()
        rootView?.findViewById<View>(R.id.blankLayout)?.remove()
    }
}
