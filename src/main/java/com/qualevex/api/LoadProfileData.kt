package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.dashboard.profile.Six_photo_model
import com.qualevex.data.User
import java.io.Serializable
import java.util.ArrayList

/**
 * Java-serializing this also requires User and Six_photo_model to be Serializable.
 */
data class LoadProfileData(
        @SerializedName("user")
        val user: User,

@SerializedName("six_photo")
val six_photo: ArrayList<Six_photo_model>
) : Serializable
