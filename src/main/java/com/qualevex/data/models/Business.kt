/*
 * Holds one business record that Gson reads from JSON, with each property bound to a snake_case
 * key through @SerializedName. It nests Category objects for both the category list and the
 * primary category. It implements java.io.Serializable so the whole object can be serialized,
 * which works only because Category is Serializable too.
 */
package com.qualevex.data.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every scalar value, including latitude, longitude, rating and the opening days and hours, is
 * kept as a String, so any numeric or time use needs parsing by the caller.
 */
data class Business(
    @SerializedName("business_id")
    val businessId:String,
    @SerializedName("business_title")
    val businessTitle:String,
    @SerializedName("address")
    val address:String,
    @SerializedName("country")
    val country:String,
    @SerializedName("state")
    val state:String,
    @SerializedName("city")
    val city:String,
    @SerializedName("pin")
    val pin:String,
    @SerializedName("image_url")
    val imgURL:String,
    @SerializedName("contact")
    val contact:String,
    @SerializedName("email")
    val email:String,
    @SerializedName("day_open_from")
    val dayOpenFrom:String,
    @SerializedName("day_open_to")
    val dayOpenTo:String,
    @SerializedName("hours_open_from")
    val hoursOpenFrom:String,
    @SerializedName("hours_open_to")
    val hoursOpenTo:String,
    @SerializedName("latitude")
    val latitude:String,
    @SerializedName("longitude")
    val longitude:String,
    @SerializedName("rating")
    val rating:String,
    @SerializedName("status")
    val status: String,
    @SerializedName("categories")
    val categories: List<Category>,
    @SerializedName("primary_category")
    val primaryCategory: Category,
) : Serializable
