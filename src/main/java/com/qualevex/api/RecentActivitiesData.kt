/*
 * Carries one page of recent activities as the "page" object plus the "recent_activities" array,
 * and is Serializable so it can be written with Java serialization.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.models.Page
import com.qualevex.data.models.RecentActivity
import java.io.Serializable
import java.util.ArrayList

data class RecentActivitiesData(
    @SerializedName("page") val page: Page,
    @SerializedName("recent_activities") val recentActivities: ArrayList<RecentActivity>
) : Serializable
