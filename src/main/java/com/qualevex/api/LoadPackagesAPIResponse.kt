/*
 * Response body that reads its "data" object into LoadPackagesData and extends BaseAPIResponse.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

class LoadPackagesAPIResponse(
    @SerializedName("data")
    val data: LoadPackagesData
) : BaseAPIResponse()
