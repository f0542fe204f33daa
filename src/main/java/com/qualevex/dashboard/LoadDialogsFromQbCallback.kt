/*
 * Handles the result of loading chat dialogs from QuickBlox for HomeActivity. On success it
 * refreshes the shared QbDialogHolder cache, then either fetches the activity's dialogId and opens
 * ChatActivity for a result, or hands chatUserId to passResultToCallerActivity. On failure it
 * hides the loader and shows a generic error toast. Both callbacks clear the activity's
 * isProcessingResultInProgress flag before anything else.
 */
package com.qualevex.dashboard

import android.os.Bundle
import android.widget.Toast

import com.qualevex.R
import com.qualevex.data.store.AppData
import com.qualevex.quickblox.ChatActivity
import com.qualevex.quickblox.QbDialogHolder
import com.quickblox.chat.QBRestChatService
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException

/**
 * clearDialogHolder chooses between replacing and appending to the cached dialogs; chatUserId is
 * passed unchanged to ChatActivity or passResultToCallerActivity.
 */
class LoadDialogsFromQbCallback(private val activity: HomeActivity,
                                private val clearDialogHolder: Boolean,
                                private val chatUserId: String?) :
        QBEntityCallback<ArrayList<QBChatDialog>> {

    override fun onSuccess(dialogs: ArrayList<QBChatDialog>, bundle: Bundle) {
        activity.isProcessingResultInProgress = false
        if (clearDialogHolder) {
            QbDialogHolder.getInstance().clear()
        }
        QbDialogHolder.getInstance().addDialogs(dialogs)

        // Both conditions must hold to open a chat: for example, five loaded dialogs with an empty
        // dialogId still take the else branch.
        if (dialogs.size > 0 && activity.dialogId.isNotEmpty()) {
            // Index 1 of selectedQBUsers is read below, so two users are required; with zero or
            // one, this branch does nothing more and the loader is left as it was.
            if (activity.selectedQBUsers.size >= 2) {
                var dialog: QBChatDialog? = null
                // The dialog is fetched again by id from the REST service instead of being looked
                // up in the list just loaded.
                QBRestChatService.getChatDialogById(activity.dialogId).performAsync(object : QBEntityCallback<QBChatDialog> {
                    override fun onSuccess(qbChatDialog: QBChatDialog, bundle: Bundle) {
                        dialog = qbChatDialog
                        if (dialog != null) {
                            activity.hideLoader()
                            // The chat title is the second selected user's full name; the session
                            // image URL falls back to an empty string when null or blank, and the
                            // request code lets the activity recognise the returned result.
                            ChatActivity.startForResult(activity, activity.REQUEST_DIALOG_ID_FOR_UPDATE, dialog,
                                    activity.selectedQBUsers[1].fullName, AppData(activity).session?.user?.name, AppData(activity).session?.user?.userID,
                                    activity.userimage,chatUserId,if (AppData(activity).session?.user?.imgURL.isNullOrBlank()) "" else AppData(activity).session?.user?.imgURL,
                                    "")
                        }
                    }

                    override fun onError(e: QBResponseException) {
                        // No dialog under that id (the help chat has none): open or create the private one.
                        activity.passResultToCallerActivity(chatUserId)
                    }
                })
            }
        } else {
            // With no dialogs, or no dialog id (the Help chat), chatUserId goes back through passResultToCallerActivity.
            activity.passResultToCallerActivity(chatUserId)
        }
    }

    override fun onError(e: QBResponseException) {
        activity.isProcessingResultInProgress = false
        activity.hideLoader()
        val toast = Toast.makeText(activity, R.string.error_msg_went_wrong, Toast.LENGTH_SHORT)
        toast.show()
    }
}
