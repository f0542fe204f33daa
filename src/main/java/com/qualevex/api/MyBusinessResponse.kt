/*
 * Maps an API reply whose singular "business" key holds a list of Business models.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.models.Business
import java.util.ArrayList

class MyBusinessResponse(
    @SerializedName("business") val businesses: ArrayList<Business>
) :
    BaseAPIResponse()
