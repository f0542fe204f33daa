/*
 * Carries a Twitter user id, user name, auth token and auth secret under JSON keys matching the
 * property names.
 */
package com.qualevex.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter defaults to an empty string, so Kotlin adds a no-argument constructor and keys
 * absent from the JSON stay empty.
 */
data class TwitterAuth(

        @SerializedName("twitterUserId")
        val twitterUserId: String = "",

        @SerializedName("twitterUserName")
        val twitterUserName: String = "",

        @SerializedName("twitterAuthToken")
        val twitterAuthToken: String = "",

        @SerializedName("twitterAuthSecret")
        val twitterAuthSecret: String = ""

)                                            : Serializable
