/*
 * Error callback that prints the Throwable's stack trace and nothing else.
 */
package com.qualevex.register

object ErrorPrinter : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        error.printStackTrace()
    }

}
