/*
 * Response body that reads its "data" object into LoadProfileData and extends BaseAPIResponse.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

class LoadProfileAPIResponse(
        @SerializedName("data")
        val data: LoadProfileData
) : BaseAPIResponse()
