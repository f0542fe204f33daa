/*
 * Runs when the country sheet is cancelled. After a 100 ms delay it hides the soft keyboard from
 * the mobile field and from whichever view currently has focus in the activity.
 */
package com.qualevex.register

import android.support.v7.widget.AppCompatEditText
import com.qualevex.R
import com.qualevex.utils.hideKeyboard
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CountrySheetCancelled(private val listener: CountryClickListener) : () -> Unit {
    override fun invoke() {
        // The timer ticks on the io scheduler, but the result is observed on the main thread,
        // where view work must happen.
        Observable.timer(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Long> {
                    override fun accept(tick: Long?) {
                        // Errors are printed, not rethrown.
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
