package com.qualevex.loginoptions

import android.support.annotation.StringRes

import com.qualevex.BasePresenter
import com.qualevex.BaseView
import com.qualevex.api.BaseAPIResponse
import com.qualevex.data.Session
import com.qualevex.data.store.AppData

/**
 * Contract between the sign-in options screen and its presenter. The presenter decides, the view
 * shows results and navigates.
 */
interface SigninOptionsContract {
    interface View : BaseView<Presenter> {
        fun setupUI()
        fun initListener()

        fun hideKeyBoard(view: android.view.View?)
        fun prepareLogin()

        /**
         * Show toast informing the user the reason for the error
         */
        fun showToast(errorName: String)

        /**
         * Show toast informing the user the reason for the error
         */
        fun showToast(@StringRes errorName: Int)

        /**
         * Method to navigate to the appropriate activity
         */
        fun navigateSocialConnectActivity()
        /**
         * Alternative to navigateSocialConnectActivity. determineNextActivity picks exactly one of
         * the two for a session.
         */
        fun navigateDashboardActivity()

    }

    /**
     * forgotPassword defaults both callbacks to no-ops, so a caller may pass only the email.
     * attemptLogin here takes no force-login flag or context.
     */
    interface Presenter : BasePresenter {

        /**
         * Method that validates the password as per the criteria defined.
         */
        fun isPasswordValid(password: String): Boolean

        /**
         * Method that attempts and login and sign in into the app
         */
        fun attemptLogin(appData: AppData, email: String, password: String)

        /**
         * Method that determines which is the next activity to be launched
         */
        fun determineNextActivity(session: Session)

        /**
         * Method that validates if the entered email address is valid.
         */
        fun isEmailValid(email: String): Boolean

        /**
         * Method that executes forgot password call for given [email]. If successful [onApiResponse]
         * will be called to perform some action based on the response else [onApiError] will be
         * called to inform the error.
         */
        fun forgotPassword(email: String, onApiResponse: (BaseAPIResponse) -> Unit = { _ -> }, onApiError: (Throwable) -> Unit = { _ -> })
    }
}
