/*
 * Holds the boost packages from the JSON "packages" array; Java serialization also needs
 * BoostPackage to be Serializable.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.models.BoostPackage
import java.io.Serializable

data class LoadPackagesData(
    @SerializedName("packages")
    val packages: List<BoostPackage>
) : Serializable
