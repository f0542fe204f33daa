/*
 * Gson-mapped, Serializable record of a boost purchase package. Every field is a String defaulting
 * to empty, including prices, hours, timestamps and the activation flag, so callers must parse
 * them. The @field: target puts each JSON key on the backing field, which Gson reads by
 * reflection.
 */
package com.qualevex.data.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * With defaults on every parameter, Kotlin also generates a no-argument constructor; Gson can then
 * use it, so keys absent from the JSON keep "".
 */
data class BoostPackage(
    @field:SerializedName("google_play_product_id")
    val googlePlayProductId: String = "",

    @field:SerializedName("ranks_added")
    val ranksAdded: String = "",

    @field:SerializedName("valid_hours")
    val validHours: String = "",

    @field:SerializedName("price")
    val price: String = "",

    @field:SerializedName("localised_price")
    val localisedPrice : String = "",

    @field:SerializedName("buying_timestamp")
    val buyingTimestamp: String = "",

    @field:SerializedName("purchase_json")
    val purchaseJson: String = "",

    @field:SerializedName("product_description")
    val productDescription: String = "",

    @field:SerializedName("product_title")
    val productTitle : String = "",

    @field:SerializedName("orderId")
    val orderId : String = "",

    @field:SerializedName("purchase_token")
    val purchaseToken : String = "",

    @field:SerializedName("is_activated")
    val isActivated :String = "",

    @field:SerializedName("activation_time")
    val activationTime : String = "",

    @field:SerializedName("ad_type")
    val ad_type : String = ""
) : Serializable
