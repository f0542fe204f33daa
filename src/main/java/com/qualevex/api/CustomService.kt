/*
 * Retrofit interface for one extra Twitter endpoint, which loads a single user by numeric ID.
 */
package com.qualevex.api

import com.twitter.sdk.android.core.models.User
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

internal interface CustomService {

    @GET("/1.1/users/show.json")
    fun show(@Query("user_id") id: Long): Call<User>

}
