/*
 * A no-argument callback whose invoke does nothing.
 */
package com.qualevex.dashboard.map

internal object GetDataFromActivityCallback : () -> Unit {
    override fun invoke() {
    }
}
