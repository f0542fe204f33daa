/*
 * Shows a list of businesses in a RecyclerView and lets the user rate them. The adapter's onRated
 * callback passes each rating to submitRating, which sends it on an IO thread and handles the
 * reply on the main thread. A successful reply asks the parent AllBusinessFragment to reload the
 * list using the stored location. Loader and adapter are created in onActivityCreated, so the
 * rating and loader methods rely on that having run first. The single disposable field holds the
 * most recent request so onDestroy can cancel it.
 */
package com.qualevex.dashboard.allbusiness

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.data.models.Business
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

class AllBusinessListFragment : Fragment()
{

    /**
     * Set in onActivityCreated and replaced there whenever the fragment is attached to a new
     * activity.
     */
    var adapter : AllBusinessListAdapter? = null;
    var rootView : View? = null;

    /**
     * Built again with each new activity, so a retained instance shows it in the current one.
     */
    lateinit var loader: LoaderDialog;

    /**
     * The rating request in flight, disposed when the fragment is destroyed.
     */
    private var disposable: Disposable? = null;

    var isAllBusiness = false;

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // A retained instance keeps its fields across activity recreation, which is why
        // onActivityCreated rebuilds the loader and adapter against the current activity.
        retainInstance = true;
        rootView = inflater.inflate(R.layout.fragment_search_list, container, false);
        return rootView;
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState);

        // With no activity nothing is set up, and loader stays uninitialized, so showLoader or
        // hideLoader would then throw UninitializedPropertyAccessException.
        this.activity?.let {

            this.loader = LoaderDialog(it);
            this.adapter = AllBusinessListAdapter(it, this);
            rootView?.findViewById<RecyclerView>(R.id.rvSearchList)?.adapter = adapter;

            // The adapter hands over the tapped business and the chosen rating unchanged.
            this.adapter?.onRated = { business, rating ->
                this.submitRating(business,rating)
            }
        }
    }

    public fun hideBlankView() {}
    public fun showBlankView() {}

    private fun submitRating(business: Business,rating: Float)
    {
        // Without a context no request is sent and the loader is never shown.
        this.context?.let {

            this.showLoader()

            // Supplies the session user, whose ID falls back to an empty string when there is no
            // session, and the device token sent with the rating.
            val appData = AppData(it);

            // Build.ID is sent Base64-encoded with CRLF line endings. Only response code "200"
            // counts as submitted and reloads the list.
            disposable = APIClient.apiService
                    .submitBusinessRating(
                            appData.session?.user?.userID ?: "",
                            Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                            appData.deviceToken,
                            business.businessId,
                            rating.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onNext = { response ->

                                this.hideLoader()

                                when(response.responsecode) {

                                    "200"  -> {
                                        Toast.makeText(activity, "Rating Submitted", Toast.LENGTH_LONG).show()

                                        // Has no effect unless the parent fragment is an
                                        // AllBusinessFragment.
                                        reloadList();
                                    }
                                    else -> Toast.makeText(activity,"Error submiting rating",Toast.LENGTH_LONG).show()
                                }

                            },
                            onError = {

                                this.hideLoader()

                                it.printStackTrace();

                                when(it) {

                                    is UnknownHostException ->
                                    {
                                        // A failed host lookup, usually meaning no network, gets
                                        // the no-internet message; any other error shows the same
                                        // text as a non-200 reply.
                                        Toast.makeText(activity,R.string.no_internet,Toast.LENGTH_LONG).show()
                                    }

                                    else ->
                                    {
                                        Toast.makeText(activity,"Error submiting rating",Toast.LENGTH_LONG).show()
                                    }
                                }
                            }
                    );
        }


    }

    override fun onDestroy()
    {
        // A request still running is dropped together with its loader.
        if (disposable?.isDisposed == false) this.hideLoader();
        disposable?.dispose();
        super.onDestroy();
    }

    /**
     * Each coordinate falls back to "0.0" when there is no context, so a detached fragment calls
     * loadBusiness("0.0", "0.0").
     */
    private fun reloadList()
    {
        val fragment = this.parentFragment;

        if (fragment is AllBusinessFragment)
        {
            fragment.loadBusiness(
                    this.context?.let { AppData(it).latitude } ?: "0.0",
                    this.context?.let { AppData(it).longitude } ?: "0.0")
        }
    }

    private fun showLoader()
    {
        // Needs onActivityCreated to have initialized loader with an activity.
        loader.show();
    }

    private fun hideLoader()
    {
        loader.hide();
    }
}
