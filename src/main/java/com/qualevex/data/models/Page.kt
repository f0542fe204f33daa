/*
 * Carries Gson-parsed paging metadata, keeping page number, total pages and page size all as
 * strings.
 */
package com.qualevex.data.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Page(
    @SerializedName("page_no")
    val pageNo: String,

    @SerializedName("total_pages")
    val totalPages: String,

    @SerializedName("page_size")
    val pageSize: String
) : Serializable
