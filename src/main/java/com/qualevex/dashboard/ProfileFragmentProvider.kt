/*
 * Creates a new ProfileFragment on every call, so no instance is shared between uses.
 */
package com.qualevex.dashboard

import com.qualevex.dashboard.profile.ProfileFragment

object ProfileFragmentProvider : () -> ProfileFragment {

    override fun invoke() = ProfileFragment()
}
