/*
 * Holds the trends list that Gson fills from the JSON "trends" array.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

data class LatestTrendsData(
    @SerializedName("trends")
    val trends: List<Trends>
)
