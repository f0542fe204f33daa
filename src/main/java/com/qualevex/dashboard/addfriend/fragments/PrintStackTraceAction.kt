/*
 * Error callback that only prints the given throwable's stack trace.
 */
package com.qualevex.dashboard.addfriend.fragments

internal object PrintStackTraceAction : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
