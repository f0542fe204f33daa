/*
 * Shows a rating-bar dialog preset to the given rating and reports the value the user picks.
 * Submit hands the dialog and the bar's current value to onSubmit, which has to close the dialog
 * itself. The cancel button dismisses and then calls onCancel, while a back press reaches onCancel
 * through the cancel listener.
 */
package com.qualevex.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Window
import android.widget.RatingBar
import android.widget.TextView
import com.qualevex.R

class StarRatingDialog(
    val context: Context,
    val rating: Float = 1f,
    onSubmit: (Dialog, Float) -> Unit,
    onCancel: (DialogInterface) -> Unit
) {

    val dialog = Dialog(context)

    init {
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_star_rating)
        dialog.setCancelable(true)

        dialog.findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener {
            // Falls back to 0f when the layout has no rating bar.
            val rating = dialog.findViewById<RatingBar>(R.id.ratingBusiness)?.rating ?: 0f
            onSubmit(dialog, rating)
        }

        dialog.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            dialog.dismiss()
            onCancel(dialog)
        }
        dialog.setOnCancelListener {
            onCancel(it)
        }

        dialog.findViewById<RatingBar>(R.id.ratingBusiness)?.setRating(rating)
    }

    fun show() {
        dialog.show()
    }
}
