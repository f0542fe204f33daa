// Stand-in for the QuickBlox Android SDK 3.x QBMessageStatusListener (a sent message was delivered to / read by userId).
package com.quickblox.chat.listeners;

public interface QBMessageStatusListener {
    void processMessageDelivered(String messageId, String dialogId, Integer userId);

    void processMessageRead(String messageId, String dialogId, Integer userId);
}
