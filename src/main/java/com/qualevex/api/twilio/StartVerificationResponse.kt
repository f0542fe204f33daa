/*
 * Gson builds this from the startVerification reply, including carrier, cellphone flag, uuid, and
 * secondsExpire taken from the JSON seconds_to_expire value.
 */
package com.qualevex.api.twilio

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class StartVerificationResponse (

    @SerializedName("carrier")
    val carrier: String,

    @SerializedName("is_cellphone")
    val isCellPhone: Boolean,

    @SerializedName("message")
    val message: String,

    @SerializedName("seconds_to_expire")
    val secondsExpire: Int,

    @SerializedName("uuid")
    val uuid: String,

    @SerializedName("success")
    val success: Boolean


) : Serializable
