/*
 * Implements the QuickBlox dialog message listener with empty bodies, so incoming messages and
 * errors are ignored unless a subclass overrides the callback it needs.
 */
package com.qualevex.quickblox.qb;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatMessage;

public class QbChatDialogMessageListenerImp implements QBChatDialogMessageListener {

    @Override
    public void processMessage(String dialogId, QBChatMessage qbChatMessage, Integer senderId) {

    }

    @Override
    public void processError(String dialogId, QBChatException e, QBChatMessage qbChatMessage, Integer senderId) {

    }
}
