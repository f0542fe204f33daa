package com.qualevex.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.Window
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.qualevex.R
import com.qualevex.data.store.AppData

/**
 * Asks for a star rating and a feedback text, starting from the ones last given (AppData rating
 * and feedback). Submit stores both and hands them to onSubmit, which closes the dialog; Cancel,
 * back or an outside touch reach onCancel.
 */
class FeedbackRatingDialog(
    val context: Context,
    onSubmit: (Dialog, Float, String) -> Unit,
    onCancel: (DialogInterface) -> Unit
) {

    private val dialog = Dialog(context)
    private val appData = AppData(context)

    init {
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.transparent)))
        dialog.setContentView(R.layout.dialog_feedback_rating)
        dialog.setCancelable(true)
        val ratingBar = dialog.findViewById<RatingBar>(R.id.ratingFeedback)
        val edFeedback = dialog.findViewById<EditText>(R.id.edFeedback)
        ratingBar.rating = appData.rating
        edFeedback.setText(appData.feedback)

        dialog.findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener {
            appData.rating = ratingBar.rating
            appData.feedback = edFeedback.text.toString()
            onSubmit(dialog, appData.rating, appData.feedback)
        }
        dialog.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            dialog.dismiss()
            onCancel(dialog)
        }
        dialog.setOnCancelListener { onCancel(it) }
    }

    fun show() {
        dialog.show()
    }
}
