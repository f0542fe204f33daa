package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.User

/**
 * Elements are com.qualevex.data.User, not the Twitter SDK User model.
 */
data class FriendlistData(
    @SerializedName("friends")
    val friends: List<User>
)
