/*
 * Gson fills topRankings from the JSON "ranking" array, and Serializable lets Java serialization
 * write the object.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.models.TopRanking

import java.io.Serializable

data class TopRankingData (

    @SerializedName("ranking")
    val topRankings : ArrayList<TopRanking>



) : Serializable
