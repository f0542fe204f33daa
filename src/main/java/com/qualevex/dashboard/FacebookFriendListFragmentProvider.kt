/*
 * Supplies a new FacebookFriendListFragment on each invoke, acting as a no-argument factory
 * function.
 */
package com.qualevex.dashboard

import com.qualevex.dashboard.profile.facebookfriendlist.FacebookFriendListFragment

internal object FacebookFriendListFragmentProvider : () -> FacebookFriendListFragment {
    override fun invoke(): FacebookFriendListFragment {
        return FacebookFriendListFragment()
    }
}
