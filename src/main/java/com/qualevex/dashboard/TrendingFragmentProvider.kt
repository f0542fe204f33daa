package com.qualevex.dashboard

import com.qualevex.dashboard.trending.TrendingFragment

/**
 * Returns a new TrendingFragment on every call; no instance is cached.
 */
object TrendingFragmentProvider : () -> TrendingFragment {

    override fun invoke() = TrendingFragment()
}
