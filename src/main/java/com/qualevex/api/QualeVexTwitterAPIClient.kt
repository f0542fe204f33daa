/*
 * Adds CustomService to the Twitter SDK client for the given session; getService builds it the
 * first time customService is read, and the lazy delegate returns that same instance afterwards.
 */
package com.qualevex.api

import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterSession

internal class QualeVexTwitterAPIClient(val session: TwitterSession) : TwitterApiClient(session) {
    val customService: CustomService by lazy {
        getService(CustomService::class.java)
    }
}
