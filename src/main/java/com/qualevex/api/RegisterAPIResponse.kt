/*
 * Maps an API reply's "user" object, which defaults to null, so callers must null-check it.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.User

class RegisterAPIResponse(
    @SerializedName("user") internal val user: User? = null
) : BaseAPIResponse()
