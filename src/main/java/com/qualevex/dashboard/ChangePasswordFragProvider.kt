/*
 * Supplies a new ChangePasswordFrag on each invoke, as a factory function.
 */
package com.qualevex.dashboard

import com.qualevex.dashboard.profile.ChangePasswordFrag

internal object ChangePasswordFragProvider : () -> ChangePasswordFrag {
    override fun invoke(): ChangePasswordFrag {
        return ChangePasswordFrag()
    }
}
