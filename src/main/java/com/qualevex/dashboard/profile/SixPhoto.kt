/*
 * One photo entry as sent by the server and mapped by Gson; every field, including the count and
 * the flags, is held as a string.
 */
package com.qualevex.dashboard.profile

import com.google.gson.annotations.SerializedName

data class SixPhoto(
    @SerializedName("image_id") var image_id: String = "",
    @SerializedName("isSeen") var isSeen: String = "",
    @SerializedName("fav_count") var fav_count: String = "",
    @SerializedName("img_url") var img_url: String = "",
    @SerializedName("is_favourite") var is_fav: String = "",
    @SerializedName("photo_position") var photo_position: String = "")
