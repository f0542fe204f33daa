// Stand-in for the QuickBlox Android SDK 3.x QBChatDialog: a dialog as the stand-in QuickBlox server reports it to
// the signed-in user (private dialogs: name and recipient are the other occupant), with sending and
// delivered/read marks of messages.
package com.quickblox.chat.model;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.Rest;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QBChatDialog implements Serializable {
    private static final SecureRandom RANDOM = new SecureRandom();
    private String dialogId;
    private int type;
    private String name;
    private List<Integer> occupants = new ArrayList<>();
    private Integer recipientId;
    private String lastMessage;
    private Integer lastMessageUserId;
    private long lastMessageDateSent;
    private long createdAt;
    private Integer unreadMessageCount;
    private QBDialogCustomData customData;

    public String getDialogId() { return dialogId; }
    public void setDialogId(String dialogId) { this.dialogId = dialogId; }
    public QBDialogType getType() { return QBDialogType.parseByCode(type); }
    public void setType(QBDialogType type) { this.type = type.getCode(); }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<Integer> getOccupants() { return occupants; }
    public void setOccupantsIds(List<Integer> ids) { occupants = new ArrayList<>(ids); }
    public Integer getRecipientId() { return recipientId; }
    public String getLastMessage() { return lastMessage; }
    public void setLastMessage(String lastMessage) { this.lastMessage = lastMessage; }
    public Integer getLastMessageUserId() { return lastMessageUserId; }
    public void setLastMessageUserId(Integer id) { lastMessageUserId = id; }
    public long getLastMessageDateSent() { return lastMessageDateSent; }
    public void setLastMessageDateSent(long seconds) { lastMessageDateSent = seconds; }
    public Date getCreatedAt() { return new Date(createdAt * 1000L); }
    public Integer getUnreadMessageCount() { return unreadMessageCount; }
    public void setUnreadMessageCount(Integer count) { unreadMessageCount = count; }
    public QBDialogCustomData getCustomData() { return customData; }
    public void setCustomData(QBDialogCustomData customData) { this.customData = customData; }

    /** Sends a message into this dialog; on success the message carries the server's sent time and marks. */
    public void sendMessage(final QBChatMessage message, QBEntityCallback<Void> callback) {
        if (message.getId() == null) {
            StringBuilder id = new StringBuilder(Long.toHexString(System.currentTimeMillis() / 1000L));
            while (id.length() < 24) id.append(Integer.toHexString(RANDOM.nextInt(16)));
            message.setId(id.toString());
        }
        message.setDialogId(dialogId);
        if (QBChatService.getInstance().getUser() != null) message.setSenderId(QBChatService.getInstance().getUser().getId());
        if (message.getDateSent() == 0) message.setDateSent(System.currentTimeMillis() / 1000L);
        if (recipientId != null) message.setRecipientId(recipientId);
        new Performer<Void>(() -> {
            QBChatMessage saved = Rest.call("POST", "messages", message, QBChatMessage.class);
            message.setDateSent(saved.getDateSent());
            message.setDeliveredIds(saved.getDeliveredIds());
            message.setReadIds(saved.getReadIds());
            return null;
        }).performAsync(callback);
    }

    public void readMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        mark("read", message);
    }

    public void deliverMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        mark("delivered", message);
    }

    /**
     * Runs on a worker thread and drops any failure, so readMessage and deliverMessage never throw
     * their declared exceptions, unlike the SDK, which sends the mark over the chat connection and
     * throws when that connection is not up.
     */
    private void mark(final String what, QBChatMessage message) {
        final Map<String, Object> body = new HashMap<>();
        body.put("dialogId", dialogId);
        body.put("ids", Collections.singletonList(message.getId()));
        new Performer<Void>(() -> {
            Rest.call("POST", "messages/" + what, body);
            return null;
        }).performAsync(null);
    }
}
