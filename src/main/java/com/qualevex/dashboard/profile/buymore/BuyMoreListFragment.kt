/*
 * Shows a list of in-app products for one of two package kinds, buys one through Play Billing,
 * reports the purchase to the backend and then consumes it. The path starts in onActivityCreated.
 * initData builds and connects a BillingClient. loadSkuPackages fetches the backend package list
 * and maps it to Play product ids. queryForSkuDetailsList asks Play for their SkuDetails, sorts
 * them and hands them to the adapter. A tap launches the purchase flow, and onPurchasesUpdated
 * stores the purchase locally before syncAndConsumeProduct posts it to the server, consumes it and
 * navigates on. The isBuyDoublePoint argument picks the endpoint, sort order, storage list and
 * server category on every step, and skuDetailList links the query result to later purchase
 * callbacks.
 */
package com.qualevex.dashboard.profile.buymore

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.api.LoadPackagesAPIResponse
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.models.ProductBuyModel
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.remove
import com.qualevex.utils.show

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

/**
 * Registers itself as the PurchasesUpdatedListener of each BillingClient it builds, so purchase
 * results come back to onPurchasesUpdated.
 */
class BuyMoreListFragment: Fragment(), PurchasesUpdatedListener {

    /**
     * Created on first showLoader or hideLoader, with whatever mContext resolves to at that
     * moment.
     */
    val loader: LoaderDialog by lazy { LoaderDialog(mContext) }

    // Falls back to the root view's context when not attached yet
    private var mContext: Context? = null
        get() = field ?: rootView?.context
    var rootView: View? = null
    /**
     * Defaults to true and is overwritten from the fragment arguments on every initData call.
     */
    private var isBuyDoublePoint = true
    /**
     * Holds the sorted result of the last successful SKU query; onPurchasesUpdated looks purchases
     * up here, so a purchase can only be matched after a query has filled it.
     */
    private var skuDetailList: List<SkuDetails> = emptyList()

    /**
     * Replaced by a new instance on every initData call, including pull-to-refresh; onDestroyView
     * ends the connection of whichever instance is current.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Assigned only when an activity is present in onActivityCreated; queryForSkuDetailsList
     * writes the sorted list into it.
     */
    lateinit var buyMoreListAdapter: BuyMoreListAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept in a field so the mContext getter can fall back to this view's context before
        // onAttach has set one.
        rootView = inflater.inflate(R.layout.fragment_buymore_list, container, false)
        return rootView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs before the adapter is built, but its results arrive through later main-thread
        // callbacks, so the adapter is already assigned when they land, provided an activity was
        // present.
        initData()

        // The click lambda receives the chosen SkuDetails and starts a one-time (INAPP) purchase
        // for its id.
        activity?.let { activity ->
            buyMoreListAdapter = BuyMoreListAdapter(activity, this) { skuDetails ->
                val flowParams = BillingFlowParams.newBuilder()
                    .setSku(skuDetails.sku)
                    .setType(BillingClient.SkuType.INAPP)
                    .build()

                // OK only means the purchase screen opened; the outcome arrives later through
                // onPurchasesUpdated.
                val responseCode = billingClient.launchBillingFlow(this@BuyMoreListFragment.activity, flowParams)
                if (responseCode != BillingClient.BillingResponse.OK) {
                    parseBillingResponse(responseCode)

                    // An owned item blocks a new purchase. Every record in the purchase history is
                    // consumed so the next tap can buy again, but the flow is not relaunched here.
                    if (BillingClient.BillingResponse.ITEM_ALREADY_OWNED == responseCode) {
                        // We have this item, need to consume it from inventory with all its consumable quantity
                        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, object : PurchaseHistoryResponseListener{
                            // The history response code is not checked, and each returned record
                            // is consumed with its result ignored.
                            override fun onPurchaseHistoryResponse(responseCode: Int, purchaseHistoryRecordList: MutableList<Purchase>) {
                                for (purchase in purchaseHistoryRecordList) {
                                    billingClient.consumeAsync(purchase.purchaseToken) { responseCode, purchaseToken ->
                                    }
                                }
                            }
                        })
                    }
                }
            }

            // The safe calls skip wiring when an id is not found in the inflated layout.
            view!!.findViewById<RecyclerView>(R.id.rvBuyMoreList)?.adapter = buyMoreListAdapter

            // Pull-to-refresh stops the spinner at once and reruns initData, which builds a fresh
            // client and reloads the list; the loader dialog shows progress instead.
            view!!.findViewById<SwipeRefreshLayout>(R.id.srBuyMoreList)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    val refreshLayout: SwipeRefreshLayout = view!!.findViewById(R.id.srBuyMoreList)
                    refreshLayout.isRefreshing = false

                    initData()
                }
            })
        }
    }

    /**
     * Throws NullPointerException when the fragment has no arguments bundle or no context. On
     * successful billing setup it goes on to load the packages.
     */
    private fun initData() {
        // A bundle without the key yields true; getInstance always puts the key.
        isBuyDoublePoint = arguments?.getBoolean("isBuyDoublePoint", true) ?: throw NullPointerException()

        billingClient = BillingClient.newBuilder(context ?: throw NullPointerException())
            .setListener(this)
            .build()

        // A freshly built client has not connected yet, so the connection branch is the usual one.
        if (billingClient.isReady) {
            loadSkuPackages()
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                // Failure codes go to parseBillingResponse, which hides the loader and logs the
                // code.
                override fun onBillingSetupFinished(responseCode: Int) {
                    if (responseCode != BillingClient.BillingResponse.OK) {
                        parseBillingResponse(responseCode)
                    } else {
                        loadSkuPackages()
                    }
                }
                // Only logged; nothing reconnects, so later calls on this client report failure
                // codes.
                override fun onBillingServiceDisconnected() {
                    Log.d("BuyMoreListFragment", "onBillingServiceDisconnected")
                }
            })
        }
    }

    /**
     * When purchases is null, nothing runs for any response code, including the error branch
     * below.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        Log.d("BuyMoreListFragment", "onPurchasesUpdated Responsecode" + responseCode)
        if (null != purchases) {
            for (purchase in purchases) {
                Log.d("purchase", purchase.toString())
                Log.d("purchase_json", purchase.originalJson)
                // single() throws if no SkuDetails, or more than one, matches the purchased id
                // case-insensitively.
                val sku = skuDetailList.filter { it.sku.equals(purchase.sku, ignoreCase = true) }.single()
                Log.d("sku", sku.toString())

                when (responseCode) {
                    BillingClient.BillingResponse.OK -> {
                        Log.d("BuyMoreListFragment", "Bought successfully")

                        // Point is a duration in seconds. An id ending in "30" gives 30*60 = 1800.
                        // Otherwise the last two digits count hours, so "dp_03" gives 3*3600 =
                        // 10800 and "hf_5_05" gives 5*3600 = 18000. A non-numeric suffix makes
                        // toInt throw.
                        val point = when {
                            sku.sku.endsWith("30") -> {
                                30L * 60L
                            }
                            else -> {
                                sku.sku.takeLast(2).toInt() * 60L * 60L
                            }
                        }

                        val buyProduct = ProductBuyModel(
                            sku.sku,
                            sku.type,
                            sku.price,
                            sku.priceCurrencyCode,
                            sku.description,
                            sku.subscriptionPeriod,
                            sku.freeTrialPeriod,
                            sku.introductoryPrice,
                            sku.title,
                            point,
                            false
                        )

                        // The one-item list replaces whatever list is stored, and the flag picks
                        // which of the two lists.
                        val buyList: ArrayList<ProductBuyModel> = ArrayList()
                        buyList.add(buyProduct)
                        if (isBuyDoublePoint) {
                            AppData(mContext ?: throw NullPointerException()).productBoughtDoublePointList = buyList
                        } else {
                            AppData(mContext ?: throw NullPointerException()).productBoughtHigherFameList = buyList
                        }

                        Log.d("purchase_token", purchase.purchaseToken)
                        // The local record is saved before the server call, so it stays even if
                        // the sync fails.
                        syncAndConsumeProduct(purchase, sku)
                    }
                    else -> {
                        parseBillingResponse(responseCode)
                    }
                }
            }
        }
    }

    /**
     * Posts the purchase to the backend. Only after a success does it consume the token, hide the
     * loader and navigate. On error the loader is hidden and the purchase stays unconsumed. It
     * does nothing when no context is available.
     */
    private fun syncAndConsumeProduct(purchase: Purchase, sku: SkuDetails) {
        mContext?.let { context ->
            val appData = AppData(context)

            showLoader()
            appData.run {
                // device_id is the Base64 form of Build.ID with the CRLF flag. userId is empty
                // when there is no session, and the category is "dp" or "hf" according to the
                // flag.
                APIClient.apiService.buyPackage(
                    userId = session?.user?.userID ?: "",
                    device_id = Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                    device_token = deviceToken,
                    productId = purchase.sku,
                    productDescr = sku.description,
                    productTitle = sku.title,
                    buyingTimeStamp = purchase.purchaseTime.toString(),
                    purchaseJSON = purchase.originalJson,
                    orderId = purchase.orderId,
                    purchaseToken = purchase.purchaseToken,
                    category = if (isBuyDoublePoint) "dp" else "hf",
                    localisedPrice = sku.price
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onNext = { response ->
                        billingClient.consumeAsync(purchase.purchaseToken) { responseCode, purchaseToken ->
                            // Consume finished, remove loader and navigate app to next screen
                            hideLoader()
                            // The consume response code is ignored, so navigation happens whether
                            // or not consumption succeeded.
                            navigateToNextScreen()
                        }
                    },
                    onError = {
                        it.printStackTrace()
                        hideLoader()
                    }
                )
            }
        }
    }

    /**
     * Navigates only when the context is a HomeActivity, passing the flag so it returns to the
     * matching option list.
     */
    fun navigateToNextScreen() {
        if (mContext != null && mContext is HomeActivity) {
            (mContext as? HomeActivity)?.showOptionListFragment(isBuyDoublePoint)
        }
    }

    /**
     * Shows the loader, which stays up until queryForSkuDetailsList or the error handler hides it,
     * then requests the backend package list.
     */
    private fun loadSkuPackages() {
        val context = mContext ?: activity
        context?.let {
            val appData = AppData(it)
            showLoader()
            appData.apply {
                if (isBuyDoublePoint) {
                    // The flag picks the double-point endpoint or the rank endpoint; both take the
                    // same identity fields.
                    APIClient.apiService.getDoublePointPackages(
                        userId = session?.user?.userID ?: "",
                        device_id = Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                        device_token = deviceToken
                    )
                } else {
                    APIClient.apiService.getRankPackages(
                        userId = session?.user?.userID ?: "",
                        device_id = Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                        device_token = deviceToken
                    )
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map { response: LoadPackagesAPIResponse ->
                    response.data.packages.map {
                        // Only the Play product ids are kept, in server order; display order is
                        // decided later by sorting.
                        it.googlePlayProductId
                    }
                }.subscribeBy(
                    onNext = {
                        queryForSkuDetailsList(it)
                    },
                    onError = {
                        hideLoader()
                        it.printStackTrace()

                        if (it is UnknownHostException) {
                            // Only a missing network triggers the toast and backs out of the
                            // screen; other errors just hide the loader.
                            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                            (mContext as? Activity)?.onBackPressed()
                        }
                    }
                )
            }
        }
    }

    /**
     * Queries Play for the details of the given ids. On success it sorts the result, keeps it and
     * updates the adapter, or shows the blank view when nothing came back.
     */
    private fun queryForSkuDetailsList(skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

        billingClient.querySkuDetailsAsync(params.build()) { responseCode, skuDetailsList ->
            if (responseCode != BillingClient.BillingResponse.OK) {
                // parseBillingResponse also hides the loader on this path.
                parseBillingResponse(responseCode)
            } else {
                hideLoader()

                // An empty result swaps the list for the blank layout.
                if (skuDetailsList.size > 0) {
                    hideBlankView()
                    // The higher-fame key is the level between the underscores times ten plus the
                    // trailing count: "hf_3_05" gives 35, "hf_10_01" gives 101. A non-numeric part
                    // counts as 0.
                    skuDetailList = if (isBuyDoublePoint) {
                        // The 30 minutes package comes first, then by hour count
                        skuDetailsList.sortedBy { skuDetail ->
                            when {
                                // The double-point key puts "dp_30" first (0), then "dp_01" (1) up
                                // to "dp_05" (5); a non-numeric suffix gets key 1.
                                skuDetail.sku.endsWith("30") -> 0
                                else -> skuDetail.sku.takeLast(2).toIntOrNull() ?: 1
                            }
                        }
                    } else {
                        // Sort by the level between the underscores, then by the trailing count
                        skuDetailsList.sortedBy { skuDetail ->
                            ((skuDetail.sku.substringAfter("_", skuDetail.sku).substringBefore("_", skuDetail.sku)).toIntOrNull() ?: 0) * 10 + (skuDetail.sku.takeLast(2).toIntOrNull() ?: 0)
                        }
                    }

                    // The sorted list goes to both the adapter and the field used for purchase
                    // lookup, while the log below prints the unsorted list.
                    buyMoreListAdapter.skuDetailList = skuDetailList
                    Log.d("SKUDetailsList", skuDetailsList.toString())
                } else {
                    showBlankView()
                }
            }
        }
    }

    /**
     * Builds a fixed list of double-point ids in the suffix format that the sorting and point code
     * parse: "30" is read as minutes and two-digit values as hours.
     */
    private fun getDoublePointSkuList(): ArrayList<String> {
        val skuList = ArrayList<String>()
        skuList.add("dp_30")
        skuList.add("dp_01")
        skuList.add("dp_02")
        skuList.add("dp_03")
        skuList.add("dp_04")
        skuList.add("dp_05")
        return skuList
    }

    /**
     * Builds a fixed list of higher-fame ids: levels 3, 5, 7 and 10, each with trailing counts 01,
     * 03 and 05, the parts read by the sort key and the point calculation.
     */
    private fun getHigherFameSkuList(): ArrayList<String> {
        val skuList = ArrayList<String>()
        skuList.add("hf_3_01")
        skuList.add("hf_3_03")
        skuList.add("hf_3_05")
        skuList.add("hf_5_01")
        skuList.add("hf_5_03")
        skuList.add("hf_5_05")
        skuList.add("hf_7_01")
        skuList.add("hf_7_03")
        skuList.add("hf_7_05")
        skuList.add("hf_10_01")
        skuList.add("hf_10_03")
        skuList.add("hf_10_05")
        return skuList
    }

    /**
     * Always hides the loader first, then logs the name of known failure codes; any other code, OK
     * included, only hides the loader.
     */
    fun parseBillingResponse(responseCode: Int) {
        hideLoader()

        when (responseCode) {
            BillingClient.BillingResponse.BILLING_UNAVAILABLE -> {
                Log.e("BuyMoreListFragment", "BILLING_UNAVAILABLE")
            }
            BillingClient.BillingResponse.DEVELOPER_ERROR -> {
                Log.e("BuyMoreListFragment", "DEVELOPER_ERROR")
            }
            BillingClient.BillingResponse.ERROR -> {
                Log.e("BuyMoreListFragment", "ERROR")
            }
            BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED -> {
                Log.e("BuyMoreListFragment", "FEATURE_NOT_SUPPORTED")
            }
            BillingClient.BillingResponse.ITEM_ALREADY_OWNED -> {
                Log.e("BuyMoreListFragment", "ITEM_ALREADY_OWNED")
            }
            BillingClient.BillingResponse.ITEM_NOT_OWNED -> {
                Log.e("BuyMoreListFragment", "ITEM_NOT_OWNED")
            }
            BillingClient.BillingResponse.ITEM_UNAVAILABLE -> {
                Log.e("BuyMoreListFragment", "ITEM_UNAVAILABLE")
            }
            BillingClient.BillingResponse.SERVICE_DISCONNECTED -> {
                Log.e("BuyMoreListFragment", "SERVICE_DISCONNECTED")
            }
            BillingClient.BillingResponse.SERVICE_UNAVAILABLE -> {
                Log.e("BuyMoreListFragment", "SERVICE_UNAVAILABLE")
            }
            BillingClient.BillingResponse.USER_CANCELED -> {
                Log.e("BuyMoreListFragment", "USER_CANCELED")
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // When hosted by HomeActivity, it sets the screen title and shows the back button each
        // time the fragment resumes.
        if (mContext != null && mContext is HomeActivity) {
            (mContext as HomeActivity).let {
                it.setHeaderTitle(it.resources.getText(R.string.title_buy_more).toString())
                it.displayBack(true)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the service connection of the client built by the latest initData call.
        billingClient.endConnection()
    }

    private fun showLoader() {
        loader.show()
    }

    /**
     * Public so billing and network callbacks, through parseBillingResponse, can dismiss the
     * dialog.
     */
    fun hideLoader() {
        loader.hide()
    }

    /**
     * Stops the refresh spinner, removes the swipe layout with its list, shows the blank layout
     * and sets its text.
     */
    private fun showBlankView() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.srBuyMoreList)?.isRefreshing = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.srBuyMoreList)?.remove()
        view!!.findViewById<View>(R.id.blankLayout)?.show()
        view!!.findViewById<View>(R.id.blankLayout)?.findViewById<TextView>(R.id.textView)?.let {
            it.text = this.getString(R.string.no_friend)
        }
    }

    /**
     * The reverse of showBlankView: the list is shown again and the blank layout removed.
     */
    private fun hideBlankView() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.srBuyMoreList)?.isRefreshing = false
        view!!.findViewById<SwipeRefreshLayout>(R.id.srBuyMoreList)?.show()
        view!!.findViewById<View>(R.id.blankLayout)?.remove()
    }

    companion object {
        /**
         * Stores the flag in the arguments bundle, which the fragment keeps across recreation, so
         * initData can read it back each time.
         */
        fun getInstance(isBuyDoublePoint: Boolean): BuyMoreListFragment {
            val bundle = Bundle()
            bundle.putBoolean("isBuyDoublePoint", isBuyDoublePoint)

            val buyMoreListFragment = BuyMoreListFragment()
            buyMoreListFragment.arguments = bundle
            return buyMoreListFragment
        }
    }
}
