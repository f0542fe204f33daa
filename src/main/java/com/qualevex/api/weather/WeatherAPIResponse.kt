package com.qualevex.api.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Current weather. The place name comes under the JSON key "name".
 */
data class WeatherAPIResponse(
    @SerializedName("main")
    val main: WeatherMain,

    @SerializedName("weather")
    val weather: List<WeatherDescription>,

    @SerializedName("name")
    val locationName: String
) : Serializable
