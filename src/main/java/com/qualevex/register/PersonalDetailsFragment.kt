/*
 * Collects a username, name, date of birth and email during registration, and sends the user to
 * the mobile OTP step only when every check passes. The date of birth comes back through the
 * DatePickerDialog callback and is kept in dob. The other values are read live from the inflated
 * view. When the "Intent.Social" argument supplies a name or email, those fields are filled in and
 * hidden, and they reappear only if validation rejects them.
 */
package com.qualevex.register

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.Toast

import com.qualevex.R
import com.qualevex.data.SocialMediaConnections

import java.util.Calendar
import java.util.regex.Pattern

class PersonalDetailsFragment : Fragment(), DatePickerDialog.OnDateSetListener {

    var rootView: View? = null
    /**
     * Read once, on first use, from the "Intent.Social" argument; it is null when there are no
     * arguments or the value is not a SocialMediaConnections.
     */
    val socialDetails by lazy {
        arguments?.getSerializable("Intent.Social") as? SocialMediaConnections
    }

    /**
     * Stays empty until a date is picked, and the Next check treats a blank value as a missing
     * date of birth.
     */
    var dob: String = ""
        private set

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Pads the day and month to two digits and shifts the zero-based month, so 5 January 2000
        // (month 0) becomes "05 / 01 / 2000".
        val day = if (dayOfMonth >= 10) dayOfMonth.toString() else "0$dayOfMonth"
        val month_ = (month+1).let {
            if (it >= 10) it.toString() else "0$it"
        }
        dob = "$day / $month_ / $year"

        rootView?.findViewById<AppCompatTextView>(R.id.edDOB)?.let {
            it.setText(dob)
        }
    }

    /**
     * Each getter returns an empty string when the view or its field is not available.
     */
    fun getUsername(): String {
        return rootView?.findViewById<AppCompatEditText>(R.id.edUsername)?.text?.toString()?:""
    }

    fun getName(): String {
        return rootView?.findViewById<AppCompatEditText>(R.id.edName)?.text?.toString()?:""
    }

    fun getEmail(): String {
        return rootView?.findViewById<AppCompatEditText>(R.id.edEmail)?.text?.toString()?:""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_personal_details, container, false)
        // The fragment instance is kept across configuration changes, which preserves dob so
        // onActivityCreated can write it back into the field.
        retainInstance = true

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? RegistrationActivity)?.setupUI(rootView?.findViewById<ConstraintLayout?>(R.id.constraintPersonalDetails))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        rootView?.findViewById<ImageView?>(R.id.ivNext)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var error = true

                // The checks run in order and stop at the first failure, showing one toast per
                // tap.
                if(getUsername().isBlank()) {
                    Toast.makeText(activity, R.string.username_required, Toast.LENGTH_LONG).show()
                } else if(getUsername().trim().length in 1..3) {
                    Toast.makeText(activity, R.string.error_invalid_username, Toast.LENGTH_LONG).show()
                } else if(getName().isBlank()) {
                    Toast.makeText(activity, R.string.error_blank_name, Toast.LENGTH_LONG).show()

                    // Shows the field again in case the social prefill hid it.
                    rootView?.findViewById<AppCompatEditText?>(R.id.edName)?.visibility = View.VISIBLE
                } else if(!Pattern.matches("[a-zA-Z]([\',. -][a-zA-Z ]|[a-zA-Z])*", getName().trim())) {
                    // The name must start with a letter, and each apostrophe, comma, period, space
                    // or hyphen must be followed by a letter or space. So "Anne-Marie" passes,
                    // while "John." fails on its trailing period.
                    Toast.makeText(activity, R.string.error_invalid_name, Toast.LENGTH_LONG).show()

                    rootView?.findViewById<AppCompatEditText?>(R.id.edName)?.visibility = View.VISIBLE
                } else if(dob.isBlank()) {
                    Toast.makeText(activity, R.string.error_invalid_dob, Toast.LENGTH_LONG).show()
                } else if(getEmail().isBlank()) {
                    Toast.makeText(activity, R.string.email_required, Toast.LENGTH_LONG).show()

                    rootView?.findViewById<AppCompatEditText?>(R.id.edEmail)?.visibility = View.VISIBLE
                } else if(!Patterns.EMAIL_ADDRESS.matcher(getEmail()).matches()) {
                    Toast.makeText(activity, R.string.error_invalid_email, Toast.LENGTH_LONG).show()

                    rootView?.findViewById<AppCompatEditText?>(R.id.edEmail)?.visibility = View.VISIBLE
                } else {
                    error = false
                }

                // Navigation needs both a passing check and a RegistrationActivity host.
                if(!error && activity is RegistrationActivity) (activity as RegistrationActivity).showMobileOTPFragment()
            }
        })

        rootView?.findViewById<AppCompatTextView?>(R.id.edDOB)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Picker opens at the date 18 years ago
                val defaultDate = Calendar.getInstance()
                defaultDate.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR)-18)

                DatePickerDialog(activity, R.style.MyDatePickerDialogTheme, this@PersonalDetailsFragment,
                        defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DAY_OF_MONTH)).apply {

                    val minAgeLimit = Calendar.getInstance()
                    // The latest selectable birth date is this day 16 years ago, which enforces a
                    // minimum age of 16; the 18-year default date lies within that limit.
                    minAgeLimit.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR)-16)

                    datePicker.maxDate = minAgeLimit.timeInMillis

                }.show()
            }
        })
        // Puts a previously picked date back into the field after the view is recreated.
        if(dob.length > 1) rootView?.findViewById<AppCompatTextView?>(R.id.edDOB)?.setText(dob)

        // A name or email from the social connection is filled in and its field hidden.
        if(!socialDetails?.name.isNullOrBlank()) {
            rootView?.findViewById<AppCompatEditText>(R.id.edName)?.setText(socialDetails?.name)
            rootView?.findViewById<AppCompatEditText>(R.id.edName)?.visibility = View.GONE
        }

        if(!socialDetails?.email.isNullOrBlank()) {
            rootView?.findViewById<AppCompatEditText>(R.id.edEmail)?.setText(socialDetails?.email)
            rootView?.findViewById<AppCompatEditText>(R.id.edEmail)?.visibility = View.GONE
        }
    }
}
