package com.qualevex.api.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One forecast reading. dateText is "yyyy-MM-dd HH:mm:ss", read from "dt_txt".
 */
data class ForeCast(
    @SerializedName("dt_txt")
    val dateText: String,

    @SerializedName("main")
    val main: WeatherMain,

    @SerializedName("weather")
    val weather: List<WeatherDescription>
) : Serializable
