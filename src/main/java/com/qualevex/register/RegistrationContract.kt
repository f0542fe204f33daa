/*
 * Defines the contract between the registration screen and its presenter. The view switches
 * between the password, personal, gender and OTP steps and shows toasts or loading, while the
 * presenter registers the user.
 */
package com.qualevex.register

import android.support.annotation.StringRes

import com.qualevex.BasePresenter
import com.qualevex.BaseView
import com.qualevex.data.SocialMediaConnections
import com.qualevex.data.User
import com.qualevex.data.store.AppData

interface RegistrationContract {
    interface View: BaseView<Presenter> {
        fun showPasswordFragment()
        fun showPersonalFragment()
        fun showGenderFragment()
        fun showMobileOTPFragment()

        fun showToast(@StringRes str:Int)
        fun showToast(str: String)
        fun showLoading()
        fun hideLoading()
        fun startRegistration(password: String?)
        fun navigateNextActivity()
        fun openLoginActivity(enableBack: Boolean)
        fun initClicks()
    }

    interface Presenter: BasePresenter {
        /**
         * The social details may be null when no social connection is supplied.
         */
        fun registerUser(appData: AppData, user: User, socialDetails: SocialMediaConnections?)
    }
}
