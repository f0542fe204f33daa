/*
 * Carries one user's points entry parsed from JSON, with Gson mapping each serialized key onto a
 * property.
 */
package com.qualevex.data.models

import com.google.gson.annotations.SerializedName
import com.qualevex.data.Gender
import java.io.Serializable

/**
 * Points, rank and worth stay strings; only data and gender can be reassigned, and Java
 * serialization needs Gender to be Serializable too.
 */
data class Points(@SerializedName("image_url")
                  val imgUrl: String,@SerializedName("name")val name: String
                  , @SerializedName("username") val username: String
                  ,@SerializedName("point") val points:String
                  ,@SerializedName("rank") val rank: String,@SerializedName("worth")val worth: String
                  ,@SerializedName("date")val date: String,@SerializedName("userID")val userID:String,
                  @SerializedName("data")var data:String,@SerializedName("gender")
                  var gender: Gender):Serializable
