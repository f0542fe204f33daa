/*
 * Sends a new user's sign-up to the API, using social or plain registration, and moves the view on
 * according to the response code. registerUser shows loading, makes the request on a background
 * thread and handles the result on the main thread. On success it stores a logged-in Session in
 * AppData. For Facebook sign-ups only, it then calls syncFacebookFriendlist before navigating on.
 * start only asks the view to wire its clicks.
 */
package com.qualevex.register

import android.os.Build
import android.util.Base64

import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.data.Session
import com.qualevex.data.SocialMedia
import com.qualevex.data.SocialMediaConnections
import com.qualevex.data.User
import com.qualevex.data.store.AppData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

class RegistrationPresenter(val view:RegistrationContract.View) : RegistrationContract.Presenter {

    override fun start() {
        view.initClicks()
    }

    /**
     * Fields of user and socialDetails go straight into the request, and user.userID is filled in
     * from the response on success.
     */
    override fun registerUser(appData: AppData, user: User, socialDetails: SocialMediaConnections?) {
        view.showLoading()
        // Social sign-up when a social account id is known, plain registration otherwise
        val apiResponse = if(socialDetails != null && !socialDetails.soacialID.isNullOrBlank())
            // Both branches build a deviceId from the current epoch milliseconds, a space and
            // Build.ID, and a deviceToken from the milliseconds alone, each Base64-encoded with
            // CRLF line breaks. The social branch passes them positionally, so the argument order
            // must match the service method's parameter order.
            APIClient.apiService.socialRegister(
                    Base64.encodeToString((System.currentTimeMillis().toString()+" "+Build.ID).toByteArray(),Base64.CRLF),
                    Base64.encodeToString(System.currentTimeMillis().toString().toByteArray(),Base64.CRLF),
                    socialDetails.socialMedia.name.toLowerCase(),
                    socialDetails.soacialID,
                    user.name,
                    socialDetails.friendCount.toString(),
                    socialDetails.profileImage,
                    socialDetails.profileURL,
                    user.userName,
                    user.email,
                    user.dob,
                    user.gender.name.toLowerCase(),
                    user.mobileNumber,
                    user.password,appData.latitude,appData.longitude)
        else APIClient.apiService.registerUser(
                email = user.email,
                deviceId = Base64.encodeToString((System.currentTimeMillis().toString()+" "+Build.ID).toByteArray(),Base64.CRLF),
                name = user.name,
                dob = user.dob,
                gender = user.gender.name.toLowerCase(),
                mobile = user.mobileNumber,
                password = user.password,
                latitude = appData.latitude,
                longitude = appData.longitude,
                deviceToken = Base64.encodeToString(System.currentTimeMillis().toString().toByteArray(),Base64.CRLF),
                username = user.userName)
        // Subscribing on Schedulers.single() keeps the network call off the UI thread, and
        // observeOn brings results back so the view is only touched on the main thread. The
        // disposable is handed to the view to hold.
        view.addDisposable(apiResponse.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            view.hideLoading()
            // A missing response or response code becomes an empty string, which falls to the
            // generic error branch.
            when(it?.responsecode ?: "") {
                "200" -> {

                    // A response without a user leaves userID empty rather than null.
                    user.userID = it?.user?.userID ?: ""
                    // The session is saved before any friend sync, because syncFacebookFriendlist
                    // reads this userID back from appData.
                    appData.session = Session(true,true,user)
                    if(socialDetails?.socialMedia == SocialMedia.FACEBOOK) {
                        syncFacebookFriendlist(appData, socialDetails)
                    } else {
                        view.navigateNextActivity()
                    }
                }
                "201", "202" -> {
                    // Codes 201 and 202 mean a duplicate. A status mentioning mobile, in any
                    // letter case, sends the user back to OTP entry. Anything else, including a
                    // null status, goes back to the personal details step with the default
                    // message.
                    if(it.status?.contains("mobile",true) == true) {
                        view.showToast(it.status ?: "Mobile No. already registered.")
                        view.showMobileOTPFragment()
                    } else {
                        view.showToast(it.status ?: "Email ID / Username already registered.")
                        view.showPersonalFragment()
                    }
                }
                else -> {
                    view.showToast("Something went wrong, please try again later")
                }
            }
        }, Consumer {
            it.printStackTrace()
            // Only an unresolved host is reported as no internet, and every other failure gets the
            // retry message.
            if (it is UnknownHostException) {
                view.hideLoading()
                view.showToast(R.string.no_internet)
            } else {
                view.hideLoading()
                view.showToast(R.string.try_again)
            }
        }))
    }

    /**
     * Uploads the Facebook friend list for the newly registered user and moves on only when the
     * server answers. Any error shows the no-internet message and leaves the user on this screen.
     */
    private fun syncFacebookFriendlist(appData: AppData, socialDetails: SocialMediaConnections?) {
        view.showLoading()
        // Here the device id is Build.ID alone, and the token comes from appData.deviceToken
        // rather than a timestamp.
        APIClient.apiService.syncFacebookFriendList(appData.session?.user?.userID ?: "",
                Base64.encodeToString(Build.ID.toString().toByteArray(),Base64.CRLF), appData.deviceToken,
                socialDetails?.facebookFriends ?: "")
                .subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = { response ->
                            view.hideLoading()
                            view.navigateNextActivity()
                        }, onError = {
                    view.hideLoading()
                    view.showToast(R.string.no_internet)
                    it.printStackTrace()
                })
    }
}
