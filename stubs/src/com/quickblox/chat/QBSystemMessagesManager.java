// Stand-in for the QuickBlox Android SDK 3.x QBSystemMessagesManager: sends system messages to one user and
// hands received ones to its listeners.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBSystemMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.Rest;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class QBSystemMessagesManager {
    private final Set<QBSystemMessageListener> listeners = new CopyOnWriteArraySet<>();

    public void addSystemMessageListener(QBSystemMessageListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void removeSystemMessageListener(QBSystemMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns at once, never throws and drops any failure, unlike the SDK, which throws when chat
     * is not connected.
     */
    public void sendSystemMessage(final QBChatMessage message) {
        new Performer<Void>(() -> {
            Rest.call("POST", "system_messages", message);
            return null;
        }).performAsync(null);
    }

    void dispatch(QBChatMessage message) {
        for (QBSystemMessageListener l : listeners) l.processMessage(message);
    }
}
