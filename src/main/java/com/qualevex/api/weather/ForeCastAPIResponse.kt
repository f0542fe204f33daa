package com.qualevex.api.weather

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The forecast entries arrive under the JSON key "list".
 */
data class ForeCastAPIResponse(
    @SerializedName("list")
    val forecastList: List<ForeCast>
) : Serializable
