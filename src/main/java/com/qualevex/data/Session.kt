/*
 * Session state: registration, login and social-connection flags plus the current user, all
 * defaulting to empty or false.
 */
package com.qualevex.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable, so writing a Session with a non-null user also needs User to be Serializable.
 */
data class Session(

        @SerializedName("instagramUserId")
        var isRegistered: Boolean = false,

        @SerializedName("isLoggedIn")
        var isLoggedIn: Boolean = false,

        @SerializedName("user")
        var user: User? = null,
        
        @SerializedName("isSocialConnected")
        var isSocialConnected: Boolean = false

) : Serializable
