package com.qualevex.dashboard

/**
 * Writes the stack trace to standard error; the error is not propagated further.
 */
object StackTracePrinter14 : (Throwable) -> Unit {

    override fun invoke(it: Throwable) = it.printStackTrace()
}
