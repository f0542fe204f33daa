/*
 * Response body that reads its "data" object into LatestTrendsData and extends BaseAPIResponse.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

class LatestTrendsAPIResponse(
    @SerializedName("data")
    val data: LatestTrendsData
) : BaseAPIResponse()
