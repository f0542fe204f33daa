/*
 * Hides the keyboard, then decides whether to save the profile before going back. The first
 * branch, a changed but unsaved mobile number, is checked before the second, a valid number. Each
 * branch's success shows a toast and calls HomeActivity.goBack().
 */
package com.qualevex.dashboard.profile

import android.content.Context
import android.widget.Toast
import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.utils.hideKeyboard

class OnResumeAction(private val context: Context, private val profileFragment: ProfileSettingsFragment) : () -> Unit {
    override fun invoke() {
        profileFragment.rootView?.let { hideKeyboard(it) }
        when {
            // The first branch saves with false. When neither condition holds, nothing is saved
            // and no navigation happens.
            profileFragment.mobileChanged && !profileFragment.mobileSaved -> {
                // The context must be a HomeActivity, because both success callbacks cast it.
                profileFragment.saveProfile (false, onSuccess = {
                    Toast.makeText(profileFragment.activity, profileFragment.getString(R.string.mobile_number_not_saved), Toast.LENGTH_SHORT).show()
                    (context as HomeActivity).goBack()
                })
            }
            profileFragment.mobileValid() -> {
                profileFragment.saveProfile(true, onSuccess = {
                    Toast.makeText(profileFragment.activity, profileFragment.getString(R.string.profile_updated), Toast.LENGTH_SHORT).show()
                    (context as HomeActivity).goBack()
                })
            }
        }
    }
}
