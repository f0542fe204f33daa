/*
 * Holds the businesses, people and settings that Gson reads from one JSON object, with "business"
 * filling businesses; Java serialization also needs Business, User and Settings to be
 * Serializable.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.User
import com.qualevex.data.models.Business
import java.io.Serializable
import java.util.ArrayList

data class MapListData(
    @SerializedName("business")
    val businesses: ArrayList<Business>,
    @SerializedName("people")
    val people: ArrayList<User>,
    @SerializedName("settings")
    val settings: Settings

) : Serializable
