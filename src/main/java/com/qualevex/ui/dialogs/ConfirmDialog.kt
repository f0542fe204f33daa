/*
 * Wraps a plain Dialog that shows a message with submit and cancel buttons. The constructor does
 * all the setup, and show and hide just open or dismiss it. With a null context, no dialog exists
 * and every call does nothing. Tapping outside, pressing back or tapping cancel all lead to
 * onCancel.
 */
package com.qualevex.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.Window
import android.widget.TextView
import com.qualevex.R

class ConfirmDialog(
    val context: Context?,
    message: String,
    val title: String = "",
    val submitBtnText: String = "",
    onSubmit: (() -> Unit),
    onCancel: (() -> Unit)
) {

    // No dialog without a context: Dialog's constructor reads the context's theme
    private val dialog = context?.let { Dialog(it) }

    init {
        if (dialog != null) {
            dialog.apply {
                // Must run before setContentView; Android rejects window features requested after
                // content is added.
                window.requestFeature(Window.FEATURE_NO_TITLE)
                window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.transparent)))
                setContentView(R.layout.dialog_confirm)
                setCancelable(true)
                setCanceledOnTouchOutside(true)
            }

            dialog.setOnCancelListener {
                onCancel()
            }

            dialog.findViewById<TextView>(R.id.tvMessage).text = message

            // A blank title or button text keeps whatever text the layout already has.
            if (title.isNotBlank())
                dialog.findViewById<TextView>(R.id.tvTitle).text = title

            if (submitBtnText.isNotBlank())
                dialog.findViewById<TextView>(R.id.tvSubmit)?.text = submitBtnText

            dialog.findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener {
                // Closes the dialog with dismiss, not cancel, so the cancel listener does not run
                // and onSubmit is the only callback.
                hide()
                onSubmit()
            }

            dialog.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
                hide()
                // dismiss does not fire the cancel listener, so onCancel is called here directly
                // and runs once.
                onCancel()
            }

        }

    }

    /**
     * Returns null when there is no context.
     */
    fun getTvMessage() = dialog?.findViewById<TextView>(R.id.tvMessage)

    fun show() {
        dialog?.show()
    }

    fun hide() {
        dialog?.dismiss()
    }
}
