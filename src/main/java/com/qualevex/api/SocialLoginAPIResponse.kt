/*
 * Maps a social-login reply with an "already_registered" flag that defaults to false and an
 * optional user.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.User

class SocialLoginAPIResponse(
    @field:SerializedName("already_registered") internal val isAlreadyRegistered: Boolean = false,
    @SerializedName("user") internal val user: User? = null
) : BaseAPIResponse()
