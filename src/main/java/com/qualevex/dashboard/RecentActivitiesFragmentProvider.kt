/*
 * Returns a fresh RecentActivitiesFragment on each invocation, so callers never share one
 * instance.
 */
package com.qualevex.dashboard

import com.qualevex.dashboard.recent_activity.RecentActivitiesFragment

object RecentActivitiesFragmentProvider : () -> RecentActivitiesFragment {

    override fun invoke() = RecentActivitiesFragment()
}
