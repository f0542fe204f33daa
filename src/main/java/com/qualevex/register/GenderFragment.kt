/*
 * Shows a two-option gender picker for the registration flow. The inflated layout is kept in
 * rootView and passed to RegistrationActivity's setupUI once the view exists. Click listeners are
 * attached after the activity is created. Tapping an image swaps both icons and stores the choice
 * in gender, and the next arrow asks the activity to show the personal fragment.
 */
package com.qualevex.register

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qualevex.R
import com.qualevex.data.Gender

class GenderFragment : Fragment() {
    private var rootView: View? = null
    /**
     * Others can read this, but only setTabView changes it; it stays MALE until the female image
     * is tapped.
     */
    var gender = Gender.MALE
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_gender, container, false)
        // Keeps this fragment instance across configuration changes, so the chosen gender survives
        // a rotation.
        retainInstance = true
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity is RegistrationActivity) {
            (activity as RegistrationActivity).setupUI(
                    rootView?.findViewById<ConstraintLayout>(R.id.constraintGender))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Any position other than 0 selects female, so female passes 1 only by convention.
        rootView?.findViewById<AppCompatImageView>(R.id.male)?.setOnClickListener { setTabView(0) }
        rootView?.findViewById<AppCompatImageView>(R.id.female)?.setOnClickListener { setTabView(1) }

        rootView?.findViewById<AppCompatImageView>(R.id.ivNext)?.setOnClickListener {
            // If the host is not RegistrationActivity, tapping next does nothing.
            if (activity is RegistrationActivity) {
                (activity as RegistrationActivity).showPersonalFragment()
            }
        }
    }

    private fun setTabView(position: Int) {
        if (position == 0) {
            rootView?.findViewById<AppCompatImageView>(R.id.male)?.setImageResource(R.drawable.ic_male_select)
            rootView?.findViewById<AppCompatImageView>(R.id.female)?.setImageResource(R.drawable.ic_female_deselect)
            gender = Gender.MALE
        } else {
            rootView?.findViewById<AppCompatImageView>(R.id.male)?.setImageResource(R.drawable.ic_male_deselect)
            rootView?.findViewById<AppCompatImageView>(R.id.female)?.setImageResource(R.drawable.ic_female_select)
            gender = Gender.FEMALE
        }
    }
}
