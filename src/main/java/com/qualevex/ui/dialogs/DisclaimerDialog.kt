package com.qualevex.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.Window
import android.widget.TextView
import com.qualevex.R

/**
 * Shows the health-tips disclaimer; its button closes it and then runs onOk. With a null
 * context nothing is set up and show() does nothing.
 */
class DisclaimerDialog(val context: Context?, onOk: () -> Unit) {

    private val dialog: Dialog? = context?.let { Dialog(it) }

    init {
        dialog?.apply {
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.transparent)))
            setContentView(R.layout.dialog_disclaimer)
            setCancelable(true)
            findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener {
                dismiss()
                onOk()
            }
        }
    }

    fun show() {
        dialog?.show()
    }
}
