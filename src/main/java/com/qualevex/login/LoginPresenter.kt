/*
 * Drives the login screen: it validates the email and password, sends login and forgot-password
 * requests through the API service, and tells the view which loader, toast or screen to show. Each
 * request shows the loader, runs on a background scheduler, then hides the loader on the main
 * thread before branching on the response code string. A successful login stores a new Session in
 * AppData and then routes to social connect or dashboard, depending on which social profiles the
 * user has linked. The proceed dialog reruns attemptLogin with force login set to "yes".
 */
package com.qualevex.login

import android.content.Context
import android.os.Build
import android.support.v7.app.AlertDialog
import android.util.Base64
import android.util.Patterns

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.api.BaseAPIResponse
import com.qualevex.api.RegisterAPIResponse
import com.qualevex.data.Session
import com.qualevex.data.store.AppData

import io.fabric.sdk.android.Fabric
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

class LoginPresenter(val view: LoginContract.View) : LoginContract.Presenter {

    /**
     * The UI is set up before listeners are attached, so the listeners bind to views that already
     * exist.
     */
    override fun start() {
        view.setupUI()
        view.initListener()
    }

    /**
     * Method that evaluates if the provided password is valid
     */
    override fun isPasswordValid(password: String) = password.length > 4

    /**
     * Method that attempts to login with the provided [email] and [password].
     * If API call is successful, [determineNextActivity] is executed based on the [Session]
     * response.
     *
     * If API call is failing, a Toast will be shown based on the type of error
     */
    override fun attemptLogin(appData: AppData, email: String, password: String, force_login: String, context: Context) {
        view.showLoader()
        // The device id is Build.ID as UTF-8 bytes, Base64-encoded with the CRLF flag, so the same
        // build sends the same id on every login.
        val uuid = Base64.encodeToString(
                "${Build.ID}"
                        .toByteArray(Charsets.UTF_8), Base64.CRLF)
        // The request runs on the single shared background thread, and its result is delivered on
        // the main thread, so the view calls in both consumers run on the UI thread.
        APIClient.apiService
                .loginUser(
                        email = email,
                        deviceId = uuid,
                        password = password,
                        latitude = appData.latitude,
                        longitude = appData.longitude,
                        deviceToken = appData.deviceToken,
                        forceLogin = force_login)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<RegisterAPIResponse> { response ->
                    view.hideLoader()
                    // A null response or a null code becomes "", which falls to the generic error
                    // toast.
                    when (response?.responsecode ?: "") {
                        "200" -> {
                            // The user comes straight from the response and may be null, in which
                            // case isSocialConnected below ends up false.
                            val session = Session(true, true, response?.user)

                            // All three profiles must be present: the Facebook id must be non-null
                            // and non-blank, and the Instagram and Twitter URLs must be non-blank.
                            // For example, a user with a Facebook id and an Instagram URL but a
                            // blank Twitter URL gets false and is sent to social connect.
                            session.isSocialConnected = session.user?.fbUserId != null &&
                                    !session.user?.fbUserId.isNullOrBlank()
                                    && !session.user?.instagramURL.isNullOrBlank() &&
                                    !session.user?.twitterURL.isNullOrBlank()

                            // The session is saved on appData before navigation starts.
                            appData.session = session
                            determineNextActivity(session)
                        }
                        "201", "202" -> {
                            // The server's status text is shown when present; otherwise the fixed
                            // invalid-credentials message is used.
                            view.showToast(response?.status ?: "Invalid email or password.")
                        }
                        else -> {
                            view.showToast("Something went wrong, please try again later")
                        }
                    }
                }, Consumer { throwable ->
                    throwable.printStackTrace()
                    // Only a failed host lookup gets the no-internet message; every other error
                    // gets the generic retry message. Both branches hide the loader first.
                    if (throwable is UnknownHostException) {
                        view.hideLoader()
                        view.showToast(R.string.no_internet)
                    } else {
                        view.hideLoader()
                        view.showToast(R.string.try_again)
                    }
                })
    }

    /**
     * Method that validates if the provided email is valid. Returns a boolean value based on
     * the given criteria
     */
    override fun isEmailValid(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Method that determines which is the next activity when the user signs in
     */
    override fun determineNextActivity(session: Session) {
        // A session that is not fully social-connected always goes to social connect; only fully
        // connected sessions reach the dashboard.
        if (!session.isSocialConnected) {
            view.navigateSocialConnectActivity()
        } else {
            view.navigateDashboardActivity()
        }
    }

    override fun forgotPassword(email: String, onApiResponse: (BaseAPIResponse) -> Unit, onApiError: (Throwable) -> Unit) {
        view.showLoader()
        APIClient.apiService
                .forgotPassword(email)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<BaseAPIResponse> { response ->
                    view.hideLoader()
                    // The whole response is logged before branching, so non-200 replies are
                    // recorded too.
                    Crashlytics.log("Forgot Password Response: $response")
                    // Analytics calls are wrapped, and any exception they throw is ignored, so the
                    // toast and callback below still run.
                    try {
                        Answers.getInstance().logCustom(CustomEvent("Forgot Password Response: $response"))
                        Fabric.getLogger()?.d("forgot_password", response.toString())
                    } catch (e: Exception) {
                    }
                    // Every code branch passes the response to onApiResponse, so the caller gets
                    // non-200 replies too; only the toast text differs.
                    when (response?.responsecode ?: "") {
                        "200" -> {
                            view.showToast(R.string.forgot_password_success)
                            onApiResponse(response)
                        }
                        "201", "202" -> {
                            // A null or blank responsedetails falls back to the default email
                            // message.
                            view.showToast(response?.responsedetails.let { if(it.isNullOrBlank()) "Please enter valid email" else it})
                            onApiResponse(response)
                        }
                        "500" -> {
                            view.showToast("Please enter valid email")
                            onApiResponse(response)
                        }
                        else -> {
                            view.showToast("Something went wrong, please try again later")
                            onApiResponse(response)
                        }
                    }
                }, Consumer { throwable ->
                    throwable.printStackTrace()
                    view.hideLoader()
                    // The failure is logged and the loader hidden before onApiError runs.
                    Crashlytics.logException(throwable)
                    try {
                        Answers.getInstance().logCustom(CustomEvent("Forgot Password Response: ${throwable.message} $throwable"))
                        Fabric.getLogger()?.e("forgot_password", throwable.message, throwable)
                    } catch (e: Exception) {
                    }
                    onApiError(throwable)
                })
    }

    /**
     * Asks the user whether to proceed when already logged in on another device; on "Yes" the
     * login is attempted again with force login enabled
     */
    fun dialogOfProceed(appData: AppData, email: String, password: String, force_login: String, context: Context) {
        // The dialog uses the given context, so it needs one that can host a dialog.
        val adb = AlertDialog.Builder(context, R.style.AlertDialogCustom)
        adb.setTitle("QualeVex")
        adb.setMessage("Already logged in with another device.Do you want to proceed?")
        adb.setPositiveButton("Yes") { dialog, _ ->
            dialog.cancel()
            // The retry always passes "yes" as force login, whatever force_login value was passed
            // in.
            attemptLogin(appData, email, password, "yes", context)
        }
        adb.setNegativeButton("No") { dialog, _ -> dialog.cancel() }
        adb.show()
    }

}
