// Stand-in for the QuickBlox Android SDK 3.x QBChatService: the chat connection of the signed-in user. Instead of
// XMPP, one daemon thread polls the stand-in QuickBlox server for the user's events (messages, system messages,
// delivered/read marks) every POLL_MS and hands them to the managers' listeners on the main thread; received
// messages are marked delivered, as the SDK does by default. The thread ends at logout.
package com.quickblox.chat;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.Rest;
import com.quickblox.users.model.QBUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class QBChatService {
    private static final long POLL_MS = 300;
    private static final QBChatService INSTANCE = new QBChatService();

    private final QBIncomingMessagesManager incomingMessagesManager = new QBIncomingMessagesManager();
    private final QBSystemMessagesManager systemMessagesManager = new QBSystemMessagesManager();
    private final QBMessageStatusesManager messageStatusesManager = new QBMessageStatusesManager();
    private volatile QBUser user;
    private volatile int generation;

    public static QBChatService getInstance() {
        return INSTANCE;
    }

    public QBUser getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public void setUseStreamManagement(boolean useStreamManagement) {
        // messages are kept by the server until fetched, so nothing to switch
    }

    public QBIncomingMessagesManager getIncomingMessagesManager() {
        return incomingMessagesManager;
    }

    public QBSystemMessagesManager getSystemMessagesManager() {
        return systemMessagesManager;
    }

    public QBMessageStatusesManager getMessageStatusesManager() {
        return messageStatusesManager;
    }

    /** Logs the user in to chat with the REST session of that user, signing in with login and password when there is none. */
    public void login(final QBUser qbUser, QBEntityCallback<Void> callback) {
        new Performer<Void>(() -> {
            JsonElement me = Rest.getToken() == null ? null : Rest.call("GET", "session", null);
            QBUser sessionUser = me == null ? null : Rest.GSON.fromJson(me.getAsJsonObject().get("user"), QBUser.class);
            if (sessionUser == null || !sessionUser.getId().equals(qbUser.getId())) {
                JsonObject session = Rest.call("POST", "session", qbUser).getAsJsonObject();
                Rest.setToken(session.get("token").getAsString());
                sessionUser = Rest.GSON.fromJson(session.get("user"), QBUser.class);
            }
            if (qbUser.getId() == null) qbUser.setId(sessionUser.getId());
            synchronized (this) {
                user = qbUser;
                startPolling(++generation);
            }
            return null;
        }).performAsync(callback);
    }

    public void logout(QBEntityCallback<Void> callback) {
        synchronized (this) {
            generation++;
            user = null;
        }
        new Performer<Void>(() -> null).performAsync(callback);
    }

    private void startPolling(final int gen) {
        Thread t = new Thread(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            while (gen == generation) {
                try {
                    JsonElement events = Rest.call("GET", "events", null);
                    if (events != null && gen == generation) {
                        for (JsonElement e : events.getAsJsonArray()) handle(main, e.getAsJsonObject());
                    }
                } catch (QBResponseException ignored) {
                    // server not reachable or session gone: try again on the next round
                }
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "quickblox-chat");
        t.setDaemon(true);
        t.start();
    }

    private void handle(Handler main, JsonObject event) throws QBResponseException {
        String kind = event.get("kind").getAsString();
        if ("message".equals(kind)) {
            final QBChatMessage message = Rest.GSON.fromJson(event.get("message"), QBChatMessage.class);
            Map<String, Object> body = new HashMap<>();
            body.put("dialogId", message.getDialogId());
            body.put("ids", Collections.singletonList(message.getId()));
            Rest.call("POST", "messages/delivered", body);
            main.post(() -> incomingMessagesManager.dispatch(message));
        } else if ("system".equals(kind)) {
            final QBChatMessage message = Rest.GSON.fromJson(event.get("message"), QBChatMessage.class);
            main.post(() -> systemMessagesManager.dispatch(message));
        } else {
            final boolean read = "read".equals(kind);
            final String messageId = event.get("messageId").getAsString();
            final String dialogId = event.get("dialogId").getAsString();
            final Integer userId = event.get("userId").getAsInt();
            main.post(() -> messageStatusesManager.dispatch(read, messageId, dialogId, userId));
        }
    }
}
