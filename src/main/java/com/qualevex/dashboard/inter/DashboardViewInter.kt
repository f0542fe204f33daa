/*
 * Contract a dashboard screen fulfils so callers can switch its drawer, push map settings and read
 * two filter checkboxes.
 */
package com.qualevex.dashboard.inter

import com.qualevex.api.Settings

interface DashboardViewInter {
    fun toggleDrawerView(enableCommonView: Boolean)
    fun toggleDrawerGesture(isUnlock: Boolean)
    fun updateMapSettings(settings: Settings?)

    fun isShowFriendsChecked(): Boolean
    fun isShowNewUsersChecked(): Boolean
}
