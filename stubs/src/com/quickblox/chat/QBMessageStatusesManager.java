// Stand-in for the QuickBlox Android SDK 3.x QBMessageStatusesManager: listeners for delivered/read marks.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageStatusListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class QBMessageStatusesManager {
    private final Set<QBMessageStatusListener> listeners = new CopyOnWriteArraySet<>();

    public void addMessageStatusListener(QBMessageStatusListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void removeMessageStatusListener(QBMessageStatusListener listener) {
        listeners.remove(listener);
    }

    void dispatch(boolean read, String messageId, String dialogId, Integer userId) {
        for (QBMessageStatusListener l : listeners) {
            if (read) l.processMessageRead(messageId, dialogId, userId);
            else l.processMessageDelivered(messageId, dialogId, userId);
        }
    }
}
