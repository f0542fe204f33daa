/*
 * Asks the server to e-mail a verification link for the profile's address. The address comes from
 * the intent extra, or else from the signed-in session. Tapping the field only tells the user
 * where the address can be changed. Verify sends the user ID, the encoded device ID, the device
 * token and the address. A 200 answer finishes the screen with RESULT_OK; any other answer or a
 * failure keeps the screen open and shows a message.
 */
package com.qualevex.dashboard.profile

import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.data.store.AppData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException

class VerifyEmailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_email)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            // Back finishes with RESULT_CANCELED, so a caller waiting for a result can tell it
            // apart from a sent link.
            setResult(RESULT_CANCELED)
            finish()
        }
        val appData = AppData(this)
        // Read once here: the request sends this value even if the field's text changes later.
        val email = intent?.getStringExtra("EXTRA_EMAIL") ?: appData.session?.user?.email ?: ""
        findViewById<EditText>(R.id.etEmail).setText(email)
        findViewById<EditText>(R.id.etEmail).setOnClickListener {
            Toast.makeText(this, "You can change your email address from Profile Settings", Toast.LENGTH_LONG).show()
        }
        findViewById<TextView>(R.id.btnVerify).setOnClickListener {
            APIClient.apiService.verifyEmail(
                appData.session?.user?.userID ?: "",
                Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF),
                appData.deviceToken,
                email
            )
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = {
                        // A refusal (e.g. not the profile's address) comes with another code and its reason
                        if (it.responsecode != "200") {
                            Toast.makeText(this, it.status ?: "Error sending verification link. Please try again.", Toast.LENGTH_LONG).show()
                            return@subscribeBy
                        }
                        Toast.makeText(this, "Please check your Email Inbox for Verification Link", Toast.LENGTH_LONG).show()
                        setResult(RESULT_OK)
                        finish()
                    },
                    onError = {
                        if (it is UnknownHostException) {
                            // UnknownHostException means the server's host name could not be
                            // resolved, which is shown as no internet; any other failure gets the
                            // generic retry message.
                            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this, "Error sending verification link. Please try again.", Toast.LENGTH_LONG).show()
                        }
                    }

                )
        }
    }
}
