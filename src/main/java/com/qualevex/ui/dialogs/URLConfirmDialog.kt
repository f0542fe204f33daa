/*
 * Shows a confirmation dialog from the dialog_confirm_url layout with a message, an optional title
 * and an optional URL line. Its two buttons route to onSubmit and onCancel. With a null context
 * nothing is built, so show and hide do nothing and getTvMessage returns null.
 */
package com.qualevex.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.Window
import android.widget.TextView
import com.qualevex.R

class URLConfirmDialog(
        val context: Context?,
        message: String,
        val title:String = "",
        url:String = "",
        onSubmit: () -> Unit,
        onCancel: () -> Unit
) {

    private val dialog: Dialog?
    init {
        // No dialog without a context: Dialog's constructor reads the context's theme
        dialog = context?.let { Dialog(it) }
        if (context != null && dialog != null) {
            dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.transparent)))
            dialog.setContentView(R.layout.dialog_confirm_url)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setOnCancelListener { onCancel() }
            dialog.findViewById<TextView>(R.id.tvMessage).text = message

            // GONE rather than INVISIBLE, so a blank URL leaves no empty gap in the layout.
            // isNullOrBlank also treats whitespace-only text as blank.
            if (url.isNullOrBlank()) {
                dialog.findViewById<TextView>(R.id.tvURL).visibility = View.GONE

            } else {
                dialog.findViewById<TextView>(R.id.tvURL).visibility = View.VISIBLE
                dialog.findViewById<TextView>(R.id.tvURL).text = url
            }
            if (title.isNotBlank()) dialog.findViewById<TextView>(R.id.tvTitle).text = title

            dialog.findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener {
                // The dialog is dismissed before onSubmit runs. A dismiss does not fire the cancel
                // listener, so onCancel is not called when the user submits.
                hide()
                onSubmit()
            }

            dialog.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
                // The steps run in the same order as submit, and this explicit call is the only
                // onCancel on this path.
                hide()
                onCancel()
            }
        }

    }

    /**
     * Returns null when the context was null.
     */
    fun getTvMessage() : TextView? {
        return dialog?.findViewById<TextView>(R.id.tvMessage)
    }

    fun show() {
        dialog?.show()
    }

    fun hide() {
        dialog?.dismiss()
    }
}
