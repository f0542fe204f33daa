/*
 * Empty callback, filling the send-request dialog's second action slot.
 */
package com.qualevex.dashboard.addfriend.fragments

internal object NoOpAction : Function0<Unit> {
    override fun invoke() {

    }
}
