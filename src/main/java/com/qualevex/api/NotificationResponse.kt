/*
 * Maps an API reply's "notifications" array to NotificationModel items on top of BaseAPIResponse.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.models.NotificationModel

data class NotificationResponse(
    @SerializedName("notifications") val notifications: List<NotificationModel>
) : BaseAPIResponse()
