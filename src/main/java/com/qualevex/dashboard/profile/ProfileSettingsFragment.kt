/*
 * Edits the signed-in user's profile. onViewCreated copies the User argument into the form and
 * into working fields (gender, date of birth, social links); the pickers and the social-media
 * screen change those fields; saveProfile sends the form and the fields to the server. The mobile
 * number takes its own path: any edit clears mobileSaved, and verifyMobile requests an SMS code
 * and opens OTPDialog with an OtpVerifier, which reads the same fields back through rootView.
 * showDetails redraws every derived label from the working fields.
 */
package com.qualevex.dashboard.profile

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.jakewharton.rxbinding2.widget.RxTextView
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.Gender
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.social_connect.SocialMediaActivity
import com.qualevex.ui.dialogs.ListSelectingDialog
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.ui.dialogs.OTPDialog
import com.qualevex.utils.getCountries
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.Calendar

/**
 * Request code of the social-media screen; onActivityResult accepts links only for this code
 * together with RESULT_OK.
 */
const val REQUEST_SOCIAL_MEDIA = 101

/**
 * Profile settings of the signed-in user (argument "user"), opened from the profile screen. The
 * header tick saves the details through user/editprofile; a changed mobile number is saved only
 * once its SMS code is checked. It also leads to the friend, Facebook friend and block lists,
 * change password, my venues, e-mail verification, social links and feedback.
 */
class ProfileSettingsFragment : Fragment() {

    /**
     * Inflated layout. Every field lookup goes through it, so before onCreateView has run, textOf
     * returns "".
     */
    var rootView: View? = null
    /**
     * Host set in onAttach. The loader is built from it, and the navigation links act only when it
     * is a HomeActivity.
     */
    var mContext: Context? = null

    // Set by OtpVerifiedHandler once the code sent to the new number is checked.
    var mobileSaved = false
    /**
     * True while the OTP dialog is open, so verifyMobile refuses to open a second one; the lambda
     * handed to OTPDialog clears it.
     */
    var otpDialogShown = false

    /**
     * Falls back to a default User when the "user" argument is missing or of another type, so the
     * form is then filled from User's defaults.
     */
    private val user: User by lazy { arguments?.getSerializable("user") as? User ?: User() }
    /**
     * Built on first show from mContext as it is at that moment, so showLoader must not run before
     * onAttach.
     */
    private val loader by lazy { LoaderDialog(mContext) }

    /**
     * Working copies of the values edited outside text boxes. They are loaded from user in
     * onViewCreated and sent by saveProfile; user itself keeps the stored values.
     */
    private var gender = Gender.MALE
    private var dob = ""
    private var fbURL = ""
    private var twitterURL = ""
    private var instagramURL = ""

    /** The number as stored, "<dial code>-<number>". */
    private val editedMobile: String
        get() = "${textOf(R.id.edMobileISDCode)}-${textOf(R.id.etProfileMobile)}"

    /**
     * Compares the trimmed form with the stored number: dial code "+1" and number "5550100" give
     * "+1-5550100". verifyMobile acts only when this is true.
     */
    val mobileChanged: Boolean
        get() = editedMobile != user.mobileNumber

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_profile_settings, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gender = user.gender
        dob = user.dob
        fbURL = user.fbURL
        twitterURL = user.twitterURL
        instagramURL = user.instagramURL
        view.findViewById<EditText>(R.id.etProfileUserName).setText(user.userName)
        view.findViewById<EditText>(R.id.etProfileEmail).setText(user.email)
        view.findViewById<EditText>(R.id.etProfileBio).setText(user.bio)
        // A stored "+1-5550100" splits at the first dash into dial code "+1" and number "5550100";
        // text after any further dash stays in the number.
        if (user.mobileNumber.contains("-")) {
            view.findViewById<EditText>(R.id.edMobileISDCode).setText(user.mobileNumber.substringBefore("-"))
            view.findViewById<EditText>(R.id.etProfileMobile).setText(user.mobileNumber.substringAfter("-"))
        } else {
            // Without a dash, the whole stored value goes into the number field and the dial code
            // is left to the lookup below.
            view.findViewById<EditText>(R.id.etProfileMobile).setText(user.mobileNumber)
            // Without a stored dial code, the one of the current country is offered
            GeoCodeObservable(this)()
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = OnViewCreatedError, onNext = { code ->
                        view.context.getCountries().firstOrNull { it.countryCode.equals(code, true) }?.let {
                            // Countries are matched on countryCode ignoring case, and the first
                            // match wins. With no match the dial code stays empty, and mobileValid
                            // will then ask for a country.
                            view.findViewById<EditText>(R.id.edMobileISDCode).setText(it.dialCode)
                        }
                    })
        }
        // Disclose-gender is stored as "1"/"0", but the other two switches are stored as
        // "true"/"false"; saveProfile writes each back in the same form.
        view.findViewById<Switch>(R.id.switchDiscloseGender).isChecked = user.discloseGender == "1"
        view.findViewById<Switch>(R.id.switchShareMobile).isChecked = user.shareMobile == "true"
        view.findViewById<Switch>(R.id.switchDiscloseLocation).isChecked = user.discloseLocation == "true"
        showDetails()

        view.findViewById<EditText>(R.id.edMobileISDCode).setOnClickListener(BottomSheetClickListener(this))
        // Editing the number or its dial code again asks for a new check
        RxTextView.textChanges(view.findViewById<EditText>(R.id.etProfileMobile)).skipInitialValue()
                .mergeWith(RxTextView.textChanges(view.findViewById<EditText>(R.id.edMobileISDCode)).skipInitialValue())
                .subscribe {
                    // Runs for every real edit of either field. The value emitted on subscribing
                    // is skipped, so the text filled in above does not count as an edit. A dial
                    // code set later by the country lookup also lands here.
                    mobileSaved = false
                    rootView?.findViewById<ImageView>(R.id.imgValidateOTP)?.setImageResource(R.drawable.ic_validate_mobile)
                }
        view.findViewById<ImageView>(R.id.imgValidateOTP).setOnClickListener { verifyMobile() }
        view.findViewById<TextView>(R.id.tvProfileGender).setOnClickListener {
            ListSelectingDialog(view.context, getString(R.string.select_gender), listOf("Male", "Female"), { dialog, item ->
                gender = if (item == "Female") Gender.FEMALE else Gender.MALE
                showDetails()
                dialog.dismiss()
            }).show()
        }
        view.findViewById<TextView>(R.id.tvProfileDOB).setOnClickListener {
            val calendar = Calendar.getInstance()
            // The listener's month counts from 0, so January (0) is written as 01. Day and month
            // are padded to two digits; the year is not padded.
            DatePickerDialog(view.context, { _, year, month, day ->
                // Same form as sign-up: "05 / 01 / 2000"
                dob = String.format("%02d / %02d / %d", day, month + 1, year)
                showDetails()
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
        view.findViewById<TextView>(R.id.tvVerifyEmail).setOnClickListener {
            startActivity(Intent(view.context, VerifyEmailActivity::class.java)
                    .putExtra("EXTRA_EMAIL", textOf(R.id.etProfileEmail)))
        }
        view.findViewById<TextView>(R.id.tvSocialMedia).setOnClickListener {
            startActivityForResult(Intent(view.context, SocialMediaActivity::class.java)
                    .putExtra("NO_REDIRECT", true), REQUEST_SOCIAL_MEDIA)
        }
        view.findViewById<TextView>(R.id.tvMyFriends).setOnClickListener { (mContext as? HomeActivity)?.showFriendlist() }
        view.findViewById<TextView>(R.id.tvFacebookFriends).setOnClickListener { (mContext as? HomeActivity)?.showFacebookFriendlist() }
        view.findViewById<TextView>(R.id.tvBlockList).setOnClickListener { (mContext as? HomeActivity)?.showBlocklist() }
        view.findViewById<TextView>(R.id.tvChangePassword).setOnClickListener { (mContext as? HomeActivity)?.showChangePasswordFrag() }
        view.findViewById<TextView>(R.id.tvMyBusiness).setOnClickListener { (mContext as? HomeActivity)?.showMyBusiness() }
        view.findViewById<TextView>(R.id.tvFeedback).setOnClickListener(FeedbackClickListener(this))
    }

    /**
     * Rebuilds every label derived from state. Call it after changing gender, dob, a social link
     * or mobileSaved, so the screen matches what saveProfile will send.
     */
    private fun showDetails() {
        rootView?.findViewById<TextView>(R.id.tvProfileGender)?.text = if (gender == Gender.FEMALE) "Female" else "Male"
        rootView?.findViewById<TextView>(R.id.tvProfileDOB)?.text = dob
        // Lists the networks that have a non-blank link: with Facebook and Instagram set this
        // gives "Facebook, Instagram". With none set, the link_social_media prompt is shown.
        rootView?.findViewById<TextView>(R.id.tvSocialMedia)?.text =
                listOf("Facebook" to fbURL, "Twitter" to twitterURL, "Instagram" to instagramURL)
                        .filter { it.second.isNotBlank() }.joinToString { it.first }
                        .ifEmpty { getString(R.string.link_social_media) }
        rootView?.findViewById<TextView>(R.id.tvVerifyEmail)?.text =
                getString(if (user.emailVerifyStatus == "1") R.string.email_verified else R.string.verify_email)
        rootView?.findViewById<ImageView>(R.id.imgValidateOTP)?.setImageResource(
                if (mobileSaved) R.drawable.green_tick_icon else R.drawable.ic_validate_mobile)
    }

    override fun onResume() {
        super.onResume()
        (mContext as? HomeActivity)?.let {
            it.setHeaderTitle(getString(R.string.title_profile_settings))
            it.displayBack()
            // Header title, back arrow and save tick are set on every resume. The tick gets an
            // action built on the activity and this fragment, and onPause turns it off again.
            it.showProfileSettingsTick(OnResumeAction(it, this), true)
        }
    }

    override fun onPause() {
        super.onPause()
        (mContext as? HomeActivity)?.showProfileSettingsTick(OnPauseDone, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SOCIAL_MEDIA && resultCode == Activity.RESULT_OK && data != null) {
            // A link is replaced only when its extra is present. A missing extra keeps the old
            // link; an empty one drops it from the summary.
            data.getStringExtra("fb_url")?.let { fbURL = it }
            data.getStringExtra("twitter_url")?.let { twitterURL = it }
            data.getStringExtra("insta_url")?.let { instagramURL = it }
            showDetails()
        }
    }

    /** The checks of the sign-up mobile step; each failure shows its message. */
    fun mobileValid(): Boolean {
        // The checks run in order, and only the first failing one shows a message.
        if (textOf(R.id.edMobileISDCode).isBlank()) {
            Toast.makeText(activity, "Please select your country", Toast.LENGTH_LONG).show()
            return false
        }
        if (textOf(R.id.etProfileMobile).isEmpty()) {
            Toast.makeText(activity, R.string.mobile_required, Toast.LENGTH_LONG).show()
            return false
        }
        // Counts the trimmed number without its dial code: 6 characters fail, 7 and 13 pass, 14
        // fail.
        if (textOf(R.id.etProfileMobile).length !in 7..13) {
            Toast.makeText(activity, R.string.error_invalid_mobile, Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    /** Sends a code to a changed number and asks for it in the OTP dialog (OtpVerifier checks it). */
    private fun verifyMobile() {
        // Returns silently when the number is unchanged, already checked, or a dialog is open.
        // mobileValid runs last, so its messages appear only when a code would otherwise be sent.
        if (!mobileChanged || mobileSaved || otpDialogShown || !mobileValid()) return
        val ctx = mContext ?: return
        showLoader()
        APIClient.twilioAPIService.startVerification(countryCode = textOf(R.id.edMobileISDCode), phoneNumber = textOf(R.id.etProfileMobile))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            hideLoader()
                            it.printStackTrace()
                            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show()
                        },
                        onNext = {
                            hideLoader()
                            if (it.success) {
                                // Set before the dialog shows, so taps on the icon while it is
                                // open are ignored.
                                otpDialogShown = true
                                // The third argument clears the flag again. The fourth requests a
                                // fresh code for the numbers now in the form, and its result is
                                // only logged when it fails.
                                OTPDialog(ctx, OtpVerifier(this), { otpDialogShown = false }, {
                                    APIClient.twilioAPIService.startVerification(countryCode = textOf(R.id.edMobileISDCode), phoneNumber = textOf(R.id.etProfileMobile))
                                            .subscribeOn(Schedulers.single())
                                            .subscribeBy(onError = { e -> e.printStackTrace() })
                                }).show()
                            } else {
                                Toast.makeText(activity, R.string.wrong_mobile, Toast.LENGTH_SHORT).show()
                            }
                        })
    }

    /** Saves the details; the mobile number only when saveMobile, else the stored one stays. */
    fun saveProfile(saveMobile: Boolean, onSuccess: () -> Unit) {
        val ctx = mContext ?: return
        val appData = AppData(ctx)
        showLoader()
        // The stored number is resent unchanged unless the caller passes saveMobile. Gender goes
        // as its lowercase enum name, so FEMALE becomes "female".
        APIClient.apiService.editProfile(
                appData.session?.user?.userID ?: "",
                Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF),
                appData.deviceToken,
                if (saveMobile) editedMobile else user.mobileNumber,
                textOf(R.id.etProfileEmail),
                fbURL,
                twitterURL,
                instagramURL,
                gender.name.toLowerCase(),
                if (rootView?.findViewById<Switch>(R.id.switchDiscloseGender)?.isChecked == true) "1" else "0",
                (rootView?.findViewById<Switch>(R.id.switchDiscloseLocation)?.isChecked == true).toString(),
                textOf(R.id.etProfileBio),
                dob,
                (rootView?.findViewById<Switch>(R.id.switchShareMobile)?.isChecked == true).toString(),
                textOf(R.id.etProfileUserName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            hideLoader()
                            it.printStackTrace()
                            Toast.makeText(activity, if (it is UnknownHostException) R.string.no_internet else R.string.try_again, Toast.LENGTH_LONG).show()
                        },
                        onNext = {
                            hideLoader()
                            if (it.responsecode == "200") onSuccess()
                            else Toast.makeText(activity, it.status ?: getString(R.string.try_again), Toast.LENGTH_LONG).show()
                        })
    }

    /**
     * Sends a rating and text. The dialog closes, and the values are stored in AppData, only on a
     * 200 answer; on failure the dialog stays open so the user can resend.
     */
    fun submitFeedback(dialog: Dialog, rating: String, feedback: String) {
        val ctx = mContext ?: return
        val appData = AppData(ctx)
        showLoader()
        APIClient.apiService.submitFeedback(
                appData.session?.user?.userID ?: "",
                Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF),
                appData.deviceToken,
                rating,
                feedback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            hideLoader()
                            it.printStackTrace()
                            Toast.makeText(activity, if (it is UnknownHostException) R.string.no_internet else R.string.try_again, Toast.LENGTH_LONG).show()
                        },
                        onNext = {
                            hideLoader()
                            if (it.responsecode == "200") {
                                // A rating that is not a number, such as "", is stored as 0f,
                                // while "4.5" is stored as 4.5f.
                                appData.rating = rating.toFloatOrNull() ?: 0f
                                appData.feedback = feedback
                                dialog.dismiss()
                                Toast.makeText(activity, R.string.feedback_thanks, Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(activity, it.status ?: getString(R.string.try_again), Toast.LENGTH_LONG).show()
                            }
                        })
    }

    /**
     * Show and hide share one LoaderDialog, so every request's handlers hide it on both the
     * success and the error path.
     */
    fun showLoader() {
        loader.show()
    }

    fun hideLoader() {
        loader.hide()
    }

    /**
     * Returns the trimmed text of a view in rootView. A missing view or root gives "", so callers
     * treat absent fields as empty input.
     */
    private fun textOf(id: Int) = rootView?.findViewById<TextView>(id)?.text?.toString()?.trim() ?: ""
}
