/*
 * Holds one ranking entry that Gson fills from JSON keys, with every field a string defaulting to
 * empty.
 */
package com.qualevex.data.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TopRanking(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("userID")
    val userId: String = "",
    @SerializedName("userName")
    val userName: String = "",
    @SerializedName("rank")
    val rank: String = ""
) : Serializable
