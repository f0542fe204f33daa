/*
 * Gson maps one trend item with title and data, and imageUrl is the only nullable field, so users
 * must handle a missing image.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Trends (

    @SerializedName("image_url")
    val imageUrl: String?,

    @SerializedName("title")
    val title: String,

    @SerializedName("data")
    val data: String

) : Serializable
