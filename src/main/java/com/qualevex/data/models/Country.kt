/*
 * Maps one country from JSON through Gson, carrying its state names as plain strings plus dial and
 * country codes; data-class equality compares all four fields.
 */
package com.qualevex.data.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Country(
    @SerializedName("country_name")
    val countryName:String,
    @SerializedName("states")
    val states:List<String>,
    @SerializedName("dial_code")
    val dialCode:String,
    @SerializedName("code")
    val countryCode:String,
) : Serializable
