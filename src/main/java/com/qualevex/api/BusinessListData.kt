package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.models.Business
import com.qualevex.data.models.Page
import java.io.Serializable
import java.util.ArrayList

/**
 * The JSON key "business" is singular, as in MapListData, but holds the whole page of venues.
 */
data class BusinessListData(
    @SerializedName("business")
    val businesses: ArrayList<Business>,
    @SerializedName("page")
    val page: Page
) : Serializable
