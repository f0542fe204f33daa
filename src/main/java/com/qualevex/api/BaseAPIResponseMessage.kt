package com.qualevex.api

import com.google.gson.annotations.SerializedName

/**
 * A reply that carries a text for the user under "message" beside the usual fields.
 */
class BaseAPIResponseMessage(
    @SerializedName("message")
    val message: String? = null
) : BaseAPIResponse()
