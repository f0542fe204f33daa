/*
 * Receives a failure and checks whether it is an UnknownHostException.
 */
package com.qualevex.dashboard.profile

import java.net.UnknownHostException

class WatchAdsErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        val isUnknownHost = t is UnknownHostException
    }
}
