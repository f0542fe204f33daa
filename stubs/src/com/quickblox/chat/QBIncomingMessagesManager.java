// Stand-in for the QuickBlox Android SDK 3.x QBIncomingMessagesManager: listeners for messages of all dialogs.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Never calls processError, unlike the SDK, which reports message errors through it.
 */
public class QBIncomingMessagesManager {
    private final Set<QBChatDialogMessageListener> listeners = new CopyOnWriteArraySet<>();

    public void addDialogMessageListener(QBChatDialogMessageListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void removeDialogMessageListrener(QBChatDialogMessageListener listener) {
        listeners.remove(listener);
    }

    void dispatch(QBChatMessage message) {
        for (QBChatDialogMessageListener l : listeners) l.processMessage(message.getDialogId(), message, message.getSenderId());
    }
}
