/*
 * Gson response body that reads its "data" object into FriendlistData and extends BaseAPIResponse.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

class FriendlistAPIResponse(
    @SerializedName("data")
    val data: FriendlistData
) : BaseAPIResponse()
