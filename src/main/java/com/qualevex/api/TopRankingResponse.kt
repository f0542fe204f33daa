package com.qualevex.api

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON "data" object into a TopRankingData, on top of any BaseAPIResponse fields.
 */
class TopRankingResponse (

   @SerializedName("data")
    val data: TopRankingData


): BaseAPIResponse()
