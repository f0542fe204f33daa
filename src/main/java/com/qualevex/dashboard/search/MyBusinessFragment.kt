/*
 * Lists the signed-in user's businesses in a swipe-to-refresh list, or shows a blank message when
 * there are none. The adapter is created and attached in onActivityCreated, and loadBusiness runs
 * on every onResume and on each pull-to-refresh. A load shows a modal loader, sends the user id, a
 * Base64 form of Build.ID and the stored device token, and handles the reply on the main thread. A
 * "200" reply with businesses fills the adapter; any other reply or an empty list swaps in the
 * blank layout, and errors show a toast. The pending request is kept so onDestroyView can drop it
 * along with its loader.
 */
package com.qualevex.dashboard.search

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.profile.BusinessListAdapter
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.remove
import com.qualevex.utils.show

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.fragment_my_business.view.*

class MyBusinessFragment : Fragment() {

    // Set in onAttach; getMContext falls back to the root view's context when this is null.
    private var mContext: Context? = null
    var rootView: View? = null
   // Created in onActivityCreated, which runs before onResume, so it is ready by the first
   // loadBusiness.
   lateinit var businessListAdapter: BusinessListAdapter

    // Built lazily on first show, from whatever getMContext returns at that moment.
    val loader by lazy { LoaderDialog(getMContext()) }

    // The request in flight, disposed with the view; onResume loads again.
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_my_business, container, false)
        return rootView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.run {
            businessListAdapter = BusinessListAdapter(this, this@MyBusinessFragment)

            rootView?.run {
                rvSearchList?.apply {
                    adapter = businessListAdapter
                }

                srMyBusiness?.run {

                    setOnRefreshListener {
                        loadBusiness()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadBusiness()
    }

    private fun loadBusiness() {
        // Does nothing when neither an attached context nor a root view is available.
        getMContext()?.run {

            // The user id falls back to an empty string when there is no session or user.
            val data = AppData(this)
            showLoader()
            disposable = APIClient.apiService.mybusiness(
                    data.session?.user?.userID ?: "",
                    Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                    data.deviceToken
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(

                            onError = {
                                hideLoader()
                                rootView?.srMyBusiness?.isRefreshing = false
                                when(it) {
                                    is UnknownHostException -> {
                                        // UnknownHostException means the host name could not be
                                        // resolved, so it is reported as no internet; every other
                                        // error gets the generic message.
                                        Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                                    }
                                    else -> {
                                        Toast.makeText(activity, R.string.profile_image_error, Toast.LENGTH_LONG).show()
                                    }
                                }
                            },
                            onNext = {
                                    hideLoader()
                                when (it.responsecode) {
                                    "200" -> {
                                        // Only a non-empty list replaces the adapter's data. An
                                        // empty list keeps the old rows in the adapter but hides
                                        // them behind the blank layout.
                                        if (it.businesses.size > 0) {
                                            hideBlankView()
                                            businessListAdapter.businessList = it.businesses
                                        } else {
                                            showBlankView()

                                        }
                                    }
                                    else -> {
                                        // Any response code other than "200" is treated the same
                                        // as an empty result.
                                        showBlankView()

                                    }
                                }

                            }
                    )
        }
    }

    override fun onDestroyView() {
        // A request still running is dropped together with its loader.
        if (disposable?.isDisposed == false) hideLoader()
        // Disposing stops the subscriber, so neither onNext nor onError can touch the destroyed
        // view afterwards.
        disposable?.dispose()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

        activity?.run {
            if(this is HomeActivity)
                // Only a HomeActivity host has its profile QR hidden on detach; other hosts are
                // left unchanged.
                this.hideProfileQR()
        }
    }

    private fun getMContext(): Context? {
        return mContext ?: rootView?.context
    }

    private fun showLoader() {
        loader.show()
    }

    private fun hideLoader() {
        loader.hide()
    }



    // Also clears the refresh spinner, which the success path relies on, since onNext never resets
    // isRefreshing itself.
    private fun showBlankView() {
        rootView?.run {
            srMyBusiness?.apply {
                isRefreshing = false
                remove()
            }
            blankLayout?.show()
            // The message is set again on each call on the blank layout's child with id textView,
            // which must exist for the text to appear.
            blankLayout?.findViewById<TextView>(R.id.textView)?.text = getString(R.string.no_my_business)
        }

    }

    // Reverses showBlankView: the list comes back and the spinner stops.
    private fun hideBlankView() {
        rootView?.run {
            srMyBusiness?.apply {
                isRefreshing = false
                show()
            }
            blankLayout?.remove()
        }
    }

}
