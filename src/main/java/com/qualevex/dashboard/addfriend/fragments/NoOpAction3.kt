package com.qualevex.dashboard.addfriend.fragments

/**
 * Stateless callback that does nothing, for places that need a no-argument action.
 */
internal object NoOpAction3 : Function0<Unit> {
    override fun invoke() {

    }
}
