/*
 * Reads the JSON array under the singular key "health_tip" into the plural healthTips.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

data class HealthtipsData(
    @SerializedName("health_tip")
    val healthTips: List<HealthTip>

)
