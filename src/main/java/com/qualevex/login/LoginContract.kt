/*
 * Pairs the login screen's View with its Presenter. The view gathers input, shows toasts and
 * navigates, while the presenter judges email and password, runs login and forgot-password
 * requests and chooses the next screen from a Session.
 */
package com.qualevex.login

import android.content.Context
import android.support.annotation.StringRes
import com.qualevex.BasePresenter
import com.qualevex.BaseView
import com.qualevex.api.BaseAPIResponse
import com.qualevex.data.Session
import com.qualevex.data.store.AppData

interface LoginContract {

    interface View : BaseView<Presenter> {
        fun initListener()

        fun prepareLogin()

        fun hideKeyBoard(view: android.view.View?)

        fun setupUI()

        fun navigateSocialConnectActivity()

        fun navigateDashboardActivity()

        fun showToast(str: String)

        fun showToast(@StringRes res: Int)
    }

    interface Presenter : BasePresenter {

        fun isEmailValid(email: String): Boolean

        fun isPasswordValid(password: String): Boolean

        /**
         * force_login is a string flag; LoginActivity always passes no.
         */
        fun attemptLogin(appData: AppData, email: String, password: String, force_login: String, context: Context)

        fun determineNextActivity(session: Session)

        /**
         * Both callbacks default to no-ops, so a caller may leave either out.
         */
        fun forgotPassword(email: String, onApiResponse: (BaseAPIResponse) -> Unit = {},
                           onApiError: (Throwable) -> Unit = {})
    }
}
