package com.qualevex.api

import com.google.gson.annotations.SerializedName

/**
 * The categories arrive under "data", then under "categories".
 */
class CategoryListAPIResponse(
    @SerializedName("data")
    val data: CategoryListData
) : BaseAPIResponse()
