/*
 * Handles a tap by asking the fragment to show a send-request dialog, passing
 * LoadProfileAfterRequest and NoOpAction as its two callbacks.
 */
package com.qualevex.dashboard.addfriend.fragments

import android.view.View

internal class FriendRequestClickListener(val fragment: FriendProfileFrag) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showDialogSendRequest("QualeVex","Once your friend request is accepted, you will earn 10 social points. To earn more points add this user in person instead.",
                LoadProfileAfterRequest(this),NoOpAction)
    }
}
