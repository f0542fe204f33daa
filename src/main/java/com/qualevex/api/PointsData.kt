/*
 * Holds the "points" array nested inside a points reply's data object.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.models.Points

data class PointsData(@SerializedName("points") val points: List<Points>)
