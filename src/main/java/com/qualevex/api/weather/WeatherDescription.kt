package com.qualevex.api.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One condition, such as "light rain".
 */
data class WeatherDescription(
    @SerializedName("description")
    val description: String
) : Serializable
