/*
 * After a package sync response, consumes the purchase through the fragment's billing client, then
 * hides the loader and reloads the profile data.
 */
package com.qualevex.dashboard.profile

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.qualevex.api.LoadPackagesAPIResponse

class ConsumeAfterSyncLambda(val fragment: ProfileFragment, val purchase: Purchase, val sku: SkuDetails) : Function1<LoadPackagesAPIResponse, Unit> {
	override fun invoke(response: LoadPackagesAPIResponse) {
		// The sync response is ignored, and the loader hides and data reloads whatever
		// responseCode the consume reports.
		fragment.billingClient.consumeAsync(purchase.getPurchaseToken()) { responseCode, purchaseToken ->
			fragment.hideLoader()
			fragment.loadOrRefreshData(true, true)
		}
	}
}
