/*
 * Gender values that Gson reads and writes as the JSON strings male and female.
 */
package com.qualevex.data

import com.google.gson.annotations.SerializedName

enum class Gender {
    @SerializedName(value = "male")
    MALE,
    @SerializedName(value = "female")
    FEMALE
}
