/*
 * Builds the bottom navigation bar over the activity's viewBottomNavigation view and sends each
 * tab selection to the matching HomeActivity show method. A new BottomNavigation is created on
 * every invoke, and the listener's second argument is ignored.
 */
package com.qualevex.dashboard

import android.view.View

import com.qualevex.R
import com.qualevex.utils.BottomNavigation

internal class BottomNavigationProvider(private val activity: HomeActivity) : () -> BottomNavigation {
    override fun invoke(): BottomNavigation {
        return BottomNavigation(activity.findViewById(R.id.viewBottomNavigation), { navigationItemSelected, _ ->
            when (navigationItemSelected) {
                BottomNavigation.TabViews.HOME -> activity.showTrending()
                BottomNavigation.TabViews.MAP -> activity.showMap()
                BottomNavigation.TabViews.ADD_FRIEND -> activity.showAddFriendFrag()
                // The POINTS tab opens the private chat through showPrivateChat, not a points
                // screen.
                BottomNavigation.TabViews.POINTS -> activity.showPrivateChat()
                BottomNavigation.TabViews.PROFILE -> activity.showProfile()
            }
        })
    }
}
