package com.qualevex.api.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Temperatures in degrees Celsius, humidity in percent, pressure in mb. maxTemp is read from
 * "temp_max".
 */
data class WeatherMain(
    @SerializedName("temp")
    val temp: Double,

    @SerializedName("temp_max")
    val maxTemp: Double,

    @SerializedName("humidity")
    val humidity: Double,

    @SerializedName("pressure")
    val pressure: Double
) : Serializable
