/*
 * Describes one linked social account, with each Kotlin property tied to its JSON key;
 * auth_provider must match a SocialMedia constant name.
 */
package com.qualevex.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Not every parameter has a default, so there is no no-argument constructor; a Gson-built instance
 * then leaves a missing email, mobile or facebookFriends null.
 */
data class SocialMediaConnections(

        @SerializedName("auth_provider")
        val socialMedia: SocialMedia,

        @SerializedName("friendcount")
        val friendCount: Int,

        @SerializedName("social_id")
        val soacialID: String,

        @SerializedName("profileimage")
        val profileImage: String,

        @SerializedName("name")
        val name: String,

        @SerializedName("profileURL")
        val profileURL: String,

        @SerializedName("email")
        val email: String = "",
        @SerializedName("mobile")
        val mobile: String = "",
        @SerializedName("facebookFriends")
        val facebookFriends: String = ""

) : Serializable
