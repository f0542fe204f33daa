package com.qualevex.api

import com.google.gson.annotations.SerializedName

/**
 * One page of venues, nested under "data" like the map and search replies.
 */
class BusinessListResponse(
    @SerializedName("data")
    val data: BusinessListData
) : BaseAPIResponse()
