/*
 * Maps a search reply whose "data" object holds business and people results.
 */
package com.qualevex.api

import com.google.gson.annotations.SerializedName

class SearchResponse(@SerializedName("data") val data: SearchListData) : BaseAPIResponse()
