/*
 * Supplies a new FavFriendListFragment on each invoke, acting as a no-argument factory function.
 */
package com.qualevex.dashboard

import com.qualevex.dashboard.profile.friendlist.FavFriendListFragment

internal object FavFriendListFragmentProvider : () -> FavFriendListFragment {
    override fun invoke(): FavFriendListFragment {
        return FavFriendListFragment()
    }
}
