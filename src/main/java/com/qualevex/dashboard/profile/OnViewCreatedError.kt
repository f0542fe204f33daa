/*
 * An error callback that prints the throwable's stack trace and does nothing else.
 */
package com.qualevex.dashboard.profile

object OnViewCreatedError : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
