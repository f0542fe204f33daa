/*
 * Builds a confirmation dialog from a layout, fills in the message, optional URL and title, and
 * routes the submit and cancel buttons to the caller's callbacks. With a null context no Dialog is
 * created, and show() and hide() then do nothing and return null. Each button dismisses the dialog
 * before running its callback. Dismissing does not fire the cancel listener, so the cancel button
 * runs onCancel once. A back press or an outside touch cancels the dialog and reaches onCancel
 * through that listener instead.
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

class ConfirmDialogFriendRequest constructor(
           val context: Context?,
           message: String,
           val title: String = "",
           url: String = "",
           onSubmit: () -> Unit,
           onCancel: () -> Unit) {

    // No dialog without a context: Dialog's constructor reads the context's theme
    private val dialog = context?.let { Dialog(it) }

    /**
     * Looked up again on each access; null when no dialog exists.
     */
    val tvMessage: TextView?
        get() = dialog?.findViewById(R.id.tvMessage)

    init {
        if (context != null && dialog != null) {

            // Window features must be requested before setContentView adds content, so this call
            // has to stay ahead of it.
            dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.transparent)))
            dialog.setContentView(R.layout.confirm_dialog_send_request)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setOnCancelListener { onCancel() }

            // fill data

            dialog.findViewById<TextView>(R.id.tvMessage).text = message

            // Whitespace-only URLs count as blank, so "  " hides the URL row entirely.
            if (url.isBlank()) {
                dialog.findViewById<TextView>(R.id.tvURL).visibility = View.GONE
            } else {
                dialog.findViewById<TextView>(R.id.tvURL).visibility = View.VISIBLE
                dialog.findViewById<TextView>(R.id.tvURL).text = url
            }

            // A blank title leaves whatever text the layout already gives tvTitle.
            if (title.isNotBlank()) {
                dialog.findViewById<TextView>(R.id.tvTitle).text = title
            }

            dialog.findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener {
                hide()
                onSubmit()
            }

            dialog.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
                hide()
                onCancel()
            }
        }
    }

    fun show() = dialog?.show()
    fun hide() = dialog?.dismiss()
}
