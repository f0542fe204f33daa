/*
 * A do-nothing exit confirmation action that can be passed wherever a parameterless function is
 * expected.
 */
package com.qualevex.dashboard

typealias ShowExitConfirmAction = () -> Unit

object ExitConfirmAction : ShowExitConfirmAction {

    override fun invoke() {
        // no-op.
    }
}
