/*
 * Supplies a new FriendListFragment on each invoke, acting as a no-argument factory function.
 */
package com.qualevex.dashboard

import com.qualevex.dashboard.profile.friendlist.FriendListFragment

internal object FriendListFragmentProvider : () -> FriendListFragment {
    override fun invoke(): FriendListFragment {
        return FriendListFragment()
    }
}
