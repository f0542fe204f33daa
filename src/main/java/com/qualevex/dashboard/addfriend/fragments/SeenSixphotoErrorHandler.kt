/*
 * Throwable callback that only computes whether the failure is an UnknownHostException.
 */
package com.qualevex.dashboard.addfriend.fragments

import java.net.UnknownHostException

object SeenSixphotoErrorHandler : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        val unknownhost = (e is UnknownHostException)
        }
    }
