/*
 * Maps an API reply whose "data" object is parsed as PointsData.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

class PointsAPIResponse(@SerializedName("data") val data: PointsData) : BaseAPIResponse()
