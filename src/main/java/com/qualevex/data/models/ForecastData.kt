/*
 * Pairs a Gson-mapped weather forecast response with the time it was saved, as Java-serializable
 * data.
 */
package com.qualevex.data.models

import com.google.gson.annotations.SerializedName
import com.qualevex.api.weather.ForeCastAPIResponse

import java.io.Serializable

data class ForecastData (
        @SerializedName("forecast_data")
        val forecast: ForeCastAPIResponse,
        @SerializedName("saved_time")
        val savedTime: Long
) : Serializable
