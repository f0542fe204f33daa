/*
 * Starts a Google Play purchase of the first SKU in the fragment's skuDetailList when a dialog
 * button is clicked. It reads the billing client and SKU list from ProfileFragment. A non-OK
 * launch result is passed to parseBillingResponse, and an already-owned result also consumes past
 * in-app purchases.
 */
package com.qualevex.dashboard.profile

import android.content.DialogInterface
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams

class BuyOneFameRankClickListener(private val fragment: ProfileFragment) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        // The dialog is closed first, whether or not a purchase flow starts.
        di.cancel()
        // A null or empty skuDetailList counts as size 0, so no flow starts; only entry 0 is ever
        // bought.
        if ((fragment.skuDetailList?.size ?: 0) > 0) {
            val flowParams = BillingFlowParams.newBuilder()
                .setSku(fragment.skuDetailList!![0].sku).setType(BillingClient.SkuType.INAPP)
                .build()
            val responseCode = fragment.billingClient.launchBillingFlow(
                fragment.activity,
                flowParams
            )
            if (responseCode != BillingClient.BillingResponse.OK) {
                fragment.parseBillingResponse(responseCode)
                // Consuming each in-app purchase that the history query returns lets Play sell the
                // item again.
                if (BillingClient.BillingResponse.ITEM_ALREADY_OWNED == responseCode) {
                    fragment.billingClient.queryPurchaseHistoryAsync(
                        BillingClient.SkuType.INAPP
                    ) { responseCode, purchasesList ->
                        for (purchase in purchasesList) {
                            fragment.billingClient.consumeAsync(
                                purchase!!.purchaseToken
                            ) { responseCode, purchaseToken ->

                            }
                        }

                    }
                }
            }
        }
    }
}
