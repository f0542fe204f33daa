/*
 * Shows a list of boost packages of one of two kinds, picked by a boolean argument, loads them
 * from the API and applies the one the user taps. getInstance stores the flag in the arguments.
 * onActivityCreated reads it through initView, builds the adapter with a tap callback, wires
 * pull-to-refresh and calls loadOptions. loadOptions fills the adapter or shows a blank layout;
 * applyPackage sends the chosen package, toasts the outcome and then reloads. Every request shows
 * the shared loader dialog and joins disposables, which onDestroyView clears; onPause saves
 * maxTime and elapsedTime to AppData under keys the flag selects.
 */
package com.qualevex.dashboard.profile.options

import android.app.Activity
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
import com.qualevex.data.models.BoostPackage
import com.qualevex.data.models.ProductBuyModel
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.notEquals
import com.qualevex.utils.remove
import com.qualevex.utils.show

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

class OptionsListFragment : Fragment() {


    /**
     * Kept so getMContext can fall back to this view's context when mContext is null.
     */
    var rootView: View? = null
    lateinit var optionsListAdapter: OptionsListAdapter
    /**
     * Set in onAttach; getMContext prefers it over rootView's context.
     */
    private var mContext: Context? = null
    lateinit var appData: AppData
    /**
     * Starts as true and is replaced from the arguments in initView; it selects the endpoint, the
     * "dp"/"hf" request value, the points check and the AppData keys written in onPause.
     */
    private var isDoublePointOption = true
    /**
     * Along with elapsedTime, this is written to AppData in onPause, under double-point or
     * higher-fame keys depending on isDoublePointOption.
     */
    private var maxTime: Long = 0
    private var elapsedTime: Long = 0
    // Requests still running when the view goes; cleared in onDestroyView.
    private val disposables = CompositeDisposable()
    /**
     * Lazy, so the dialog is built on first showLoader, when getMContext can resolve a context.
     */
    val loader: LoaderDialog by lazy { LoaderDialog(getMContext()) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Created here so it is ready before onActivityCreated and the requests use it; context!!
        // throws if the fragment is not attached.
        appData = AppData(context!!)
        rootView =
                inflater.inflate(R.layout.fragment_options_list, container, false)
        return rootView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before the adapter and loadOptions, because both read isDoublePointOption.
        initView()
        activity?.let {
            // For the double-point kind, a tap applies the package only if the user's points,
            // parsed from a string, exceed zero; "5" applies, while "0", "abc" or a missing
            // session count as 0 and show the toast. The other kind applies with no check.
            optionsListAdapter = OptionsListAdapter(it, this) {
                if (isDoublePointOption) {
                    if (appData.session?.user?.points?.toIntOrNull()?:0 > 0)
                        applyPackage(it)
                    else
                        Toast.makeText(
                            activity,
                            "Please add some friends and earn points to double it",
                            Toast.LENGTH_LONG
                        ).show()
                } else
                    applyPackage(it)
            }
            // view is non-null here, because onActivityCreated runs after onCreateView has
            // returned the root view.
            val rv = view!!.findViewById<RecyclerView>(R.id.rvOptionsList)
            rv?.adapter = optionsListAdapter
            val srl = view!!.findViewById<SwipeRefreshLayout>(R.id.srOptionsList)
            // The spinner is stopped at once; progress is shown by the loader dialog in
            // loadOptions instead.
            srl?.setOnRefreshListener {
                loadOptions()
                view!!.findViewById<SwipeRefreshLayout>(R.id.srOptionsList).isRefreshing =
                    false
            }
            loadOptions()
        }
    }

    /**
     * Shows the loader, posts the package with the device values, and on any response code toasts
     * a message and reloads the list. On error it only hides the loader and toasts.
     */
    private fun applyPackage(boostPackage: BoostPackage) {
        showLoader()
        if (appData == null && getMContext() != null) {
            appData = AppData(getMContext()!!)
        }
        // ad_type "1" or "0" sends "1"; any other value, including null, sends "0".
        val packageType =
            if (boostPackage.ad_type == "1" || boostPackage.ad_type == "0") "1" else "0"
        // The second argument is Build.ID encoded as UTF-8 Base64 with the CRLF flag, built the
        // same way as in loadOptions.
        APIClient.apiService
            .applyPackage(
                appData.session?.user?.userID ?: "",
                Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                appData.deviceToken,
                boostPackage.googlePlayProductId,
                if (isDoublePointOption) "dp" else "hf",
                boostPackage.orderId,
                packageType
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    hideLoader()
                    it.printStackTrace()
                    Toast.makeText(activity, "Unable to apply the package", Toast.LENGTH_LONG).show()
                },
                onNext = {
                    hideLoader()
                    when (it.responsecode) {
                        "200" -> {
                            var timeInSec: Long = 0
                            // A missing or non-numeric expirationTime leaves 0, which gives the
                            // plain success toast.
                            try { timeInSec = it.expirationTime.toLong() } catch (e: Exception) {  }
                            if (timeInSec == 0.toLong())
                                Toast.makeText(
                                    activity,
                                    "Package Applied Successfully",
                                    Toast.LENGTH_LONG
                                ).show()
                            else if (timeInSec >= 3600) // if expire time is greater than or equal to 1 hour
                            {
                                // Integer division: 7200 gives "2 hours", 3600 gives "1 hour", and
                                // 5400 also gives "1 hour" because the remainder is dropped.
                                val hours = timeInSec / 3600
                                if (hours == 1.toLong())
                                    Toast.makeText(
                                        activity,
                                        "Package applied and will expire in $hours hour",
                                        Toast.LENGTH_LONG
                                    ).show()
                                else
                                    Toast.makeText(
                                        activity,
                                        "Package applied and will expire in $hours hours",
                                        Toast.LENGTH_LONG
                                    ).show()
                            } else if (timeInSec < 3600) {
                                // 1800 gives "30 minutes"; anything under 60, and any negative
                                // value, lands here and rounds toward zero.
                                val minutes = timeInSec / 60
                                Toast.makeText(
                                    activity,
                                    "Package applied and will expire in $minutes minutes",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        "202" -> Toast.makeText(
                            activity,
                            "You already have an active Rank Upgrade/Double Point boost",
                            Toast.LENGTH_LONG
                        ).show()
                        "500" -> Toast.makeText(
                            activity,
                            it.status,
                            Toast.LENGTH_LONG
                        ).show()
                        else -> Toast.makeText(
                            activity,
                            "Unable to apply the package",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    loadOptions()
                }
            ).addTo(disposables)
    }

    /**
     * Fetches the packages already bought for the current kind and sends them to the adapter, or
     * shows the blank layout. Swipe-refresh and every applyPackage response call it.
     */
    private fun loadOptions() {
        val context = getMContext() ?: activity
        context?.let {
            if (appData == null) {
                appData = AppData(it)
            }
            showLoader()

            // The two endpoints take the same three arguments; only the method chosen by
            // isDoublePointOption differs.
            val res =
                if (isDoublePointOption) {
                    APIClient.apiService
                        .getDoublePointPackagesBought(
                            appData.session?.user?.userID ?: "",
                            Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                            appData.deviceToken)
                } else {
                    APIClient.apiService
                        .getRankPackagesBought(
                            appData.session?.user?.userID ?: "",
                            Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                            appData.deviceToken)
                }
                    // Results arrive on the main thread so the view and Toast calls are allowed.
                    res.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                            onError = {
                                hideLoader()
                                showBlankView()
                                it.printStackTrace()
                                if (it is UnknownHostException) {
                                    // Only a failed host lookup shows the no-internet message and
                                    // leaves the screen through onBackPressed, and only when the
                                    // context is an Activity; other errors just show the blank
                                    // layout.
                                    Toast.makeText(
                                        activity,
                                        R.string.no_internet,
                                        Toast.LENGTH_LONG
                                    ).show()
                                    (getMContext() as? Activity)?.onBackPressed()
                                }

                            },
                            onNext = {
                                hideLoader()
                                if (it.data.packages.size > 0) {
                                    hideBlankView()
                                    // The package with id "hf_1_00" is removed before the list
                                    // reaches the adapter.
                                    val productBuyList =
                                        it.data.packages.toMutableList().filter { it.googlePlayProductId.notEquals("hf_1_00") } as MutableList<BoostPackage>
                                    optionsListAdapter.productBuyList = productBuyList
                                } else {
                                    showBlankView()
                                }
                            }
                        ).addTo(disposables)
        }
    }

    private fun initView() {
        // getBoolean defaults to true when the key is absent; the !! throws if the arguments
        // bundle itself is null, which getInstance never leaves it.
        isDoublePointOption = arguments?.getBoolean("isDoublePointOption", true)!!

    }

    override fun onResume() {
        super.onResume()
        (getMContext() as? HomeActivity)?.apply {
            // Header title and back button are set only when the host is a HomeActivity.
            setHeaderTitle(resources.getText(R.string.title_options).toString())
            displayBack(true)
        }
    }

    override fun onPause() {
        super.onPause()
        if (isDoublePointOption) {
            // A null stored boost stays null and is written back unchanged; otherwise its
            // timeInSec is set to maxTime.
            val runningDoublePointBoost: ProductBuyModel? = appData.runningDoublePointBoost
            runningDoublePointBoost?.timeInSec = maxTime
            appData.runningDoublePointBoost = runningDoublePointBoost
            appData.elapsedTimeForDoublePoint = elapsedTime
        } else {
            // The other kind stores both values as plain fields, not inside a boost model.
            appData.maxTimeForHigherFame = maxTime
            appData.elapsedTimeForHigherFame = elapsedTime
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes pending requests so their callbacks do not reach a destroyed view, and
        // it keeps the container usable for a recreated view.
        disposables.clear()
    }

    /**
     * Falls back to the root view's context when onAttach has not yet stored one.
     */
    private fun getMContext() = if (mContext == null) rootView?.context else mContext

    private fun showLoader() = loader.show()

    private fun hideLoader() = loader.hide()

    /**
     * Stops the refresh spinner, takes the list out through the remove extension, and shows the
     * blank layout with the no-packages text.
     */
    private fun showBlankView() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.srOptionsList)?.isRefreshing = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.srOptionsList)?.remove()

        view!!.findViewById<View>(R.id.blankLayout)?.show()
        view!!.findViewById<View>(R.id.blankLayout)?.findViewById<TextView>(R.id.textView)?.apply {
            text = getString(R.string.no_packages)
        }
    }

    /**
     * The reverse of showBlankView: the list is shown again and the blank layout removed.
     */
    private fun hideBlankView() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.srOptionsList)?.isRefreshing = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.srOptionsList)?.show()

        view!!.findViewById<View>(R.id.blankLayout)?.remove()
    }

    companion object {
        /**
         * The only shown way to set the flag; both kinds are separate instances of this one
         * fragment.
         */
        fun getInstance(isDoublePointOption: Boolean): OptionsListFragment {
            val optionsListFragment = OptionsListFragment()
            optionsListFragment.arguments = Bundle().apply {
                putBoolean("isDoublePointOption", isDoublePointOption)
            }
            return optionsListFragment
        }
    }
}
