/*
 * Handles the response to a timed block request. It hides the fragment's loader first. On response
 * code "200" it shows a toast naming the blocked user and goes back; otherwise it shows a failure
 * toast.
 */
package com.qualevex.dashboard.addfriend.fragments

import android.content.Context
import android.widget.Toast
import com.qualevex.R
import com.qualevex.api.FriendlistAPIResponse
import com.qualevex.dashboard.HomeActivity

class BlockForTimeHandler(private val mContext: Context, private val owner: FriendProfileFrag,
    private val timeAmmount: String, private val timeUnit: String
                          ) : (FriendlistAPIResponse) -> Unit {

    override fun invoke(friendlist: FriendlistAPIResponse) {
        owner.hideLoader()

        when (friendlist.responsecode) {
            "200" -> {
                Toast.makeText(owner.activity, owner.getString(R.string.blocked_user, owner.user?.name), Toast.LENGTH_LONG).show()

                // Going back only happens when the context is a HomeActivity; any other host keeps
                // the profile open.
                if (mContext is HomeActivity) {
                    mContext.onBackPressed()
                }
            }
            else -> {
                Toast.makeText(owner.activity, R.string.unable_to_block, Toast.LENGTH_LONG).show()
            }
        }

    }

}
