/*
 * One health tip with a title, body text and image URL; Serializable, so it can be passed through
 * Java serialization.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HealthTip(
    @SerializedName("title")
    val title: String,
    @SerializedName("data")
    val data: String,
    @SerializedName("image_url")
    val imageUrl: String?


) : Serializable
