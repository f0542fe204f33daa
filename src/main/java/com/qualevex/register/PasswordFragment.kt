/*
 * Shows the password step of registration and checks it when the next arrow is tapped. The checks
 * run in a fixed order, and the first failure shows a toast and stops: password present,
 * confirmation present, password at least six characters, terms box ticked, then the two fields
 * equal. Only when all pass is the password handed to RegistrationActivity.startRegistration. The
 * terms and privacy labels open web pages in a browser through RxBinding click streams.
 * getPassword lets the host read the current field text.
 */
package com.qualevex.register

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import com.qualevex.R
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.functions.Consumer

import org.jetbrains.anko.support.v4.browse

class PasswordFragment : Fragment() {

    var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_password, container, false)
        // retainInstance keeps this fragment object across configuration changes, so rootView is
        // reassigned here each time a new view is inflated.
        retainInstance = true
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast is guarded, so hosting this fragment in another activity skips setupUI instead
        // of crashing.
        if (activity is RegistrationActivity) {
            (activity as RegistrationActivity).setupUI(rootView?.findViewById<ConstraintLayout>(R.id.constraintPassword))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        rootView?.findViewById<AppCompatImageView>(R.id.ivNext)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (rootView?.findViewById<AppCompatEditText>(R.id.edPassword)?.text.isNullOrBlank()) {
                    Toast.makeText(activity, R.string.password_required, Toast.LENGTH_SHORT).show()
                }
                else if (rootView?.findViewById<AppCompatEditText>(R.id.edConfirmpassword)?.text.isNullOrBlank()) {
                    Toast.makeText(activity, R.string.confirm_password_required, Toast.LENGTH_SHORT).show()
                }
                else {
                    // This is the raw character count, spaces included; the blank check above
                    // already rejects a password made only of spaces.
                    val length = rootView?.findViewById<AppCompatEditText>(R.id.edPassword)?.text?.length ?: 0
                    if (length < 6) {
                        Toast.makeText(activity, R.string.error_invalid_password, Toast.LENGTH_SHORT)
                                .show()
                    }
                    else {
                        val tnc_checked = rootView?.findViewById<CheckBox>(R.id.cbTncPolicy)?.isChecked ?: false
                        if (tnc_checked) {
                            // equals with ignoreCase false makes the match case-sensitive, so
                            // "Abc123" against "abc123" shows the mismatch toast.
                            if (rootView?.findViewById<AppCompatEditText>(R.id.edPassword)?.text.toString().equals(
                                            rootView?.findViewById<AppCompatEditText>(R.id.edConfirmpassword)?.text.toString(), false)) {
                                // If the host is not RegistrationActivity, a fully valid form does
                                // nothing.
                                if (activity is RegistrationActivity) {
                                    (activity as RegistrationActivity).startRegistration(
                                                    rootView?.findViewById<AppCompatEditText>(R.id.edPassword)?.text.toString())
                                }
                            }
                            else {
                                Toast.makeText(activity, getString(R.string.error_password_match), Toast.LENGTH_LONG)
                                        .show()
                            }

                        }
                        else {
                            Toast.makeText(activity, "Please accept terms and conditions", Toast.LENGTH_SHORT)
                                    .show()
                        }

                    }

                }
            }
        })
        rootView?.findViewById<TextView>(R.id.tnc)?.apply {
            // Each tap is mapped to Unit and opens the terms page in the browser through Anko's
            // browse.
            RxView.clicks(this).map(VoidToUnit).subscribe(object : Consumer<Unit> {

                override fun accept(unit: Unit?) {
                    browse("http://portal.example/")
                }
            })
        }
        rootView?.findViewById<TextView>(R.id.ppolicy)?.apply {
            RxView.clicks(this).map(VoidToUnit).subscribe(object : Consumer<Unit> {

                override fun accept(unit: Unit?) {
                    browse("http://portal.example/privacy-policy/")
                }
            })
        }

    }

    /**
     * Reads the field again on each call and returns an empty string when the view or the field is
     * missing.
     */
    fun getPassword(): String {
        return rootView?.findViewById<AppCompatEditText>(R.id.edPassword)?.text?.toString() ?: ""
    }
}
