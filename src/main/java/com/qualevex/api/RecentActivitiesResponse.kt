/*
 * Maps an API reply whose "data" object holds paged recent activities.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

class RecentActivitiesResponse(@SerializedName("data") val data: RecentActivitiesData) :
    BaseAPIResponse()
