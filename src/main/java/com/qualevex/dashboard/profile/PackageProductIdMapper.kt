/*
 * Turns a packages response into the googlePlayProductId of each package, in the same order; no
 * packages gives an empty list.
 */
package com.qualevex.dashboard.profile

import com.qualevex.api.LoadPackagesAPIResponse
import io.reactivex.functions.Function

object PackageProductIdMapper : Function<LoadPackagesAPIResponse, List<String>> {
    override fun apply(response: LoadPackagesAPIResponse): List<String> {
        return response.data
            .packages
            .map { it.googlePlayProductId }
    }
}
