/*
 * The default profile-settings tick action, a parameterless function that does nothing when
 * invoked.
 */
package com.qualevex.dashboard

typealias ShowProfileSettingsTickAction = () -> Unit

object ProfileSettingsTickAction : ShowProfileSettingsTickAction {

    override fun invoke() {
        // no-op.
    }

}
