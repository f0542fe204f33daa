// Stand-in for the QuickBlox Android SDK 3.x QBRestChatService: dialogs (create, get, list paged) and message
// history (paged, newest first) and deletion (for me, or for everybody with forceDelete) on the stand-in server.
package com.quickblox.chat;

import com.google.gson.reflect.TypeToken;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.Rest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;

public class QBRestChatService {
    public static Performer<QBChatDialog> createChatDialog(final QBChatDialog dialog) {
        return new Performer<>(() -> Rest.call("POST", "dialogs", dialog, QBChatDialog.class));
    }

    public static Performer<QBChatDialog> getChatDialogById(final String dialogId) {
        return new Performer<>(() -> Rest.call("GET", "dialogs/" + enc(dialogId), null, QBChatDialog.class));
    }

    public static Performer<ArrayList<QBChatDialog>> getChatDialogs(final QBDialogType type, final QBRequestGetBuilder builder) {
        return new Performer<>(() -> {
            String query = (builder == null ? new QBRequestGetBuilder() : builder).toQuery();
            if (type != null) query += "&type=" + type.getCode();
            return Rest.call("GET", "dialogs?" + query, null, new TypeToken<ArrayList<QBChatDialog>>() {}.getType());
        });
    }

    public static Performer<ArrayList<QBChatMessage>> getDialogMessages(final QBChatDialog dialog, final QBRequestGetBuilder builder) {
        return new Performer<>(() -> Rest.call("GET", "messages?dialog_id=" + enc(dialog.getDialogId()) + "&" + builder.toQuery(),
                null, new TypeToken<ArrayList<QBChatMessage>>() {}.getType()));
    }

    public static Performer<Void> deleteMessages(final Set<String> messageIds, final boolean forceDelete) {
        return new Performer<>(() -> {
            StringBuilder ids = new StringBuilder();
            for (String id : messageIds) ids.append(ids.length() > 0 ? "," : "").append(id);
            Rest.call("DELETE", "messages/" + enc(ids.toString()) + "?force=" + (forceDelete ? 1 : 0), null);
            return null;
        });
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
