/*
 * Holds one recent-activity row read from JSON by Gson, Serializable so it can be passed whole.
 */
package com.qualevex.data.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * friendUserID comes from the friend_user_id key and may be omitted in Kotlin constructor calls.
 */
data class RecentActivity(@SerializedName("imgUrl")val imgUrl: String,
                          @SerializedName("description")val description: String,
                          @SerializedName("time")val time: String,
                          @SerializedName("friend_user_id")val friendUserID: String = ""):Serializable
