package com.qualevex.start

import android.os.Build
import android.util.Base64
import com.google.gson.Gson
import com.qualevex.api.APIClient

/** Accounts made on the stand-in server through the app's own API client, for tests that start signed up. */
object Accounts {
    /** Returns the new account's user id. */
    fun signUp(email: String, password: String, mobile: String = "9876500001", username: String = email.substringBefore("@")): String {
        val response = APIClient.apiService.registerUser(
                email = email,
                deviceId = Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF),
                name = "Test User",
                dob = "12 / 05 / 1995",
                gender = "female",
                mobile = "+91-$mobile",
                password = password,
                latitude = "12.9716",
                longitude = "77.5946",
                deviceToken = "",
                username = username).blockingFirst()
        check(response.responsecode == "200") { "sign-up refused: ${response.status}" }
        return Gson().toJsonTree(response).asJsonObject.getAsJsonObject("user").get("userID").asString
    }
}
