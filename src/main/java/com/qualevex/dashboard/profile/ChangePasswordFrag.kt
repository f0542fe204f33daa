/*
 * Runs a password-change screen with old, new and confirm fields. Tapping the next button checks
 * the fields locally. Only if they pass are the trimmed old and new passwords sent to the API,
 * along with the stored user ID and the device token. The request runs on a single background
 * scheduler, and its result comes back on the main thread, where a toast reports each outcome. On
 * success the fragment asks its host to go back, but only if that host is a HomeActivity.
 */
package com.qualevex.dashboard.profile

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.api.BaseAPIResponse
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.store.AppData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_change_password.view.*

import java.net.UnknownHostException

class ChangePasswordFrag : Fragment(), View.OnClickListener {

    /**
     * Set in onAttach. The success handler casts it to HomeActivity, so any other host gets the
     * toast but no back navigation.
     */
    private var mContext: Context? = null
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    /**
     * Click wiring waits until here because initViews reads the fragment's view, which exists only
     * after onCreateView returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        view!!.ivNext.setOnClickListener(this)
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so at most one toast shows. Every
     * comparison uses trimmed text, so "  abc123 " counts as the six-character "abc123".
     */
    private fun isValidate(): Boolean {
        if (view!!.edOldPassword.text.toString().trim().isEmpty()) {
            Toast.makeText(activity, "Please enter your old password.", Toast.LENGTH_SHORT).show()
            return false
        }
        if (view!!.edNewPassword.text.toString().trim().isEmpty()) {
            Toast.makeText(activity, "Please enter new password.", Toast.LENGTH_SHORT).show()
            return false
        }
        if (view!!.edConfirmNewPassword.text.toString().trim().isEmpty()) {
            Toast.makeText(activity, "Please confirm new password.", Toast.LENGTH_SHORT).show()
            return false
        }
        // Only the new password is length-checked: "abc12" (5 characters) fails and "abc123"
        // passes.
        if (view!!.edNewPassword.text.toString().trim().length < 6) {
            Toast.makeText(activity, "Please enter minimum 6 characters.", Toast.LENGTH_SHORT)
                .show()
            return false
        }

        // The empty checks above have already returned, so both fields are non-empty here and only
        // the equality test decides. For example, old "secret1" and new "secret1" stop here.
        if (view!!.edOldPassword.text.toString().trim()
                .isNotEmpty() && view!!.edNewPassword.text.toString().trim().isNotEmpty()
        ) {
            if (view!!.edOldPassword.text.toString().trim() == view!!.edNewPassword.text.toString()
                    .trim()
            ) {
                Toast.makeText(
                    activity, "New password can't be same with your old password.",
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
        }

        if (view!!.edNewPassword.text.toString().trim().isNotEmpty() && view!!.edConfirmNewPassword.text.toString().trim().isNotEmpty()
        ) {
            // New "abc123" with confirm "abc124" fails here, even though both passed every earlier
            // check.
            if (view!!.edNewPassword.text.toString().trim() != view!!.edConfirmNewPassword.text.toString().trim()) {
                Toast.makeText(activity, "Confirm password doesn't match.", Toast.LENGTH_SHORT)
                    .show()
                return false
            }
        }
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivNext -> {
                if (isValidate()){
                    // Values are read and trimmed again after validation, so the strings sent are
                    // the same ones that were checked.
                    val oldPassword = view!!.edOldPassword.text.toString().trim()
                    val newPassword = view!!.edNewPassword.text.toString().trim()
                    changePassword(oldPassword,newPassword)
                }
            }
        }
    }

    /**
     * Null passwords become empty strings. A missing session or user likewise sends an empty user
     * ID rather than skipping the call.
     */
    private fun changePassword(oldPassword: String?, newPassword: String?) {
        val activity = activity!!
        val myAppData = AppData(activity)

        val apiService = APIClient.getApiService()

        // The build ID is sent Base64-encoded as the device identifier
        apiService.changePassword(myAppData.session?.user?.userID ?: "",
            Base64.encodeToString(
                Build.ID.toString().toByteArray(),
                Base64.CRLF
            ),
            myAppData.deviceToken,
            oldPassword ?: "",newPassword ?: "")
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: BaseAPIResponse ->
                    // The server refuses (e.g. a wrong old password) with another code and its reason
                    if (response.responsecode != "200") {
                        // The server's status text is shown when present, otherwise a generic
                        // message. Returning here skips navigation, so the form stays open for
                        // another try.
                        Toast.makeText(activity, response.status ?: "Error changing password. Please try again!", Toast.LENGTH_LONG).show()
                        return@subscribe
                    }
                    // Only a response code of exactly "200" reaches this point.
                    Toast.makeText(
                        activity,
                        "Your password has been changed successfully! Thank you.",
                        Toast.LENGTH_SHORT
                    ).show()
                    (mContext as? HomeActivity)?.goBack()
                }
            ) {error: Throwable? ->
                if (error is UnknownHostException) {
                    // UnknownHostException means the host name could not be resolved, so it gets
                    // the dedicated no-internet string. Every other error falls through to the
                    // generic message.
                    Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(
                        activity,
                        "Error changing password. Please try again!",
                        Toast.LENGTH_LONG
                    ).show()
                }
                // The stack trace is printed for every failure, after the toast.
                error?.printStackTrace()
            }

    }
}
