/*
 * An error handler that prints the stack trace of any Throwable it receives and does nothing else
 * with it.
 */
package com.qualevex.dashboard

object StackTracePrinter : (Throwable) -> Unit {

    override fun invoke(it: Throwable) = it.printStackTrace()
}
