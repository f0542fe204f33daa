/*
 * Handles the unfriend API reply: it hides the loader first, then reports success or failure with
 * a toast.
 */
package com.qualevex.dashboard.addfriend.fragments

import android.content.Context
import android.widget.Toast

import com.qualevex.R
import com.qualevex.api.FriendlistAPIResponse
import com.qualevex.dashboard.HomeActivity

internal class UnfriendResponseHandler(private val context: Context, val fragment: FriendProfileFrag) : Function1<FriendlistAPIResponse, Unit> {
    override fun invoke(response: FriendlistAPIResponse) {
        fragment.hideLoader()
        // Only the string code "200" counts as success: it toasts the unfriended user's name and,
        // when the context is HomeActivity, goes back. Any other code toasts a failure message.
        when (response.responsecode) {
            "200" -> {
                Toast.makeText(fragment.activity, fragment.getString(R.string.unfriended_user,fragment.user?.name), Toast.LENGTH_LONG).show()
                if (context is HomeActivity)
                    context.onBackPressed()
            }
            else -> Toast.makeText(fragment.activity, R.string.unable_to_unfriend, Toast.LENGTH_LONG).show()
        }
    }
}
