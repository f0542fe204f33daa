package com.qualevex.api

import com.google.gson.annotations.SerializedName

/**
 * Fields every backend reply carries. responsecode is a string ("200" success, "201"/"202"/"500"
 * and others for refusals); status is a text that screens show as it is. All three stay null
 * when the reply lacks them.
 */
open class BaseAPIResponse {
    @SerializedName("responsecode")
    var responsecode: String? = null

    @SerializedName("status")
    var status: String? = null

    @SerializedName("responsedetails")
    var responsedetails: String? = null

    override fun toString(): String =
        "${javaClass.simpleName}(responsecode=$responsecode, status=$status, responsedetails=$responsedetails)"
}
