/*
 * Describes one purchasable product as Gson reads it from JSON, keeping price, currency code,
 * subscription and trial periods as the strings received.
 */
package com.qualevex.data.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only timeInSec and isApplied are vars, so callers can set a time and an applied flag on a parsed
 * product; Serializable lets the whole object travel between components.
 */
data class ProductBuyModel(@SerializedName("productId")val productId:String,
                           @SerializedName("type") val type:String,
                           @SerializedName("price") val price:String,
                           @SerializedName("price_currency_code") val price_currency_code:String,
                           @SerializedName("description") val description:String,
                           @SerializedName("subscriptionPeriod")val subscriptionPeriod:String,
                           @SerializedName("freeTrialPeriod")val freeTrialPeriod:String,
                           @SerializedName("introductoryPrice")val introductoryPrice:String,
                           @SerializedName("title") val title:String,
                           @SerializedName("timeInSec")var timeInSec:Long,
                           @SerializedName("isApplied") var isApplied:Boolean):Serializable
