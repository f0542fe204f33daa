/*
 * Holds app-wide mutable values in the companion of an interface, so any class can read or set
 * them without an instance. Most fields are navigation flags, page-loaded flags and strings from
 * payment flows, each starting empty or false until some caller writes it. They are plain statics,
 * so they last only as long as the process and are shared by all screens.
 */
package com.qualevex

import com.qualevex.quickblox.models.SampleConfigs

interface AppConstant {

    companion object {

        var lastCurrency: String = ""
        var lastKhrAmount: String = ""
        var transactionPin: String = ""
        var totalSubmittedAmount: String = ""
        var selectedType: String = ""

        var AddTransactionAmountNavigationFrom: String = ""
        var navigateToPasswordFrom: String = ""

        var payFor: String = ""
        var operationState: String = ""
        var serviceId: String = ""
        var payVia: String = ""
        var Action = "OnProcessSuccess"
        var PhillipPaySuccessResponseCode = "00"
        var isEdited = false;

        var isMonthlyPageLoaded = false
        var isWeeklyPageLoaded = false
        var isDailyPageLoaded = false
        var isRangePageLoaded = false

        var isPayNevigationFromDashboard = false
        var isContactPresent = false
        var isContactLoading = false
        var isContactLoadingOnPermissionAccept = false
        var isUserExistInQuickBlox = false
        var isNavigateFromForgotPsw = false
        var navigateFrom = ""
        var bottomPannelVisibility = false
        var dashboardClick = false
        var isRegisteredUser = false
        var registrationID: String = ""

        /**
         * RX_TYPE_NOTIF, RX_TYPE_REFRESH_WALLET_BALANCE and COUNTRY_CODE_PREFIX are read-only
         * vals, while the other members can be reassigned.
         */
        val RX_TYPE_NOTIF = 1
        val RX_TYPE_REFRESH_WALLET_BALANCE = 2
        var onBackToContactRemainStateForSplit = false
        var navigateToCardsOrAccount = ""
        var fbEmail = ""
        var isDialogCancelled = false
        val COUNTRY_CODE_PREFIX = "+855"
        var mSampleConfigs: SampleConfigs? = null
    }
}
