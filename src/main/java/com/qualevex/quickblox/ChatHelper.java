package com.qualevex.quickblox;

import android.os.Bundle;

import com.qualevex.AppConstant;
import com.qualevex.quickblox.configs.ConfigUtils;
import com.qualevex.quickblox.models.SampleConfigs;
import com.qualevex.quickblox.qb.QbUsersHolder;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The app's one entry to QuickBlox chat: sign-in to chat, dialogs (list in pages, create, get) and message history
 * (pages of older messages) and deletion. Page sizes come from the asset sample_config.json.
 */
public class ChatHelper {
    public static final String CONFIG_FILE = "sample_config.json";
    private static ChatHelper instance;

    public static synchronized ChatHelper getInstance() {
        if (instance == null) instance = new ChatHelper();
        return instance;
    }

    /** The user logged in to chat, or null. */
    public static QBUser getCurrentUser() {
        return QBChatService.getInstance().getUser();
    }

    private static SampleConfigs configs() {
        if (AppConstant.Companion.getMSampleConfigs() == null) {
            try {
                AppConstant.Companion.setMSampleConfigs(ConfigUtils.getSampleConfigs(CONFIG_FILE));
            } catch (IOException e) {
                throw new IllegalStateException("chat config " + CONFIG_FILE + " is missing", e);
            }
        }
        return AppConstant.Companion.getMSampleConfigs();
    }

    /** Signs the user in (the user must carry login and password), then logs in to chat. */
    public void login(final QBUser user, final QBEntityCallback<Void> callback) {
        QBUsers.signIn(user).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser signedIn, Bundle bundle) {
                user.setId(signedIn.getId());
                loginToChat(user, callback);
            }

            @Override
            public void onError(QBResponseException e) {
                callback.onError(e);
            }
        });
    }

    public void loginToChat(final QBUser user, final QBEntityCallback<Void> callback) {
        QBUser current = getCurrentUser();
        if (current != null && current.getId().equals(user.getId())) {
            callback.onSuccess(null, new Bundle());
            return;
        }
        QbUsersHolder.getInstance().putUser(user);
        QBChatService.getInstance().login(user, callback);
    }

    /** One page of the user's dialogs (the builder's skip; the page size of the config). */
    public void getDialogs(QBRequestGetBuilder requestBuilder, QBEntityCallback<ArrayList<QBChatDialog>> callback) {
        QBRequestGetBuilder builder = requestBuilder != null ? requestBuilder : new QBRequestGetBuilder();
        builder.setLimit(configs().getDialogsPageSize());
        QBRestChatService.getChatDialogs(null, builder).performAsync(callback);
    }

    public void getDialogById(String dialogId, QBEntityCallback<QBChatDialog> callback) {
        QBRestChatService.getChatDialogById(dialogId).performAsync(callback);
    }

    /** A private dialog for two users (the current one and another), a group dialog for more. */
    public void createDialogWithSelectedUsers(List<QBUser> users, QBEntityCallback<QBChatDialog> callback) {
        List<Integer> ids = new ArrayList<>();
        for (QBUser user : users) {
            if (user != null && user.getId() != null && !ids.contains(user.getId())) ids.add(user.getId());
        }
        QBUser me = getCurrentUser();
        if (me != null && !ids.contains(me.getId())) ids.add(0, me.getId());
        QBChatDialog dialog = new QBChatDialog();
        dialog.setType(ids.size() == 2 ? QBDialogType.PRIVATE : QBDialogType.GROUP);
        dialog.setOccupantsIds(ids);
        QBRestChatService.createChatDialog(dialog).performAsync(callback);
    }

    /** Private dialogs need no joining; the callback succeeds at once. */
    public void join(QBChatDialog dialog, QBEntityCallback<Void> callback) {
        callback.onSuccess(null, new Bundle());
    }

    /** The page of messages older than the `skip` newest ones, oldest first. */
    public void loadChatHistory(QBChatDialog dialog, int skip, final QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        QBRequestGetBuilder builder = new QBRequestGetBuilder().setSkip(skip).setLimit(configs().getMessagesPageSize());
        QBRestChatService.getDialogMessages(dialog, builder).performAsync(new QBEntityCallback<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> messages, Bundle bundle) {
                Collections.reverse(messages);
                callback.onSuccess(messages, bundle);
            }

            @Override
            public void onError(QBResponseException e) {
                callback.onError(e);
            }
        });
    }

    /** Deletes the messages for the current user only, or with forBoth for every occupant. */
    public void deleteMessages(List<QBChatMessage> messages, boolean forBoth, QBEntityCallback<Void> callback) {
        HashSet<String> ids = new HashSet<>();
        for (QBChatMessage message : messages) ids.add(message.getId());
        QBRestChatService.deleteMessages(ids, forBoth).performAsync(callback);
    }
}
