package com.qualevex.api

import com.google.gson.annotations.SerializedName

/**
 * expirationTime counts the seconds the applied package still runs, sent as text.
 */
class ApplyPackageAPIResponse(
    @SerializedName("expiration_time")
    val expirationTime: String = ""
) : BaseAPIResponse()
