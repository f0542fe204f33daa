package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.dashboard.profile.SixPhoto
import com.qualevex.data.User
import java.io.Serializable
import java.util.ArrayList

/**
 * Java-serializing this also requires User and SixPhoto to be Serializable.
 */
data class LoadProfileData(
        @SerializedName("user")
        val user: User,

@SerializedName("six_photo")
val six_photo: ArrayList<SixPhoto>
) : Serializable
