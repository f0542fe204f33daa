/*
 * Shows search results in a RecyclerView, opens a user's profile when a row is tapped, and sends
 * business ratings to the API. Adapter callbacks send taps to showFriendProfileFrag and ratings to
 * submitRating. A rating request runs on the io scheduler behind a loader dialog. On response code
 * "200" it asks the parent SearchFragment to search again. The view is built in onCreateView and
 * the adapter and loader in onActivityCreated, so both must run before a rating can be sent.
 */
package com.qualevex.dashboard.search

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.User
import com.qualevex.data.models.Business
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.remove
import com.qualevex.utils.show

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SearchListFragment : Fragment() {

    /**
     * Assigned in onCreateView; every view lookup below goes through it and is skipped while it is
     * null.
     */
    var rootView : View? = null
    /**
     * Built again with each new activity, so a retained instance shows it in the current one.
     */
    lateinit var loader: LoaderDialog

    /**
     * The rating request in flight, disposed when the fragment is destroyed.
     */
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The instance is retained across configuration changes, but the view, adapter and loader
        // are built again each time.
        retainInstance = true
        rootView = inflater.inflate(R.layout.fragment_search_list, container, false)
        return rootView
    }

    /**
     * Rebuilt in onActivityCreated for each new activity, so its item count drives the blank view
     * in onResume.
     */
    var adapter : SearchListAdapter? = null

    var isAllBusiness : Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let {
            loader = LoaderDialog(it)
            // The row callback hands back a User, which is forwarded to the profile screen.
            adapter = SearchListAdapter(it, this) {
                showFriendProfileFrag(it)
            }
            rootView?.findViewById<RecyclerView>(R.id.rvSearchList)?.let {
                it.adapter = adapter
            }

            // Wired after the adapter is attached, so ratings from any row reach submitRating with
            // the row's Business.
            adapter?.onRated = { business, rating ->
                submitRating(business, rating)
            }

        }
    }


    private fun showFriendProfileFrag(user: User) {
        val context = context
        // A profile opens only when the host is a HomeActivity; under any other host the tap does
        // nothing. The title comes from the first name, so "Ann" gives "Ann's Profile".
        if (context != null && context is HomeActivity) {
            context.showFriendProfileFrag(user, "${user.firstName}'s Profile")
        }
    }

    private fun submitRating(business: Business, rating : Float) {

        context?.let {
            showLoader()

            val data = AppData(it)
            // The rating is sent as text, so 4.5f becomes "4.5". The device ID is Build.ID encoded
            // as Base64 with the CRLF flag. Keeping the subscription lets onDestroy dispose it; a
            // later rating replaces this reference.
            disposable = APIClient.apiService.submitBusinessRating(
                data.session?.user?.userID ?: "",
                android.util.Base64.encodeToString(Build.ID.toByteArray(), android.util.Base64.CRLF),
                data.deviceToken,
                business.businessId,
                rating.toString()
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy (
                    onNext = {
                        hideLoader()
                        // Only response code "200" counts as submitted and reloads the list.
                        when(it.responsecode) {
                            "200" -> {
                                Toast.makeText(activity, "Rating Submitted", Toast.LENGTH_LONG).show()
                                // Refreshing through the parent re-runs the search so the new
                                // rating shows in the list.
                                reloadList()
                            }
                            else -> Toast.makeText(activity, "Error submiting rating", Toast.LENGTH_LONG).show()
                        }
                    },
                    onError = {
                        hideLoader()
                        it.printStackTrace()
                        Toast.makeText(activity, "Error submiting rating", Toast.LENGTH_LONG).show()
                    }
                )

        }

    }

    override fun onDestroy() {
        // A request still running is dropped together with its loader.
        if (disposable?.isDisposed == false) hideLoader()
        disposable?.dispose()
        super.onDestroy()
    }

    private fun reloadList() {
        val parent = parentFragment
        if (parent is SearchFragment) {
            // Coordinates come from AppData; "0.0" is used for each one when there is no context.
            parent.performSearch(context?.let { AppData(it).latitude } ?: "0.0", context?.let { AppData(it).longitude } ?: "0.0")
        }
    }

    override fun onResume() {
        super.onResume()

        // A null adapter counts as zero items, so the blank view shows.
        if ((adapter?.itemCount ?: 0) > 0) {
            hideBlankView()
        } else {
            showBlankView()
        }

    }

    /**
     * Sets the empty-result message, then hides the list and shows the blank layout through the
     * remove and show helpers.
     */
    fun showBlankView() {
        rootView?.findViewById<View>(R.id.blankLayoutList)?.findViewById<TextView>(R.id.textView)?.let {
            it.text = "Nothing matches your search"
        }
        rootView?.findViewById<RecyclerView>(R.id.rvSearchList)?.let {
            it.remove()
        }
        rootView?.findViewById<View>(R.id.blankLayoutList)?.let {
            it.show()
        }
    }

    /**
     * Reverses showBlankView, leaving its message text as it was.
     */
    fun hideBlankView() {
        rootView?.findViewById<RecyclerView>(R.id.rvSearchList)?.let {
            it.show()
        }
        rootView?.findViewById<View>(R.id.blankLayoutList)?.let {
            it.remove()
        }
    }


    private fun showLoader() {
       // loader is lateinit and is set only in onActivityCreated when an activity was present.
       loader.show()
    }

    private fun hideLoader() {
        loader.hide()
    }
}
