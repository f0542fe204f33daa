/*
 * A shared callback that takes no arguments and does nothing.
 */
package com.qualevex.dashboard.profile

object OnPauseDone : () -> Unit {
    override fun invoke() {
    }
}
