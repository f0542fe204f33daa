/*
 * Opens a feedback rating dialog on click and sends the dialog, the rating converted to a string
 * and the feedback text to the fragment's submitFeedback.
 */
package com.qualevex.dashboard.profile

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import com.qualevex.ui.dialogs.FeedbackRatingDialog

class FeedbackClickListener(private val profileFragment: ProfileSettingsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val onRateAction: (dialog: Dialog, rating: Float, feedback: String) -> Unit = { dialog, rating, feedback ->
            profileFragment.submitFeedback(dialog, rating.toString(), feedback)
        }
        // Dismissing the dialog does nothing.
        val onDismissAction: (DialogInterface) -> Unit = {}
        // No dialog is shown when mContext is null.
        profileFragment.mContext?.let { FeedbackRatingDialog(it, onRateAction, onDismissAction).show() }
    }
}
