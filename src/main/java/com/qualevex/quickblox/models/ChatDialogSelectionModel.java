/*
 * Pairs one chat message with a selection flag, so a list of messages can track which entries are
 * selected.
 */
package com.qualevex.quickblox.models;

import com.quickblox.chat.model.QBChatMessage;

public class ChatDialogSelectionModel {
    private QBChatMessage messageObj;

    public QBChatMessage getMessageObj() {
        return messageObj;
    }

    public void setMessageObj(QBChatMessage messageObj) {
        this.messageObj = messageObj;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    /**
     * Starts false, so every new model is unselected; being a boxed Boolean, it can also be set to
     * null.
     */
    private Boolean isSelected = false ;
}
