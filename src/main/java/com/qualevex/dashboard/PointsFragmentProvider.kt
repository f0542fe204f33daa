/*
 * Supplies a new PointsFragment on each invoke, as a factory function.
 */
package com.qualevex.dashboard

import com.qualevex.dashboard.points.PointsFragment

internal object PointsFragmentProvider : () -> PointsFragment {
    override fun invoke(): PointsFragment {
        return PointsFragment()
    }
}
