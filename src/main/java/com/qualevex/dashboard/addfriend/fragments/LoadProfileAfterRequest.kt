/*
 * Callback that calls the fragment's loadProfile with the session user ID (or an empty string),
 * Build.ID Base64-encoded, the device token, the shown user's ID and true.
 */
package com.qualevex.dashboard.addfriend.fragments

import android.os.Build
import android.util.Base64

internal class LoadProfileAfterRequest(private val listener: FriendRequestClickListener) : Function0<Unit> {
    override fun invoke() {
        // Requires appData and the shown user's userID to be non-null, since both are forced with
        // !!.
        listener.fragment.loadProfile(listener.fragment.appData!!.session?.user?.userID?: "",
                Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                listener.fragment.appData!!.deviceToken,listener.fragment.user?.userID!!,true);
    }
}
