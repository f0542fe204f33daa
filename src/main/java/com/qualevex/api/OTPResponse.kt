/*
 * Reads the "jwt_token" string from an API reply into jwtToken.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

data class OTPResponse(
    @SerializedName("jwt_token")
    val jwtToken: String
) : BaseAPIResponse()
