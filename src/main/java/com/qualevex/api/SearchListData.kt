/*
 * Groups search results from the "business" and "people" arrays into Business and User lists, and
 * is Serializable for Java serialization.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.User
import com.qualevex.data.models.Business
import java.io.Serializable
import java.util.ArrayList

data class SearchListData(
    @SerializedName("business") val businesses: ArrayList<Business>,
    @SerializedName("people") val people: ArrayList<User>
) : Serializable
