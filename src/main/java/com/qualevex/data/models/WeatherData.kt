/*
 * Pairs a weather API response with the time it was saved, as Gson stores them.
 */
package com.qualevex.data.models

import com.google.gson.annotations.SerializedName
import com.qualevex.api.weather.WeatherAPIResponse

import java.io.Serializable

data class WeatherData(
    @SerializedName("weather_data")
    val weatherData: WeatherAPIResponse,
    @SerializedName("saved_time")
    val savedTime: Long
) : Serializable
