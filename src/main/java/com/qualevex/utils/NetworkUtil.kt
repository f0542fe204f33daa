package com.qualevex.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    /**
     * 0 when there is no connected network (or no context), 1 on Wi-Fi and other networks, 2 on
     * mobile data.
     */
    fun getConnectivityStatus(context: Context?): Int {
        val info = (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
        if (info == null || !info.isConnected) return 0
        return if (info.type == ConnectivityManager.TYPE_MOBILE) 2 else 1
    }
}
