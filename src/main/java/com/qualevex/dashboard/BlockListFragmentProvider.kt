/*
 * Supplies a new BlockListFragment each time it is invoked, acting as a no-argument factory
 * function.
 */
package com.qualevex.dashboard

import com.qualevex.dashboard.profile.blocklist.BlockListFragment

internal object BlockListFragmentProvider : () -> BlockListFragment {
    override fun invoke(): BlockListFragment {
        return BlockListFragment()
    }
}
