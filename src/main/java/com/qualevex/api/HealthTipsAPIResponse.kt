/*
 * Response body that reads its "data" object into HealthtipsData and extends BaseAPIResponse.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

data class HealthTipsAPIResponse(
    @SerializedName("data")
    val data: HealthtipsData
) : BaseAPIResponse()
