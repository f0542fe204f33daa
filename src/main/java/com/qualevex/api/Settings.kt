/*
 * Holds visibility, approachability, friends-only and ghost mode settings, each kept as a raw
 * String, so callers must interpret the values themselves; it is Serializable for Java
 * serialization.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Settings(
    @SerializedName("desired_visibility") val desiredVisibility: String,
    @SerializedName("own_visibility") val ownVisibility: String,
    @SerializedName("approachability") val approachability: String,
    @SerializedName("friendsonlyvisible") val friendsonlyvisible: String,
    @SerializedName("ghost_mode") val ghostMode: String
) : Serializable
