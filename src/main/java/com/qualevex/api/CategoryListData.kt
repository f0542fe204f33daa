/*
 * Holds the categories list that Gson fills from the JSON "categories" array.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.models.Category

data class CategoryListData(

    @SerializedName("categories")
    val categories: List<Category>

)
