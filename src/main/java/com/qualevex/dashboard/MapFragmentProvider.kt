/*
 * Supplies a new MapFragment on each invoke, as a factory function.
 */
package com.qualevex.dashboard

import com.qualevex.dashboard.map.MapFragment

internal object MapFragmentProvider : () -> MapFragment {
    override fun invoke(): MapFragment {
        return MapFragment()
    }
}
