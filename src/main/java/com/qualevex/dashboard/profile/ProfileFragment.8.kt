package com.qualevex.dashboard.profile

import android.app.Activity
import android.content.Context
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.data.User
import com.qualevex.data.models.ProductBuyModel
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

class ProfileFragment : Fragment(), RewardedVideoAdListener,PurchasesUpdatedListener {

  private var mContext: Context? = null

  private var mInter: DashboardViewInter? = null

  private var user: User? = null

  private var is_package: String = ""

  lateinit var billingClient: BillingClient

  var skuDetailList:List<SkuDetails> = listOf()


  /**
   * Created on first use, so the first showLoader must happen while the fragment is attached.
   */
  val loader: LoaderDialog by lazy { LoaderDialog(context!!) }

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    mContext = context
    // The host activity must implement DashboardViewInter, or this cast throws ClassCastException.
    mInter = context as DashboardViewInter
  }

  override fun onDetach() {
    super.onDetach()
    mContext?.let {
      if (it is HomeActivity) {
        it.hideProfileQR()
      }
    }
  }

  // Reports a completed rewarded ad to the server
  private fun WatchAdscomplete(ad_type:String) {
    mContext?.let {
      val appData = AppData(it)
      showLoader()
      // The device id is Build.ID Base64-encoded with the CRLF flag. The same encoding is repeated
      // in loadSkuPackages and syncAndConsumeProduct.
      APIClient.apiService
          .watchAdscomplete(
              userID = appData.session?.user?.userID ?: "",
              device_id = Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
              device_token = appData.deviceToken,
              ad_type = ad_type,
              is_package = is_package
          )
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeBy(
              onError = { error -> error.printStackTrace() },
              onNext = {
                when (it.responsecode) {
                  "200" -> {
                    // After a successful report, the package flag is reset to "0", so a later
                    // report does not repeat it.
                    is_package = "0"
                    Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                    loadOrRefreshData(true)
                  }
                  else -> {
                    Toast.makeText(activity, it.status, Toast.LENGTH_LONG).show()
                  }
                }
              }
          )
    }
  }

  /*-----------------------------Billing -----------------------------------*/

  private fun initBillclient() {
    billingClient = BillingClient
        .newBuilder(context!!)
        .setListener(this)
        .build()
    // A client that is already connected loads SKUs at once. Otherwise loading waits for setup to
    // report OK.
    if (billingClient.isReady) {
      loadSkuPackages()
    } else {
      billingClient.startConnection(
          object : BillingClientStateListener {
            override fun onBillingSetupFinished(
              @BillingResponse
              responseCode: Int
            ) {
              // If setup fails, skuDetailList stays empty and the buy dialog's OK button does
              // nothing.
              if (responseCode != BillingResponse.OK) {
                this@ProfileFragment.parseBillingResponse(responseCode)
              } else
                loadSkuPackages()
            }
            // A disconnect is only logged. Later billing calls run against the disconnected
            // client.
            override fun onBillingServiceDisconnected() {
              Log.d("BuyMoreListFragment", "onBillingServiceDisconnected")
            }
          }
      )
    }
  }

  private fun loadSkuPackages() {
    (mContext ?: activity)?.let { context ->
      val appData = AppData(context)
      showLoader()
      APIClient.apiService
          .getRankPackages(
              userID = appData.session?.user?.userID ?: "",
              device_id = Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
              device_token = appData.deviceToken
          )
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .map { response ->
            response.data.map { rankPackage -> rankPackage.sku }
          }
          .subscribeBy(
              onError = {
                hideLoader()
                it.printStackTrace()
                if (it is UnknownHostException) {
                  // Only a missing-host error shows the no-internet message and leaves the screen.
                  // Other errors just hide the loader.
                  Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                  (mContext as? Activity)?.onBackPressed()
                }
              },
              onNext =  { skuList ->
                queryForSkuDetailsList(skuList)
              }
          )
    }
  }

  private fun queryForSkuDetailsList(skuList:List<String>) {
    val params = SkuDetailsParams.newBuilder().apply {
      setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
    }
    billingClient.querySkuDetailsAsync(
        params.build(),
        object : SkuDetailsResponseListener {
          override fun onSkuDetailsResponse(responseCode: Int, skuDetailList: MutableList<SkuDetails>?) {
            // Zero is BillingResponse.OK. On any other code, parseBillingResponse hides the loader
            // shown in loadSkuPackages.
            if (responseCode != 0) {
              this@ProfileFragment.parseBillingResponse(responseCode)
            } else {
              hideLoader()
              if (skuDetailList!!.size > 0) {
                // Only "hf_1_00" is kept, so the buy dialog always offers skuDetailList[0], this
                // one SKU. Any other SKU the server returns is dropped.
                this@ProfileFragment.skuDetailList = skuDetailList.filter { skuPackage -> (skuPackage.sku == "hf_1_00") }
                Log.d("SKUDetailsList", this@ProfileFragment.skuDetailList.toString())
              }
            }
          }
        }
    )
  }

  fun parseBillingResponse(@BillingResponse responseCode: Int) {
    // The loader is hidden for every code, including ones this when does not list, such as 0.
    hideLoader()
    when (responseCode) {
      -2 -> Log.e("BuyMoreListFragment", "FEATURE_NOT_SUPPORTED")
      -1 -> Log.e("BuyMoreListFragment", "SERVICE_DISCONNECTED")
      1 -> Log.e("BuyMoreListFragment", "USER_CANCELED")
      2 -> Log.e("BuyMoreListFragment", "SERVICE_UNAVAILABLE")
      3 -> Log.e("BuyMoreListFragment", "BILLING_UNAVAILABLE")
      4 -> Log.e("BuyMoreListFragment", "ITEM_UNAVAILABLE")
      5 -> Log.e("BuyMoreListFragment", "DEVELOPER_ERROR")
      6 -> Log.e("BuyMoreListFragment", "ERROR")
      7 -> Log.e("BuyMoreListFragment", "ITEM_ALREADY_OWNED")
      8 -> Log.e("BuyMoreListFragment", "ITEM_NOT_OWNED")

    }
  }

  /**
   * When purchases is null, for example after a cancelled flow, nothing is done, not even logging
   * the response code.
   */
  override fun onPurchasesUpdated(@BillingResponse responseCode: Int, purchases: MutableList<Purchase>?) {
    try {
      Log.d("BuyMoreListFragment", "onPurchasesUpdated Responsecode" + responseCode)

      if(purchases!=null) {
        for (purchase in purchases)
        {

          Log.d("purchase",purchase.toString())

          Log.d("purchase_json",purchase.originalJson)

          // single() throws unless exactly one cached detail matches the purchased SKU, ignoring
          // case. Since the cache keeps only "hf_1_00", any other SKU throws; the catch below then
          // skips this purchase and all later ones in the list.
          val skuDetails = skuDetailList.filter { skuDetails -> (skuDetails.sku.equals(purchase.sku,true)) }.single()

          Log.d("sku",skuDetails.toString())

          if (responseCode == 0) {


            Log.d("BuyMoreListFragment", "Bought successfully")

            var hours: Long = 0L

            // A SKU ending in "30" gives 1800 (half of 3600). Otherwise the last two characters
            // are read as a number times 3600, so "hf_1_00" gives 0 and a suffix "02" would give
            // 7200. A non-numeric suffix throws NumberFormatException, which the outer catch
            // handles.
            if(skuDetails.sku.endsWith("30"))
              hours = 3600L/2 //30 min
            else
              hours = (skuDetails.sku.takeLast(2).toInt() * 60L * 60)

            var item=ProductBuyModel(skuDetails.sku,skuDetails.type,skuDetails.price,skuDetails.priceCurrencyCode,
                skuDetails.description,skuDetails.subscriptionPeriod,skuDetails.freeTrialPeriod,
                skuDetails.introductoryPrice,skuDetails.title,hours,false)

            val item_arr = arrayListOf<ProductBuyModel>()
            item_arr.add(item)

            Log.d("purchase_token",purchase.purchaseToken)
            syncAndConsumeProduct(purchase,skuDetails)

          }else {
            parseBillingResponse(responseCode)
          }
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

  }

  fun buyOneFameRankDialog() {
    val alertDialogBuilder = activity?.let  { AlertDialog.Builder(it, R.style.AlertDialogCustom) }
    alertDialogBuilder?.setTitle("QualeVex")
    alertDialogBuilder?.setMessage("Do you want to buy 1 Fame Rank?")
    alertDialogBuilder?.setPositiveButton("Ok") { _, _ ->
      if (skuDetailList.isNotEmpty()) {
        val flowParams = BillingFlowParams.newBuilder()
            .setSku(skuDetailList[0].sku)
            .setType(BillingClient.SkuType.INAPP)
            .build()
        billingClient.launchBillingFlow(activity, flowParams)
      }
    }
    alertDialogBuilder?.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
    alertDialogBuilder!!.show()
  }

  /**
   * The server is told about the purchase before it is consumed. Consumption happens only after a
   * successful response, so if the server call fails the purchase stays unconsumed.
   */
  private fun syncAndConsumeProduct(purchase: Purchase,sku:SkuDetails) {
    mContext?.let {
      val appData = AppData(it)
      showLoader()
      APIClient.apiService
          .buyFameRank(
            appData.session?.user?.userID ?: "",
            Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
            appData.deviceToken,
            sku_id = purchase.sku,
            sku_desc = sku.description,
            sku_title = sku.title,
            purchase_time = purchase.purchaseTime.toString(),
            orig_json = purchase.originalJson,
            order_id=purchase.orderId,
            token=purchase.purchaseToken,
            itm_type="hf",
            amount=sku.price
          )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
          onError = {
            it.printStackTrace()
            hideLoader()
          },
          onNext = {
            hideLoader()
            // Consume the purchase so that it can be bought again
            billingClient.consumeAsync(purchase.purchaseToken) { consumeResponseCode, _ ->
              Log.d("BuyMoreListFragment", "consumeAsync " + consumeResponseCode + " " + sku.sku)
            }
            loadOrRefreshData(true)
          }
        )
    }

  }

  override fun onRewardedVideoAdClosed() {}

  override fun onRewardedVideoAdLeftApplication() {}

  override fun onRewardedVideoAdOpened() {}

  override fun onRewardedVideoCompleted() {}

  override fun onRewardedVideoStarted() {}

}
