package com.qualevex.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.qualevex.R

/**
 * Asks for the user's Facebook profile URL. Submit hands the trimmed text and the dialog to
 * onSubmit, which closes it; Cancel just closes it.
 */
class FacebookDialog(val context: Context, onSubmit: (String, Dialog) -> Unit) {

    private val dialog = Dialog(context)

    init {
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.transparent)))
        dialog.setContentView(R.layout.dialog_facebook_url)
        dialog.setCancelable(true)
        dialog.findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener {
            onSubmit(dialog.findViewById<EditText>(R.id.edFacebookURL)?.text?.toString()?.trim() ?: "", dialog)
        }
        dialog.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener { dialog.dismiss() }
    }

    fun show() {
        dialog.show()
    }
}
