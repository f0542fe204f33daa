/*
 * Listeners are kept in a copy-on-write set, so they can be added or removed while a notification
 * loops over them, and a listener added twice is held once. A message in a dialog already held
 * updates that dialog in place and fires onDialogUpdated with its id. A message in an unknown
 * dialog makes ChatHelper fetch it; on success the dialog is added and announced with
 * onNewDialogLoaded. System messages of the creating type fetch the named dialog and fire
 * onDialogCreated, and other system messages are ignored. A failed fetch reaches no listener.
 */
package com.qualevex.quickblox.managers;

import android.os.Bundle;

import com.qualevex.quickblox.ChatHelper;
import com.qualevex.quickblox.QbDialogHolder;
import com.qualevex.quickblox.qb.callback.QbEntityCallbackImpl;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBSystemMessagesManager;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps QbDialogHolder up to date from incoming chat and system messages and tells its listeners which dialog was
 * created, updated or newly loaded. A new dialog is announced to its other occupants by a system message.
 */
public class DialogsManager {
    public static final String PROPERTY_NOTIFICATION_TYPE = "notification_type";
    public static final String PROPERTY_DIALOG_ID = "dialog_id";
    public static final String CREATING_DIALOG = "creating_dialog";

    private final Set<ManagingDialogsCallbacks> callbacks = new CopyOnWriteArraySet<>();

    public interface ManagingDialogsCallbacks {
        void onDialogCreated(QBChatDialog chatDialog);

        void onDialogUpdated(String chatDialog);

        void onNewDialogLoaded(QBChatDialog chatDialog);
    }

    public void addManagingDialogsCallbackListener(ManagingDialogsCallbacks listener) {
        if (listener != null) callbacks.add(listener);
    }

    public void removeManagingDialogsCallbackListener(ManagingDialogsCallbacks listener) {
        callbacks.remove(listener);
    }

    public void sendSystemMessageAboutCreatingDialog(QBSystemMessagesManager systemMessagesManager, QBChatDialog dialog) {
        // Falls back to the chat service's own system messages manager when none is passed.
        QBSystemMessagesManager manager = systemMessagesManager != null ? systemMessagesManager
                : QBChatService.getInstance().getSystemMessagesManager();
        // A null current user leaves me null, so no occupant is skipped and every occupant gets a
        // message.
        Integer me = ChatHelper.getCurrentUser() == null ? null : ChatHelper.getCurrentUser().getId();
        for (Integer occupant : dialog.getOccupants()) {
            // Uses equals rather than ==, because both values are boxed Integers and == would
            // compare references outside the small cached range.
            if (occupant.equals(me)) continue;
            QBChatMessage message = new QBChatMessage();
            message.setRecipientId(occupant);
            message.setProperty(PROPERTY_NOTIFICATION_TYPE, CREATING_DIALOG);
            message.setProperty(PROPERTY_DIALOG_ID, dialog.getDialogId());
            manager.sendSystemMessage(message);
        }
    }

    public void onGlobalMessageReceived(final String dialogId, QBChatMessage chatMessage) {
        if (QbDialogHolder.getInstance().hasDialogWithId(dialogId)) {
            QbDialogHolder.getInstance().updateDialog(dialogId, chatMessage);
            for (ManagingDialogsCallbacks c : callbacks) c.onDialogUpdated(dialogId);
        } else {
            ChatHelper.getInstance().getDialogById(dialogId, new QbEntityCallbackImpl<QBChatDialog>() {
                @Override
                public void onSuccess(QBChatDialog dialog, Bundle bundle) {
                    QbDialogHolder.getInstance().addDialog(dialog);
                    for (ManagingDialogsCallbacks c : callbacks) c.onNewDialogLoaded(dialog);
                }
            });
        }
    }

    public void onSystemMessageReceived(QBChatMessage systemMessage) {
        // Comparing with the constant first keeps a message without the property from throwing.
        if (!CREATING_DIALOG.equals(systemMessage.getProperty(PROPERTY_NOTIFICATION_TYPE))) return;
        // The dialog id travels as a message property and is cast back to String here.
        ChatHelper.getInstance().getDialogById((String) systemMessage.getProperty(PROPERTY_DIALOG_ID), new QbEntityCallbackImpl<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog dialog, Bundle bundle) {
                QbDialogHolder.getInstance().addDialog(dialog);
                for (ManagingDialogsCallbacks c : callbacks) c.onDialogCreated(dialog);
            }
        });
    }
}
