/*
 * Maps an API reply whose "data" object holds the favourite-user list.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

class SixPhotosFavFriendlistAPIResponse(@SerializedName("data") val data: SixPhotosFavFriendlistData) :
    BaseAPIResponse()
