/*
 * Runs the mobile-number and one-time-code step of registration. A verification request is sent
 * with the typed dial code and number, and on success the OTP field replaces the mobile field and
 * a countdown starts. While the countdown runs, the resend link is disabled; when it ends or is
 * stopped, the link is enabled again. Checking a code stores a result callback in postApiTask.
 * Both the check request and onOTPReceived report to that callback. otpVerified and originalMobile
 * together decide whether a later edit to the number throws away a verified code.
 */
package com.qualevex.register

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.os.SystemClock
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatEditText
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.api.OTPResponse
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.utils.getCountries
import com.qualevex.utils.toTimeString
import com.jakewharton.rxbinding2.widget.RxTextView
import com.twilio.verification.TwilioVerification
import com.twilio.verification.external.VerificationStatus
import com.twilio.verification.external.Via

import io.fabric.sdk.android.Fabric
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.json.JSONObject

import retrofit2.HttpException

class MobileOTPFragment : Fragment() {
    /**
     * Set in onAttach. The lazy SmsRetriever client force-unwraps it, so that client must not be
     * touched before the fragment is attached.
     */
    var mContext: Context? = null
    var rootView: View? = null
    /**
     * Set to true only by a successful result callback. Cleared by the mobile text watcher when
     * the number changes, and read in onResume to decide whether to wipe the OTP field.
     */
    var otpVerified: Boolean = false
    lateinit var twilioVerification: TwilioVerification
    var twilioState: VerificationStatus.State? = null

    /**
     * Built on first use from the attached context, not at construction, because no context exists
     * before onAttach.
     */
    private val client by lazy {
        SmsRetriever.getClient(mContext!!)
    }

    private val otpReceiver by lazy { OtpReceiverProvider(this)() }

    private val smsReceiver by lazy { SmsReceiverProvider(this)() }

    private val geoCodeObservable : Observable<String> by lazy { GeoCodeObservableProvider(this)() }

    /**
     * Starts at SHOWING_MOBILE and moves to SHOWING_OTP once a code has been sent. onResume resets
     * ALL_DONE back to SHOWING_MOBILE.
     */
    var state = STATE.SHOWING_MOBILE
    /**
     * The number captured in onResume once verified. Edits that still equal it keep the
     * verification.
     */
    private var originalMobile = ""

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_mobile_otp, container, false)
        // Retaining the instance keeps fields such as otpVerified, state and the pending requests
        // across configuration changes, while the view is inflated again each time.
        retainInstance = true
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // twilioVerification is lateinit, so this has to run before anything starts a
            // verification with it. Without an activity it stays unset.
            twilioVerification =  TwilioVerification(it)

            if(it is RegistrationActivity) {
                it.setupUI(rootView?.findViewById<ConstraintLayout>(R.id.constraintMobileOtp))
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // An unverified visit starts clean, with an empty code and a stopped countdown. A verified
        // visit records the current number as the baseline the text watcher compares against.
        if(!otpVerified) {
            //Clear any old OTP value
            rootView?.findViewById<AppCompatEditText>(R.id.edOTP)?.setText("")
            stopTimer()
        }
        else
            originalMobile = mobileNo

        //Once the flow is ALL_DONE, show the mobile field again instead of the OTP field
        if(state == MobileOTPFragment.STATE.ALL_DONE) {
            rootView?.findViewById<LinearLayout>(R.id.mobileLayout)?.visibility = View.VISIBLE
            rootView?.findViewById<AppCompatEditText>(R.id.edOTP)?.visibility = View.GONE
            rootView?.findViewById<TextView>(R.id.tvResendOTP)?.visibility = View.GONE
            stopTimer()
            state  =  MobileOTPFragment.STATE.SHOWING_MOBILE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Resending goes through the same request path as the first send, which also restarts the
        // countdown.
        rootView?.findViewById<TextView>(R.id.tvResendOTP)?.setOnClickListener {
            getOTPToken()
        }

        rootView?.findViewById<ImageView>(R.id.ivNext)?.setOnClickListener(MobileOtpClickListener(this))

        rootView?.findViewById<AppCompatEditText>(R.id.edMobileISDCode)?.setOnClickListener(CountryClickListener(this))

        // The observable supplies a country ISO code. Each country whose code matches it, ignoring
        // case, writes its dial code into the ISD field in list order, so the last match wins.
        // With no match the field is left as it was.
        geoCodeObservable
                        .subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = { it.printStackTrace() }, onNext = { code ->
                            val countries = activity!!.getCountries()

                            //Find out the country ISD code based on the Country ISO code
                            val index: List<Int> = countries.indices
                                    .filter { countries[it].countryCode.equals(code, ignoreCase = true) }
                                    .toList()

                            for (i in index)
                                if (countries[i].countryCode.equals(code, ignoreCase = true))
                                    rootView?.findViewById<AppCompatEditText>(R.id.edMobileISDCode)?.setText(countries[i].dialCode)

                        })

        //The initial value is skipped. Once the OTP has been verified, any change to the mobile number
        //resets otpVerified and clears the OTP field.
        rootView?.findViewById<AppCompatEditText>(R.id.edMobile)?.let {
            // The subscription emits on every keystroke, but it only acts when a verified number
            // is actually changed from the recorded baseline.
            RxTextView.textChanges(it).skipInitialValue().subscribe {
                if(otpVerified && it.toString() != originalMobile) {
                    otpVerified = false
                    rootView?.findViewById<AppCompatEditText>(R.id.edOTP)?.setText("")
                }
            }
        }
    }

    /**
     * Only works inside RegistrationActivity. The view switch to the OTP field runs only after the
     * send request succeeds, so a failed send leaves the mobile field showing.
     */
    fun getOTPToken() {
        activity?.let {activity ->
            if(activity is RegistrationActivity) {
                callFetchOTPApi(activity.enteredUser, activity.appData, {
                    rootView?.findViewById<LinearLayout>(R.id.mobileLayout)?.visibility = View.GONE
                    rootView?.findViewById<AppCompatEditText>(R.id.edOTP)?.visibility = View.VISIBLE
                    rootView?.findViewById<TextView>(R.id.tvResendOTP)?.visibility = View.VISIBLE
                    state = STATE.SHOWING_OTP
                })
            }
        }
    }

    private fun requestOTP(response: OTPResponse) {
        twilioVerification.startVerification(response.jwtToken, Via.SMS)

        val task = client.startSmsRetriever()

        task.addOnSuccessListener(RequestOtpSuccessListener())
        task.addOnFailureListener(RequestOtpFailureListener())

        activity?.registerReceiver(otpReceiver, otpIntent)

        activity?.registerReceiver(smsReceiver, smsIntent)

        postApiTask = { success ->
            if(success) {
                Toast.makeText(activity, R.string.mobile_verified, Toast.LENGTH_LONG).show()
                otpVerified = true

                (activity as? RegistrationActivity)?.showPasswordFragment()
            }
            else {
                Toast.makeText(activity, getString(R.string.error_invalid_otp), Toast.LENGTH_LONG).show()

                rootView?.findViewById<AppCompatEditText>(R.id.edMobile)?.visibility = View.GONE
                rootView?.findViewById<AppCompatEditText>(R.id.edOTP)?.visibility = View.VISIBLE
            }
        }

        rootView?.findViewById<LinearLayout>(R.id.mobileLayout)?.visibility = View.GONE
        rootView?.findViewById<AppCompatEditText>(R.id.edOTP)?.visibility = View.VISIBLE
        rootView?.findViewById<TextView>(R.id.tvTimer)?.visibility = View.VISIBLE
        stopTimer()
        startTimer()
        state  =  STATE.SHOWING_OTP
    }

    var compositeDisposable = CompositeDisposable()

    /** The send and check requests in flight, cleared when the fragment is destroyed. */
    private val requests = CompositeDisposable()

    /**
     * With the default of 599, the countdown shows 599 down to 0, one value per second. The first
     * value appears after one second, because interval waits one period before emitting tick 0.
     */
    private fun startTimer(seconds: Int = 599) {
        // A fresh container is needed because stopTimer disposes the old one, and a disposed
        // CompositeDisposable would immediately dispose anything added to it.
        compositeDisposable = CompositeDisposable()
        compositeDisposable.add(
                Observable.interval(1, TimeUnit.SECONDS)
                        .take((seconds + 2).toLong(), TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map { tick -> seconds - tick }
                        .filter {
                            // The time window is seconds + 2, so the final 0 is shown before
                            // completion. For example, with seconds = 3 the ticks at 1 to 4 s map
                            // to 3, 2, 1, 0, and any tick near 5 s maps to -1 and is dropped here.
                            it >= 0
                        }
                        .map { it.toTimeString() }
                        .subscribeBy(
                                onError = {
                                    try {
                                        it.printStackTrace()

                                        Log.d("Countdown", "Error")

                                        rootView?.findViewById<TextView>(R.id.tvTimer)?.visibility = View.INVISIBLE
                                        rootView?.findViewById<TextView>(R.id.tvResendOTP)?.isEnabled = true
                                        rootView?.findViewById<TextView>(R.id.tvResendOTP)?.visibility = View.VISIBLE
                                        rootView?.findViewById<TextView>(R.id.tvResendOTP)?.setTextColor(resources.getColor(R.color.forgotpass_submit))
                                    }
                                    catch( ex : Exception) {
                                        ex.printStackTrace()
                                    }
                                },
                                onComplete = {
                                    try {
                                        Log.d("Countdown", "Complete")
                                        rootView?.findViewById<TextView>(R.id.tvTimer)?.visibility = View.INVISIBLE
                                        rootView?.findViewById<TextView>(R.id.tvResendOTP)?.isEnabled = true
                                        rootView?.findViewById<TextView>(R.id.tvResendOTP)?.visibility = View.VISIBLE
                                        rootView?.findViewById<TextView>(R.id.tvResendOTP)?.setTextColor(resources.getColor(R.color.forgotpass_submit))
                                    }
                                    catch( ex : Exception) {
                                        ex.printStackTrace()
                                    }
                                },
                                onNext = {
                                    try {
                                        // Each emitted value is already formatted by toTimeString.
                                        // While values arrive, resend stays visible but disabled
                                        // and greyed out.
                                        Log.d("Countdown", it)
                                        rootView?.findViewById<TextView>(R.id.tvTimer)?.visibility = View.VISIBLE
                                        rootView?.findViewById<TextView>(R.id.tvTimer)?.text = it
                                        rootView?.findViewById<TextView>(R.id.tvResendOTP)?.isEnabled = false
                                        rootView?.findViewById<TextView>(R.id.tvResendOTP)?.visibility = View.VISIBLE
                                        rootView?.findViewById<TextView>(R.id.tvResendOTP)?.setTextColor(resources.getColor(R.color.deselected_text_color))
                                    }
                                    catch( ex : Exception) {
                                        ex.printStackTrace()
                                    }
                                }
                        ))
    }

    /**
     * Safe to call repeatedly. It always hides the timer and re-enables resend, even when no
     * countdown is running.
     */
    fun stopTimer() {
        try {
            compositeDisposable.dispose()
        }
        catch( ex : Exception) {
            ex.printStackTrace()
        }

        rootView?.findViewById<TextView>(R.id.tvTimer)?.visibility = View.INVISIBLE

        Log.d("Countdown", "Disposed")

        rootView?.findViewById<TextView>(R.id.tvTimer)?.visibility = View.INVISIBLE
        rootView?.findViewById<TextView>(R.id.tvResendOTP)?.isEnabled = true
        rootView?.findViewById<TextView>(R.id.tvResendOTP)?.visibility = View.VISIBLE
        rootView?.findViewById<TextView>(R.id.tvResendOTP)?.setTextColor(resources.getColor(R.color.forgotpass_submit))

    }

    /**
     * Empty or missing ISD and mobile fields are sent as empty strings. The dial code and number
     * are read from the view at call time, not from the user object.
     */
    fun callFetchOTPApi(user: User, appData: AppData, postApiTask: () -> Unit = {}) {
        activity?.let {
            (it as? RegistrationActivity)?.showLoader()

            APIClient.getTwilioAPIService()
                    .startVerification(
                            countryCode = rootView?.findViewById<AppCompatEditText>(R.id.edMobileISDCode)?.text?.toString()?:"",
                            phoneNumber = rootView?.findViewById<AppCompatEditText>(R.id.edMobile)?.text?.toString()?:""
                    )
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        if (response.success) {
                            // The expiry is shown in whole minutes by integer division. For
                            // example, secondsExpire 600 shows 10, and 90 shows 1.
                            Toast.makeText(activity, "${response.message} ${getString(R.string.otp_expiry, response.secondsExpire / 60)}", Toast.LENGTH_LONG).show()

                            rootView?.findViewById<TextView>(R.id.tvTimer)?.visibility = View.VISIBLE
                            rootView?.findViewById<TextView>(R.id.tvResendOTP)?.visibility = View.VISIBLE
                            stopTimer()
                            // The countdown follows the server's expiry instead of the 599
                            // default, and the previous countdown is stopped first so two
                            // intervals never update the same views.
                            startTimer(response.secondsExpire)

                            // Runs only on success and after the timer has started. A failure
                            // response shows a toast and leaves the current view in place.
                            postApiTask()
                        }
                        else {
                            Toast.makeText(activity, R.string.wrong_mobile, Toast.LENGTH_SHORT).show()
                        }

                        (activity as? RegistrationActivity)?.hideLoader()
                    }, {
                        it.printStackTrace()
                        // Reporting is best effort. Any failure in the analytics calls is ignored
                        // so the user still sees the message and the loader is hidden.
                        Crashlytics.logException(it)

                        try {
                            Answers.getInstance().logCustom(CustomEvent("otp: ${it.message} $it"))
                            Fabric.getLogger()?.e("otp", it.message, it)
                        }
                        catch(ex : Exception) {

                        }
                        Toast.makeText(activity, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show()
                        (activity as? RegistrationActivity)?.hideLoader()
                    }).addTo(requests)
        }
    }

    /**
     * Starts at 0. Because elapsedRealtime counts from boot, the first check always passes the 2.5
     * s gate.
     */
    var lastClickTime: Long = 0

    fun callValidateOTPApi(otp: String, postApiTask: (success: Boolean) -> Unit = {}) {
        // Rejects repeat checks within 2500 ms. For example, a tap at 10,000 ms followed by one at
        // 11,000 ms gives 1,000 < 2500, so the second is ignored and its callback is never stored.
        if (SystemClock.elapsedRealtime() - lastClickTime < 2500){
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()

        // Stored so that onOTPReceived reports to the same callback as this request.
        this.postApiTask = postApiTask

        // The countdown stops as soon as a check starts. If the code is rejected, it is not
        // restarted here.
        stopTimer()
        (activity as? RegistrationActivity)?.showLoader()

        APIClient.getTwilioAPIService()
                .checkVerification(
                        phoneNumber = rootView?.findViewById<AppCompatEditText>(R.id.edMobile)?.text?.toString()?:"",
                        otp = otp,
                        countryCode = rootView?.findViewById<AppCompatEditText>(R.id.edMobileISDCode)?.text?.toString()?:""
                        )
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ response ->

                    response.success.let {
                        (activity as? RegistrationActivity)?.hideLoader()
                        // The loader is hidden before the callback runs, so the callback can move
                        // to another screen or show a toast without the loader covering it.
                        postApiTask(it)
                    }

                }, {
                    it.printStackTrace()

                    var handled = false

                    if( it is HttpException) {
                        // The error body is read as a string. If it is missing or is not JSON,
                        // JSONObject throws, the exception is caught, and the generic message is
                        // shown instead.
                        val response = it.response().errorBody()?.string()
                        Log.e("error_response", if(it.response() !=null) it.response().message() else null)
                        Log.e("error_response", response)

                        try {
                            val obj = JSONObject(response)
                            val msg = obj.optString("message")

                            // Any non-blank server message produces the same fixed "incorrect
                            // code" text. The server's own wording is not shown.
                            if(!msg.isBlank()) {
                                val text = "Verification code is incorrect"

                                Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
                                handled = true
                            }
                        }
                        catch (ex : Exception) {
                            ex.printStackTrace()
                        }
                    }

                    // Covers network errors, non-HTTP failures and HTTP errors whose body has no
                    // usable message.
                    if(!handled)
                        Toast.makeText(activity, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show()
                    (activity as? RegistrationActivity)?.hideLoader()
                }).addTo(requests)
    }

    override fun onPause() {
        // Leaving the screen stops the countdown and re-enables resend. onResume does not restart
        // it.
        stopTimer()
        super.onPause()
    }

    override fun onDestroy() {
        // clear(), unlike dispose(), leaves the container usable, which matters for a retained
        // instance. It cancels pending callbacks that would otherwise touch views after
        // destruction.
        requests.clear()
        super.onDestroy()
    }

    /**
     * Only SUCCESS and ERROR reach the stored callback. Any other state is just recorded in
     * twilioState.
     */
    fun onOTPReceived(status: VerificationStatus.State) {
        twilioState = status

        if(twilioState == VerificationStatus.State.SUCCESS) {
            postApiTask(true)
        }
        else if(twilioState == VerificationStatus.State.ERROR) {
            postApiTask(false)
        }
    }

    /**
     * Starts as a no-op, so a status arriving before any callback has been stored has no effect.
     */
    private var postApiTask: (Boolean) -> Unit = {}

    /**
     * Falls back to an empty string when there is no view, whereas isdCode can return null in the
     * same case.
     */
    val mobileNo
        get() = rootView?.findViewById<AppCompatEditText>(R.id.edMobile)?.text?.toString()?:""

    val isdCode
        get() = rootView?.findViewById<AppCompatEditText>(R.id.edMobileISDCode)?.text?.toString()

    private val otpIntent: IntentFilter by lazy { OtpIntentFilter() }
    private val smsIntent: IntentFilter by lazy { SmsIntentProvider() }

    /**
     * ALL_DONE is never set in this class. onResume only reacts to it by showing the mobile field
     * again.
     */
    enum class STATE {
        SHOWING_MOBILE, SHOWING_OTP, ALL_DONE
    }
}
