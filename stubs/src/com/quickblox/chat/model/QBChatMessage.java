// Stand-in for the QuickBlox Android SDK 3.x QBChatMessage: a chat or system message with its delivered/read ids
// (dateSent in seconds, as on the QuickBlox server). Equal when the ids are equal.
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QBChatMessage implements Serializable {
    private String id;
    private String dialogId;
    private String body;
    private Integer senderId;
    private Integer recipientId;
    private long dateSent;
    private List<Integer> readIds;
    private List<Integer> deliveredIds;
    private HashMap<String, String> properties;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDialogId() { return dialogId; }
    public void setDialogId(String dialogId) { this.dialogId = dialogId; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public Integer getSenderId() { return senderId; }
    public void setSenderId(Integer senderId) { this.senderId = senderId; }
    public Integer getRecipientId() { return recipientId; }
    public void setRecipientId(Integer recipientId) { this.recipientId = recipientId; }
    public long getDateSent() { return dateSent; }
    public void setDateSent(long dateSent) { this.dateSent = dateSent; }
    public Collection<Integer> getReadIds() { return readIds; }
    public void setReadIds(Collection<Integer> ids) { readIds = ids == null ? null : new ArrayList<>(ids); }
    public Collection<Integer> getDeliveredIds() { return deliveredIds; }
    public void setDeliveredIds(Collection<Integer> ids) { deliveredIds = ids == null ? null : new ArrayList<>(ids); }

    public void setProperty(String name, String value) {
        if (properties == null) properties = new HashMap<>();
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties == null ? null : properties.get(name);
    }

    public Map<String, String> getProperties() {
        return properties == null ? new HashMap<>() : properties;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QBChatMessage && id != null && id.equals(((QBChatMessage) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
