/*
 * Shows a one-time-code entry dialog with a ten-minute countdown that keeps the resend button
 * disabled until the countdown ends. The constructor wires the layout's buttons to the caller's
 * callbacks, and show() opens the dialog and starts the countdown. Resend calls back and then
 * restarts the countdown. startTimer disposes any running countdown first, so only one
 * subscription ever updates the views. Every way of closing the dialog disposes the countdown
 * through the dismiss listener: hide(), the cancel button, a back press or an outside touch.
 */
package com.qualevex.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.qualevex.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import org.jetbrains.anko.textColor
import java.util.concurrent.TimeUnit

/**
 * Submit passes the entered text and the dialog itself, so the caller decides when to close it.
 */
class OTPDialog(
        val context: Context,
        onOTPSubmit: (String, Dialog) -> Unit,
        onCancel: () -> Unit,
        onResend: () -> Unit
) {

    private val dialog: Dialog

    /** The running countdown; a new one replaces it and a dismissed or cancelled dialog ends it. */
    private var timer: Disposable? = null

    init {
        dialog = Dialog(context)
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.transparent)))
        dialog.setContentView(R.layout.dialog_otp)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener { onCancel() }
        // Cancelling also dismisses, so this listener runs on every close path and stops the
        // countdown there.
        dialog.setOnDismissListener { timer?.dispose() }
        dialog.findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener({
            // A missing field yields an empty string rather than null.
            val otp = dialog.findViewById<EditText>(R.id.edOTP)?.text?.toString() ?: ""
            onOTPSubmit(otp,dialog)
        })

        dialog.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener({
            // hide() only dismisses, and a plain dismiss does not fire the cancel listener, so
            // onCancel runs exactly once on this path.
            hide()
            onCancel()
        })

        dialog.findViewById<TextView>(R.id.tvResendOTP)?.setOnClickListener {
            onResend()
            startTimer()
        }
    }

    fun getTvMessage() : TextView? {
         return dialog.findViewById<TextView>(R.id.tvMessage)
    }

    fun show() {
        dialog.show()

        // Each call to show() restarts the full countdown.
        dialog.findViewById<TextView>(R.id.tvTimer)?.visibility = View.VISIBLE
        startTimer()
    }

    fun hide() {
        dialog.dismiss()
    }

    private fun startTimer() {
        // interval emits 0, 1, 2 and so on, one value per second, starting after the first second
        // on the computation scheduler. The time-based take completes the stream after 601
        // seconds, which triggers onComplete. observeOn then moves each tick to the main thread so
        // the subscriber can touch views.
        val observable = Observable.interval(1, TimeUnit.SECONDS).take(601, TimeUnit.SECONDS)
        timer?.dispose()
        // Counts down from 600 seconds and formats the remaining time for tvTimer
        timer = observable.observeOn(AndroidSchedulers.mainThread()).map { t: Long ->
            var remainingValue = 600 - t
            var min = remainingValue / 60
            if (min >= 60) {
                val hour = (remainingValue / (60 * 60 * 1000)) % 24
                val minute = (remainingValue / (60 * 1000)) % 60
                val seconds = (remainingValue / 1000) % 60
                val hourString = if (hour >= 10) {
                    "$hour"
                } else {
                    "0$hour"
                }
                val minuteString = if (minute >= 10) {
                    "$minute"
                } else {
                    "0$minute"
                }
                val secondsString = if (seconds >= 10) {
                    "$seconds"
                } else {
                    "0$seconds"
                }
                "$hourString:$minuteString"
            } else {
                val minuteString = if (min >= 10) {
                    "$min"
                } else {
                    "0$min"
                }
                // For example, t = 475 leaves 125 seconds, giving min 2 and second 5, shown as
                // 02:05. The first tick, t = 0, shows 10:00.
                val second = remainingValue % 60
                val secondString = if (second >= 10) {
                    "$second"
                } else {
                    "0$second"
                }
                minuteString + ":" + secondString
            }
        }.subscribeBy(
                onNext = {
                    dialog.findViewById<TextView>(R.id.tvTimer)?.visibility = View.VISIBLE
                    dialog.findViewById<TextView>(R.id.tvTimer)?.text = it
                    dialog.findViewById<TextView>(R.id.tvResendOTP)?.isEnabled = false
                    dialog.findViewById<TextView>(R.id.tvResendOTP)?.textColor = ContextCompat.getColor(context, R.color.deselected_text_color)
                },
                onComplete = {
                    dialog.findViewById<TextView>(R.id.tvTimer)?.visibility = View.INVISIBLE
                    dialog.findViewById<TextView>(R.id.tvResendOTP)?.isEnabled = true
                    dialog.findViewById<TextView>(R.id.tvResendOTP)?.textColor = ContextCompat.getColor(context, R.color.forgotpass_submit)
                },
                onError = {
                    it.printStackTrace()
                }
        )
    }
}
