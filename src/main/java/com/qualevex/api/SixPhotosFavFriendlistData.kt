/*
 * Maps the JSON "favourite" array to a property named friends, so the Kotlin name differs from the
 * key.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName
import com.qualevex.data.User

data class SixPhotosFavFriendlistData(@SerializedName("favourite") val friends:List<User>)
