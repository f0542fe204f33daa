package com.qualevex.utils

import android.view.View
import com.qualevex.R

/**
 * The bottom bar inside root (R.id.viewBottomNavigation). A tap on a tab marks it as the current
 * one and hands it to onItemSelected with the tapped view; enableX(true) only marks tab X, for
 * screens opened in other ways.
 */
class BottomNavigation(private val root: View, private val onItemSelected: (TabViews, View) -> Unit) {

    enum class TabViews(val id: Int) {
        HOME(R.id.homeTab), MAP(R.id.mapTab), ADD_FRIEND(R.id.addFriendTab), POINTS(R.id.pointsTab), PROFILE(R.id.profileTab)
    }

    init {
        TabViews.values().forEach { tab ->
            root.findViewById<View>(tab.id)?.setOnClickListener {
                select(tab)
                onItemSelected(tab, it)
            }
        }
    }

    fun enableHome(enable: Boolean) = enable(TabViews.HOME, enable)

    fun enableMap(enable: Boolean) = enable(TabViews.MAP, enable)

    fun enablePoints(enable: Boolean) = enable(TabViews.POINTS, enable)

    fun enableProfile(enable: Boolean) = enable(TabViews.PROFILE, enable)

    private fun enable(tab: TabViews, enable: Boolean) {
        if (enable) select(tab) else root.findViewById<View>(tab.id)?.let { mark(it, false) }
    }

    private fun select(selected: TabViews) {
        TabViews.values().forEach { tab -> root.findViewById<View>(tab.id)?.let { mark(it, tab == selected) } }
    }

    // The current tab is selected (for selector drawables) and fully opaque; the others are dimmed.
    private fun mark(tabView: View, current: Boolean) {
        tabView.isSelected = current
        tabView.alpha = if (current) 1f else 0.5f
    }
}
