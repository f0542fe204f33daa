/*
 * Opens a country bottom sheet when a view is clicked, writes the picked country's dial code into
 * that view and closes the sheet. After either a pick or a cancel, a 100 ms timer fires on the
 * main thread and hides the keyboard for the mobile-number field and for whatever view in the
 * activity has focus. Any exception while hiding is printed and swallowed.
 */
package com.qualevex.dashboard.profile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.qualevex.R
import com.qualevex.ui.dialogs.BottomSheetFragment
import com.qualevex.utils.hideKeyboard
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class BottomSheetClickListener(private val profileFragment: ProfileSettingsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val bottomSheet = BottomSheetFragment()
        bottomSheet.show(profileFragment.childFragmentManager, bottomSheet.tag)

        bottomSheet.setOnItemSelected { country, dialog ->
            (view as TextView).setText(country.dialCode)
            dialog.dismiss()
            // The keyboard is hidden only once this timer fires, which is after dismiss() has
            // already been called above.
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

                    .subscribe {
                        try {
                            (profileFragment.rootView?.findViewById(R.id.etProfileMobile) as EditText?)?.let { hideKeyboard(it) }
                            profileFragment.activity?.currentFocus?.let { hideKeyboard(it) }
                        } catch(e: Exception) {e.printStackTrace()}
                    }
        }
        // Cancelling runs the same delayed keyboard hiding, but leaves the clicked view's text
        // unchanged.
        bottomSheet.setOnCancel {
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

                    .subscribe() {
                        try {
                            (profileFragment.rootView?.findViewById(R.id.etProfileMobile) as EditText?)?.let { hideKeyboard(it) }
                            profileFragment.activity?.currentFocus?.let { hideKeyboard(it) }
                        } catch(e: Exception) {e.printStackTrace()}
                    }
        }
    }
}
