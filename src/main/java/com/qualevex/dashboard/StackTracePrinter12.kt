package com.qualevex.dashboard

/**
 * Prints the throwable's stack trace to standard error, then returns normally.
 */
object StackTracePrinter12 : (Throwable) -> Unit {

    override fun invoke(it: Throwable) = it.printStackTrace()
}
