/*
 * Handles a block request's response the same way as the timed variant: it hides the loader first,
 * then shows a success toast and goes back on "200", or shows an error toast.
 */
package com.qualevex.dashboard.addfriend.fragments

import android.content.Context
import android.widget.Toast
import com.qualevex.R
import com.qualevex.api.FriendlistAPIResponse
import com.qualevex.dashboard.HomeActivity

class BlockUserHandler(private val mContext: Context, private val owner: FriendProfileFrag
                          ) : (FriendlistAPIResponse) -> Unit {

    override fun invoke(friendlist: FriendlistAPIResponse) {

        owner.hideLoader()

        // Any code other than the exact string "200", including other 2xx codes, is treated as a
        // failure.
        when (friendlist.responsecode) {
            "200" -> {
                Toast.makeText(owner.activity, owner.getString(R.string.blocked_user, owner.user?.name), Toast.LENGTH_LONG).show()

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
