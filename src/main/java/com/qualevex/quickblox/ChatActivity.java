/*
 * Shows one QuickBlox chat dialog and keeps it in step with the chat service. onCreate builds the
 * list and registers an incoming-message listener and a status listener on the shared service.
 * connect then logs in if needed, caches the opponent, and loads the first history page. Only
 * after that page arrives does historyLoaded let incoming messages, sending and paging through.
 * Sent messages join the list at once; the adapter hears of success later, and selection callbacks
 * from it show or hide the delete button, whose dialog calls back into deleteSelected.
 */
package com.qualevex.quickblox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrotec.features.commondialog.presentation.DeleteChatMessageClickListener;
import com.lorrotec.features.commondialog.presentation.DeleteChatMessageDialog;
import com.qualevex.R;
import com.qualevex.quickblox.adapter.CustomChatListAdapter;
import com.qualevex.quickblox.models.ChatDialogSelectionModel;
import com.qualevex.quickblox.qb.QbChatDialogMessageListenerImp;
import com.qualevex.quickblox.qb.QbUsersHolder;
import com.qualevex.quickblox.qb.callback.QbEntityCallbackImpl;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBMessageStatusListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen of one dialog: its history (older pages loaded when the first row shows), sending, incoming
 * messages, sent/delivered/read marks of own messages, and deleting selected own messages for me or for both.
 * Returns RESULT_OK so that the caller reloads its dialogs.
 */
public class ChatActivity extends AppCompatActivity implements PaginationHistoryListener,
        CustomChatListAdapter.OnChatItemClickListener, DeleteChatMessageClickListener, QBMessageStatusListener {

    public static final String EXTRA_DIALOG = "dialog";
    public static final String EXTRA_OPPONENT_NAME = "opponent_name";
    public static final String EXTRA_MY_NAME = "my_name";
    public static final String EXTRA_MY_USER_ID = "my_user_id";
    public static final String EXTRA_OPPONENT_IMAGE = "opponent_image";
    public static final String EXTRA_OPPONENT_USER_ID = "opponent_user_id";
    public static final String EXTRA_MY_IMAGE = "my_image";
    public static final String EXTRA_CHAT_TYPE = "chat_type";

    /** Raised before the adapter is told of a sent / read / delivered message; the adapter clears them. */
    public static boolean msgSent, msgRead, msgDeleivered;

    /**
     * Read from the intent in onCreate; every listener compares its dialog id with this one.
     */
    private QBChatDialog dialog;
    private CustomChatListAdapter adapter;
    private RecyclerView rvChatMessages;
    private EditText etChatMessage;
    private Button btnChatDelete;
    /**
     * historyLoaded turns true once the first page (skip 0) arrives and never turns false again;
     * loadingHistory is true while any page request is in flight.
     */
    private boolean historyLoaded, loadingHistory;
    /**
     * Added in onCreate and removed in onDestroy; both calls need this same instance, so it is
     * held in a field.
     */
    private final QBChatDialogMessageListener incomingListener = new QbChatDialogMessageListenerImp() {
        @Override
        public void processMessage(String dialogId, QBChatMessage message, Integer senderId) {
            QBUser me = ChatHelper.getCurrentUser();
            // Skips other dialogs and own messages, which sendMessage has already added. It also
            // skips anything arriving before the first page is in, because loading that page
            // replaces the list.
            if (dialog.getDialogId().equals(dialogId) && me != null && !me.getId().equals(senderId) && historyLoaded) {
                adapter.add(message);
                scrollToLast();
            }
        }
    };

    /**
     * The dialog goes in as a Serializable extra, matching the getSerializableExtra read in
     * onCreate; the strings are read back later when a push is sent.
     */
    public static void startForResult(Activity activity, int requestCode, QBChatDialog dialog, String opponentName,
                                      String myName, String myUserId, String opponentImage, String opponentUserId,
                                      String myImage, String chatType) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(EXTRA_DIALOG, dialog);
        intent.putExtra(EXTRA_OPPONENT_NAME, opponentName);
        intent.putExtra(EXTRA_MY_NAME, myName);
        intent.putExtra(EXTRA_MY_USER_ID, myUserId);
        intent.putExtra(EXTRA_OPPONENT_IMAGE, opponentImage);
        intent.putExtra(EXTRA_OPPONENT_USER_ID, opponentUserId);
        intent.putExtra(EXTRA_MY_IMAGE, myImage);
        intent.putExtra(EXTRA_CHAT_TYPE, chatType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        dialog = (QBChatDialog) getIntent().getSerializableExtra(EXTRA_DIALOG);
        // Set at once, so the caller gets RESULT_OK however the screen is closed.
        setResult(RESULT_OK);
        String title = getIntent().getStringExtra(EXTRA_OPPONENT_NAME);
        ((TextView) findViewById(R.id.tvChatTitle)).setText(TextUtils.isEmpty(title) ? QbDialogUtils.getDialogName(dialog) : title);
        rvChatMessages = findViewById(R.id.rvChatMessages);
        etChatMessage = findViewById(R.id.etChatMessage);
        btnChatDelete = findViewById(R.id.btnChatDelete);
        adapter = new CustomChatListAdapter(this, dialog, new ArrayList<QBChatMessage>(),
                new ArrayList<ChatDialogSelectionModel>(), this);
        adapter.setPaginationHistoryListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        rvChatMessages.setLayoutManager(layoutManager);
        rvChatMessages.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
        rvChatMessages.setAdapter(adapter);
        findViewById(R.id.btnChatBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnChatSend).setOnClickListener(v -> sendMessage());
        btnChatDelete.setOnClickListener(v -> DeleteChatMessageDialog.Companion
                .getInstance(getString(R.string.chat_delete_header), this)
                .show(getSupportFragmentManager(), "delete_chat_messages"));
        // The service reports events for all dialogs, so both listeners filter by dialog id
        // themselves.
        QBChatService.getInstance().getIncomingMessagesManager().addDialogMessageListener(incomingListener);
        QBChatService.getInstance().getMessageStatusesManager().addMessageStatusListener(this);
        connect();
    }

    @Override
    protected void onDestroy() {
        QBChatService.getInstance().getIncomingMessagesManager().removeDialogMessageListrener(incomingListener);
        QBChatService.getInstance().getMessageStatusesManager().removeMessageStatusListener(this);
        super.onDestroy();
    }

    /** Logs in to chat with the saved chat user when not logged in, then loads the opponent and the history. */
    private void connect() {
        // Already logged in to chat: the saved user is not needed.
        if (ChatHelper.getCurrentUser() != null) {
            loadOpponentAndHistory();
            return;
        }
        QBUser saved = SharedPrefsHelper.getInstance().getQbUserString();
        // With no saved user, history is never loaded, so historyLoaded stays false and any send
        // attempt only shows the not-connected toast.
        if (saved == null) {
            Toast.makeText(this, R.string.chat_not_connected, Toast.LENGTH_LONG).show();
            return;
        }
        ChatHelper.getInstance().loginToChat(saved, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle bundle) {
                loadOpponentAndHistory();
            }

            @Override
            public void onError(QBResponseException e) {
                Toast.makeText(ChatActivity.this, R.string.chat_not_connected, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadOpponentAndHistory() {
        QbUsersHolder.getInstance().putUser(ChatHelper.getCurrentUser());
        // With no recipient id, no opponent is fetched and history loads straight away.
        if (dialog.getRecipientId() == null) {
            loadHistory(0);
            return;
        }
        QBUsers.getUser(dialog.getRecipientId()).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle bundle) {
                QbUsersHolder.getInstance().putUser(user);
                loadHistory(0);
            }

            @Override
            public void onError(QBResponseException e) {
                // A failed opponent lookup still loads the history.
                loadHistory(0);
            }
        });
    }

    /** Loads the page after the `skip` newest messages; the first page replaces the list, later ones go on top. */
    private void loadHistory(final int skip) {
        // Raised before the request so downloadMore sends no second page request until this one
        // answers.
        loadingHistory = true;
        ChatHelper.getInstance().loadChatHistory(dialog, skip, new QBEntityCallback<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> messages, Bundle bundle) {
                loadingHistory = false;
                // loadingHistory is reset first, so a closing screen drops the page without
                // leaving the flag stuck.
                if (isFinishing()) return;
                // The first page replaces the list and scrolls to the newest message; later pages
                // go on top, and an empty later page leaves the list as it is.
                if (skip == 0) {
                    adapter.addList(messages, statusesFor(messages));
                    historyLoaded = true;
                    scrollToLast();
                } else if (!messages.isEmpty()) {
                    adapter.addToList(messages, statusesFor(messages));
                }
            }

            @Override
            public void onError(QBResponseException e) {
                loadingHistory = false;
                Toast.makeText(ChatActivity.this, R.string.error_msg_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds one unselected status per message, in the same order, as the adapter's selection
     * list.
     */
    private static ArrayList<ChatDialogSelectionModel> statusesFor(List<QBChatMessage> messages) {
        ArrayList<ChatDialogSelectionModel> statuses = new ArrayList<>();
        for (QBChatMessage message : messages) {
            ChatDialogSelectionModel status = new ChatDialogSelectionModel();
            status.setMessageObj(message);
            status.setSelected(false);
            statuses.add(status);
        }
        return statuses;
    }

    @Override
    public void downloadMore() {
        // The skip is the number of rows already shown: with 50 rows, the request skips the 50
        // newest messages and returns the next older page.
        if (historyLoaded && !loadingHistory) loadHistory(adapter.getItemCount());
    }

    private void scrollToLast() {
        // An empty list is not scrolled, since position -1 does not exist.
        if (adapter.getItemCount() > 0) rvChatMessages.scrollToPosition(adapter.getItemCount() - 1);
    }

    private void sendMessage() {
        final String text = etChatMessage.getText().toString().trim();
        // Input of only spaces trims to empty and is not sent.
        if (text.isEmpty()) return;
        // Sending needs a chat login and the first history page.
        if (ChatHelper.getCurrentUser() == null || !historyLoaded) {
            Toast.makeText(this, R.string.chat_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        final QBChatMessage message = new QBChatMessage();
        message.setBody(text);
        dialog.sendMessage(message, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle bundle) {
                msgSent = true;
                adapter.notifyAdapterMessageSent(message);
                // A push goes only where the dialog has a recipient id, carrying the sender's
                // name, image and id from the intent extras plus the text and dialog id.
                if (dialog.getRecipientId() != null) {
                    PushNotificationHelper.sendPushToUserById(dialog.getRecipientId(), getIntent().getStringExtra(EXTRA_MY_NAME),
                            getIntent().getStringExtra(EXTRA_MY_IMAGE), text, dialog.getDialogId(), getIntent().getStringExtra(EXTRA_MY_USER_ID));
                }
            }

            @Override
            public void onError(QBResponseException e) {
                Toast.makeText(ChatActivity.this, R.string.error_msg_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
        // These steps run right after the send starts, not in its callback, so the message shows
        // at once; a failed send only shows a toast.
        etChatMessage.setText("");
        adapter.add(message);
        scrollToLast();
    }

    @Override
    public void processMessageDelivered(String messageId, String dialogId, Integer userId) {
        // Status events of other dialogs are ignored.
        if (!dialog.getDialogId().equals(dialogId)) return;
        msgDeleivered = true;
        adapter.notifyAdapterMessageDelivered(messageId, dialogId, userId);
    }

    @Override
    public void processMessageRead(String messageId, String dialogId, Integer userId) {
        // Same filtering as for delivery; the adapter is told only about this dialog's messages.
        if (!dialog.getDialogId().equals(dialogId)) return;
        msgRead = true;
        adapter.notifyAdapterMessageRead(messageId, dialogId, userId);
    }

    /**
     * Tapping a single message does nothing here.
     */
    @Override
    public void onItemClick(int position, QBChatMessage chatMessage, String user) {
    }

    @Override
    public void onMultipleItemSelection(ArrayList<QBChatMessage> chatMessageList) {
        // The adapter reports a selection; the delete button appears and opens the choice between
        // deleting for me or for both.
        btnChatDelete.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMultiDeselectionCompleted(ArrayList<QBChatMessage> chatMessageList) {
        // With nothing selected any more, the delete button hides again.
        btnChatDelete.setVisibility(View.GONE);
    }

    @Override
    public void onSingleDeleteClick() {
        // Deletes the selected messages for the current user only.
        deleteSelected(false);
    }

    @Override
    public void onBothDeleteClick() {
        // Deletes the selected messages for every occupant.
        deleteSelected(true);
    }

    private void deleteSelected(boolean forBoth) {
        // A copy is taken, so the request and the later adapter update use the same messages even
        // if the selection changes in between.
        final ArrayList<QBChatMessage> selected = new ArrayList<>(adapter.getSelectedListForDelete());
        // With nothing selected, no request is sent.
        if (selected.isEmpty()) return;
        ChatHelper.getInstance().deleteMessages(selected, forBoth, new QbEntityCallbackImpl<Void>() {
            @Override
            public void onSuccess(Void result, Bundle bundle) {
                // Rows leave the list only after the server confirms the deletion.
                adapter.notifyChatAdapterAfterMultiMsgDelete(selected);
            }

            @Override
            public void onError(QBResponseException e) {
                Toast.makeText(ChatActivity.this, R.string.error_msg_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
