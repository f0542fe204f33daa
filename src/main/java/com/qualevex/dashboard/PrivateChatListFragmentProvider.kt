/*
 * Each invoke builds a new PrivateChatListFragment and a new Bundle holding isFromBottomBar set to
 * true. The bundle is attached as the fragment's arguments before it is returned, so separate
 * calls never share a fragment or bundle.
 */
package com.qualevex.dashboard

import android.os.Bundle

import com.qualevex.dashboard.Chat.PrivateChatListFragment

internal object PrivateChatListFragmentProvider : () -> PrivateChatListFragment {
    override fun invoke(): PrivateChatListFragment {
        val privateChatListFragment = PrivateChatListFragment()
        val bundle = Bundle()
        bundle.putBoolean("isFromBottomBar",true)
        privateChatListFragment.arguments=bundle
        return privateChatListFragment
    }
}
