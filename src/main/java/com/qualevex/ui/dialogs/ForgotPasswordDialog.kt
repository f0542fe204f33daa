/*
 * Builds a cancelable, untitled dialog that reads an email address and sends it to onSubmit or
 * onInvalidEmail, depending on whether it matches Android's email pattern. The caller supplies the
 * callbacks at construction and then calls show(). Neither path dismisses the dialog here; each
 * callback gets the Dialog so it can close it or keep it open. Back-key or outside-touch
 * cancellation goes to onCancel.
 */
package com.qualevex.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.Patterns
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.qualevex.R

class ForgotPasswordDialog(
        val context: Context,
        onSubmit: (Dialog, emailAddress : String) -> Unit,
        onInvalidEmail: (Dialog, emailAddress : String) -> Unit,
        onCancel: (DialogInterface) -> Unit) {

    val dialog = Dialog(context)
    init {
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // requestFeature must run before setContentView, or the framework throws.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_forgot_password)
        dialog.setCancelable(true)
        dialog.findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener {
            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            // Closes the keyboard through the submit view's window token before either callback
            // runs.
            inputManager?.hideSoftInputFromWindow(dialog.findViewById<TextView>(R.id.tvSubmit)?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            // Stays empty if the EditText is missing, and an empty string fails the pattern, so
            // that case goes to onInvalidEmail.
            var emailId : String = ""
            dialog.findViewById<EditText>(R.id.edForgotEmail)?.let {
                emailId = it.text.toString()
            }
            if(Patterns.EMAIL_ADDRESS.matcher(emailId).matches()){
                onSubmit.invoke(dialog,emailId)
            }else
                onInvalidEmail.invoke(dialog, emailId)
        }

        dialog.setOnCancelListener {
            onCancel.invoke(it)
        }
    }

    fun show(){dialog.show()}
}
