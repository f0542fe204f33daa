/*
 * Handles a country picked from the bottom sheet by writing its dial code into the clicked view
 * and dismissing the sheet. After a short delay it hides the soft keyboard on the main thread.
 */
package com.qualevex.register

import android.content.DialogInterface
import android.support.v7.widget.AppCompatEditText
import android.view.View
import android.widget.TextView
import com.qualevex.R
import com.qualevex.utils.hideKeyboard
import com.qualevex.data.models.Country
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CountrySelectedCallback(private val listener: CountryClickListener,
                              private val view: View) : (Country, DialogInterface) -> Unit {
    override fun invoke(country: Country, dialog: DialogInterface) {
        (view as TextView).text = country.dialCode
        dialog.dismiss()
        // The 100 ms timer runs on the io scheduler and is observed on the main thread. This lets
        // the dismissal settle before the keyboard is hidden, and view calls have to run on the
        // main thread.
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(tick: Long?) {
                        // Keyboard is hidden from both the mobile field and the activity's focused
                        // view; any exception is printed and swallowed.
                        try {
                            listener.mobileFragment.rootView?.findViewById<AppCompatEditText>(R.id.edMobile)?.run {
                                hideKeyboard()
                            }
                            listener.mobileFragment.activity?.currentFocus?.run {
                                hideKeyboard()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                })

    }

}
