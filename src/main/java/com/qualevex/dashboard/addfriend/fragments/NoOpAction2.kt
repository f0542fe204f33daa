package com.qualevex.dashboard.addfriend.fragments

/**
 * Stateless callback that does nothing; the object is a single shared instance.
 */
internal object NoOpAction2 : Function0<Unit> {
    override fun invoke() {

    }
}
