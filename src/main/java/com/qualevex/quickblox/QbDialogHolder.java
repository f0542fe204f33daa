package com.qualevex.quickblox;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat dialogs loaded so far, by dialog id, in the order they were added (or newest activity first after a
 * sorted add or an update).
 */
public class QbDialogHolder {
    private static QbDialogHolder instance;
    private final Map<String, QBChatDialog> dialogsMap = new LinkedHashMap<>();

    public static synchronized QbDialogHolder getInstance() {
        if (instance == null) instance = new QbDialogHolder();
        return instance;
    }

    public Map<String, QBChatDialog> getDialogs() {
        return dialogsMap;
    }

    public QBChatDialog getChatDialogById(String dialogId) {
        return dialogsMap.get(dialogId);
    }

    public boolean hasDialogWithId(String dialogId) {
        return dialogsMap.containsKey(dialogId);
    }

    public void addDialog(QBChatDialog dialog) {
        if (dialog != null) dialogsMap.put(dialog.getDialogId(), dialog);
    }

    public void addDialogs(List<QBChatDialog> dialogs) {
        for (QBChatDialog dialog : dialogs) addDialog(dialog);
    }

    /** Adds the dialogs; with sortByActivity the whole map is then ordered by newest activity first. */
    public void addDialogs(List<QBChatDialog> dialogs, boolean sortByActivity) {
        addDialogs(dialogs);
        if (sortByActivity) sort();
    }

    public void clear() {
        dialogsMap.clear();
    }

    public boolean hasPrivateDialogWithUser(QBUser user) {
        return getPrivateDialogWithUser(user) != null;
    }

    public QBChatDialog getPrivateDialogWithUser(QBUser user) {
        for (QBChatDialog dialog : dialogsMap.values()) {
            if (dialog.getType() == QBDialogType.PRIVATE && user != null && dialog.getOccupants().contains(user.getId())) {
                return dialog;
            }
        }
        return null;
    }

    /** Puts a new message into the dialog's last message and unread count and moves the dialog to the top. */
    public void updateDialog(String dialogId, QBChatMessage message) {
        QBChatDialog dialog = dialogsMap.get(dialogId);
        if (dialog == null) return;
        dialog.setLastMessage(message.getBody());
        dialog.setLastMessageUserId(message.getSenderId());
        dialog.setLastMessageDateSent(message.getDateSent());
        Integer unread = dialog.getUnreadMessageCount();
        dialog.setUnreadMessageCount(unread == null ? 1 : unread + 1);
        sort();
    }

    private void sort() {
        List<QBChatDialog> list = new ArrayList<>(dialogsMap.values());
        Collections.sort(list, (a, b) -> Long.compare(activity(b), activity(a)));
        dialogsMap.clear();
        for (QBChatDialog dialog : list) dialogsMap.put(dialog.getDialogId(), dialog);
    }

    private static long activity(QBChatDialog dialog) {
        return dialog.getLastMessageDateSent() > 0 ? dialog.getLastMessageDateSent() : dialog.getCreatedAt().getTime() / 1000L;
    }
}
