/*
 * Returns a new SearchFragment on every call; no instance is cached or reused.
 */
package com.qualevex.dashboard

import com.qualevex.dashboard.search.SearchFragment

object SearchFragmentProvider : () -> SearchFragment {

    override fun invoke() = SearchFragment()
}
