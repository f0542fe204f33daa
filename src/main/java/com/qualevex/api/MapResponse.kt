/*
 * Response body that reads its "data" object into MapListData and extends BaseAPIResponse.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

class MapResponse(
        @SerializedName("data")
        val data: MapListData
) : BaseAPIResponse()
