/*
 * Shows the signed-in user's one-to-one chat dialogs in a paged, pull-to-refresh list and keeps it
 * current. Dialogs are fetched through ChatHelper with one shared request builder whose skip
 * offset grows by 30 per page and goes back to 0 on resume, refresh, a push broadcast or a result
 * from the chat screen. Fetched dialogs are stored in the QbDialogHolder singleton, and
 * updateDialogsAdapter rebuilds the list from that holder. Incoming chat and system messages go to
 * a DialogsManager, which calls back into this fragment to redraw. onAttach must run before
 * onCreateView, because the context it stores is used to build the views, the loader and the app
 * data.
 */
package com.qualevex.dashboard.Chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qualevex.R;
import com.qualevex.api.APIClient;
import com.qualevex.api.LoadProfileAPIResponse;
import com.qualevex.dashboard.HomeActivity;
import com.qualevex.dashboard.inter.DashboardViewInter;
import com.qualevex.data.store.AppData;
import com.qualevex.quickblox.ChatActivity;
import com.qualevex.quickblox.ChatHelper;
import com.qualevex.quickblox.QbDialogHolder;
import com.qualevex.quickblox.adapter.ChatHistoryListAdapter;
import com.qualevex.quickblox.managers.DialogsManager;
import com.qualevex.quickblox.models.QuickbloxUserCustomData;
import com.qualevex.quickblox.qb.QbChatDialogMessageListenerImp;
import com.qualevex.ui.customviews.EndlessRecyclerViewScrollListener;
import com.qualevex.ui.dialogs.LoaderDialog;
import com.qualevex.utils.RecyclerViewStartSnapHelper;
import com.qualevex.utils.SpacesItemDecoration;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBIncomingMessagesManager;
import com.quickblox.chat.QBSystemMessagesManager;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBSystemMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.Charsets;

public class PrivateChatListFragment extends Fragment implements DialogsManager.ManagingDialogsCallbacks {
    /**
     * Passed to ChatActivity.startForResult; when onActivityResult sees this code it reloads the
     * dialogs from offset 0.
     */
    private static final int REQUEST_DIALOG_ID_FOR_UPDATE = 165;
    View view;
    private Context context;
    TextView tvNoRecords;
    SwipeRefreshLayout svChatList;
    RecyclerView rvRecentChatList;
    LoaderDialog loader;
    private DashboardViewInter mInter;
    private ChatHistoryListAdapter chatHistoryListAdapter;
    private QBChatDialogMessageListener allDialogsMessagesListener;
    private QBRequestGetBuilder requestBuilder;
    private BroadcastReceiver pushBroadcastReceiver;
    private QBIncomingMessagesManager incomingMessagesManager;
    private SystemMessagesListener systemMessagesListener;
    private QBSystemMessagesManager systemMessagesManager;
    private DialogsManager dialogsManager;
    private QBUser currentUser;
    String User_id_;
    /**
     * Offset into the server's dialog list, shared with requestBuilder. Each onLoadMore adds 30 to
     * it, and every full reload sets it back to 0 first.
     */
    private int skipRecords = 0;
    AppData appData = null;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Set from the "isFromBottomBar" argument. onPause and the methods that open a profile or a
     * chat set it back to false, so only the first resume after arriving this way uses it.
     */
    private Boolean isPageFromBottomBar = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_private_chat_list, container, false);
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle.
        isPageFromBottomBar= getArguments().getBoolean("isFromBottomBar",false);
        initUI();
        chatHistoryListAdapter = new ChatHistoryListAdapter(this, context);
        rvRecentChatList.setAdapter(chatHistoryListAdapter);
        // initQuickblox must run before registerQbChatListeners, because it creates the listeners
        // and dialogsManager that get registered. If the order were swapped, dialogsManager would
        // still be null when a listener is added to it.
        initQuickblox();
        registerQbChatListeners();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // This cast fails unless the host activity implements DashboardViewInter. Other methods in
        // this fragment also cast the same context to HomeActivity.
        mInter = (DashboardViewInter) this.context;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)context).setPrivatechatTitle();
        if(requestBuilder!=null)
            requestBuilder.setSkip(skipRecords=0);

        if(requestBuilder!=null)
            requestBuilder.setSkip(skipRecords=0);
        // Both branches clear the holder and reload from offset 0; they differ only in whether the
        // loader is shown. Example: the holder has 12 dialogs and isPageFromBottomBar is false, so
        // loadDialogsFromQb(true, true) runs with no loader. With an empty holder, the loader is
        // always shown.
        if (QbDialogHolder.getInstance().getDialogs().size() > 0) {

            if (isPageFromBottomBar)
                loadDialogsFromQb(false, true);
            else {
                loadDialogsFromQb(true, true);
            }
        } else {
            loadDialogsFromQb(false, true);
        }
        // The receiver is registered here and removed in onPause, so a push only triggers a reload
        // while the fragment is resumed. It is created in initQuickblox, which means onCreateView
        // must have run first.
        LocalBroadcastManager.getInstance(context).registerReceiver(pushBroadcastReceiver, new IntentFilter("new-push-event"));
    }

    @Override
    public void onPause() {
        super.onPause();
        isPageFromBottomBar = false;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pushBroadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes registerQbChatListeners of onCreateView. Message and system listeners stay active
        // until the view is destroyed, also when the fragment itself is kept on the back stack.
        unregisterQbChatListeners();
    }

    private void initUI() {
        tvNoRecords = view.findViewById(R.id.tvNoRecords);
        svChatList = view.findViewById(R.id.svChatList);
        rvRecentChatList = view.findViewById(R.id.rvRecentChatList);
        loader = new LoaderDialog(context);
        appData = new AppData(context);
        tvNoRecords.setVisibility(View.GONE);
        rvRecentChatList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvRecentChatList.setLayoutManager(mLayoutManager);
        int spacingInPixels = (int) getResources().getDimension(R.dimen.recycler_item_gap);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(spacingInPixels);
        rvRecentChatList.addItemDecoration(spacesItemDecoration);
        rvRecentChatList.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewStartSnapHelper snapHelper = new RecyclerViewStartSnapHelper();
        snapHelper.attachToRecyclerView(rvRecentChatList);
        // The swipe spinner stops at once and the reload runs silently. Resetting the
        // endless-scroll state makes later scrolling count pages from the first one again.
        svChatList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                svChatList.setRefreshing(false);
                resetScrollStateOnRefresh();
                skipRecords = 0;
                requestBuilder.setSkip(skipRecords);
                loadDialogsFromQb(true, true);
            }
        });


         scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A page load appends to the list because clearDialogHolder is false, so earlier
                // pages stay in the holder. Example: the first page uses skip 0, the first
                // onLoadMore uses 30, and the second uses 60.
                skipRecords = skipRecords + 30;
                requestBuilder.setSkip(skipRecords);
                loadDialogsFromQb(true, false);
            }
        };

        rvRecentChatList.addOnScrollListener(scrollListener);
    }

    private void resetScrollStateOnRefresh() {
        if (scrollListener != null)
            scrollListener.resetState();
    }

    /**
     * Any exception from showing or hiding the loader dialog is caught and ignored, so a call from
     * a late network callback does not propagate an error.
     */
    public void showLoader() {
        try {
            loader.show();
        } catch (Exception e) {

        }
    }


    /**
     * Shows the host activity's loader instead of this fragment's own; a failed cast is ignored.
     */
    public void showHomeBaseLoader() {
        try {
            ((HomeActivity) context).showLoader();
        } catch (Exception e) {

        }
    }

    public void hideLoader() {
        try {
            loader.hide();
        } catch (Exception e) {

        }
    }


    private void initQuickblox() {
        pushBroadcastReceiver = new PushBroadcastReceiver();
        allDialogsMessagesListener = new AllDialogsMessageListener();
        systemMessagesListener = new SystemMessagesListener();
        dialogsManager = new DialogsManager();
        currentUser = ChatHelper.getCurrentUser();
        requestBuilder = new QBRequestGetBuilder();
        // Only private (one-to-one) dialogs
        requestBuilder.in("type", "3");

    }

    private void registerQbChatListeners() {
        // Both managers come from the QBChatService singleton. Either one can be null, in which
        // case it is skipped here, and unregisterQbChatListeners checks the same fields.
        incomingMessagesManager = QBChatService.getInstance().getIncomingMessagesManager();
        systemMessagesManager = QBChatService.getInstance().getSystemMessagesManager();

        if (incomingMessagesManager != null) {
            incomingMessagesManager.addDialogMessageListener(
                    allDialogsMessagesListener != null ? allDialogsMessagesListener : new AllDialogsMessageListener());
        }

        if (systemMessagesManager != null) {
            systemMessagesManager.addSystemMessageListener(systemMessagesListener != null ? systemMessagesListener :
                    new SystemMessagesListener());
        }

        // Registers this fragment so that onDialogCreated, onDialogUpdated and onNewDialogLoaded
        // redraw the list from the holder.
        dialogsManager.addManagingDialogsCallbackListener(this);
    }

    private void unregisterQbChatListeners() {
        if (incomingMessagesManager != null) {
            incomingMessagesManager.removeDialogMessageListrener(allDialogsMessagesListener);
        }

        if (systemMessagesManager != null) {
            systemMessagesManager.removeSystemMessageListener(systemMessagesListener);
        }

        dialogsManager.removeManagingDialogsCallbackListener(this);
    }

    @Override
    public void onDialogCreated(QBChatDialog chatDialog) {
        updateDialogsAdapter();
    }

    @Override
    public void onDialogUpdated(String chatDialog) {
        updateDialogsAdapter();
    }

    @Override
    public void onNewDialogLoaded(QBChatDialog chatDialog) {
        updateDialogsAdapter();
    }

    private class PushBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A push reloads the first page with the loader visible and replaces what is in the
            // holder.
            requestBuilder.setSkip(skipRecords = 0);
            loadDialogsFromQb(false, true);
        }
    }

    private void loadDialogsFromQb(final boolean silentUpdate, final boolean clearDialogHolder) {
        // A non-silent load shows this fragment's loader; both callbacks hide it again.
        if (!silentUpdate) {
            showLoader();
        }
        ChatHelper.getInstance().getDialogs(requestBuilder, new QBEntityCallback<ArrayList<QBChatDialog>>() {
            @Override
            public void onSuccess(ArrayList<QBChatDialog> dialogs, Bundle bundle) {
                hideLoader();

                // Clearing before adding lets a full reload drop dialogs that the server no longer
                // returns. A page load skips this step and adds to what is already there.
                if (clearDialogHolder) {
                    QbDialogHolder.getInstance().clear();
                }
                QbDialogHolder.getInstance().addDialogs(dialogs, true);
                updateDialogsAdapter();
            }

            @Override
            public void onError(QBResponseException e) {
                // On failure the user sees a generic toast and HomeActivity.CallQuickBloxAsync is
                // called. Exceptions from these steps are only printed, for example when the
                // context no longer casts to HomeActivity.
                try {
                    hideLoader();
                    Resources resources = context.getApplicationContext().getResources();
                    String msg = resources.getString(R.string.error_msg_went_wrong);
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    ((HomeActivity) context).CallQuickBloxAsync();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void updateDialogsAdapter() {
        // The list is a fresh copy of the holder's values, so its order is the holder map's
        // iteration order. An empty result shows tvNoRecords instead of the list.
        chatHistoryListAdapter.updateList(new ArrayList<>(QbDialogHolder.getInstance().getDialogs().values()));
        if (chatHistoryListAdapter.getDialogList().size() == 0)
            tvNoRecords.setVisibility(View.VISIBLE);
        else
            tvNoRecords.setVisibility(View.GONE);
    }

    /**
     * Clears the bottom-bar flag before HomeActivity opens the profile, so the next resume loads
     * silently when dialogs are cached.
     */
    public void OpenProfile(String userId) {
        isPageFromBottomBar = false;
        ((HomeActivity) context).openProfile(userId);
    }

    public void OpenPrivateDialogForChat(QBChatDialog dialog, String opponentUserId, String opponentName, String opponentImage) {
        try {
            // Note the argument order: Openchatwindow takes the name before the user id, while
            // this method receives the id first.
            Openchatwindow(dialog, opponentName, opponentUserId, opponentImage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private class AllDialogsMessageListener extends QbChatDialogMessageListenerImp {
        @Override
        public void processMessage(final String dialogId, final QBChatMessage qbChatMessage, Integer senderId) {
            // Messages sent by the current user are not forwarded to dialogsManager, so they do
            // not trigger updates. senderId and ChatHelper.getCurrentUser() must both be non-null
            // here.
            if (!senderId.equals(ChatHelper.getCurrentUser().getId())) {
                dialogsManager.onGlobalMessageReceived(dialogId, qbChatMessage);
            }
        }
    }


    private class SystemMessagesListener implements QBSystemMessageListener {
        @Override
        public void processMessage(final QBChatMessage qbChatMessage) {
            dialogsManager.onSystemMessageReceived(qbChatMessage);
        }

        /**
         * System message errors are dropped without any handling.
         */
        @Override
        public void processError(QBChatException e, QBChatMessage qbChatMessage) {

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code with this request code triggers a silent reload from offset 0 that
        // replaces the holder's contents.
        if (requestCode == REQUEST_DIALOG_ID_FOR_UPDATE) {
            requestBuilder.setSkip(skipRecords = 0);
            loadDialogsFromQb(true, true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void joinGroupChat(QBChatDialog dialog) {
        // The outcome of the join is not reported to anything, because both callbacks are empty.
        ChatHelper.getInstance().join(dialog, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid, Bundle bundle) {
            }

            @Override
            public void onError(QBResponseException e) {

            }
        });
    }

    /**
     * Returns the first occupant whose id differs from the chat service's current user. It returns
     * -1 when the list is empty, holds only the current user, or no user is signed in. Example:
     * occupants [7, 12] with current user 7 gives 12.
     */
    private int getOpponentUserId(List<Integer> occupantIds) {
        int opponentId = -1;
        QBUser currentUser = QBChatService.getInstance().getUser();
        for (Integer userId : occupantIds) {
            if (currentUser != null && !userId.equals(currentUser.getId())) {
                opponentId = userId;
                break;
            }
        }
        return opponentId;
    }

    @SuppressLint("CheckResult")
    private void loadProfile_forChat(QBChatDialog dialog, String opponentName, String opponentUserId) {
        String API_HASH_KEY = "YOUR_API_HASH_KEY";
        String DEVICE_ID = Build.ID;
        // Build.ID is encoded to UTF-8 and then to Base64 with the CRLF flag, so the text is
        // wrapped and ends in a CR LF line break rather than a bare LF.
        byte[] data_device = DEVICE_ID.getBytes(Charsets.UTF_8);
        String base64_device = Base64.encodeToString(data_device, Base64.CRLF);
        String SOURCE_TYPE = "Android";
        // The request runs on the IO scheduler and its results arrive on the main thread. The
        // loader is hidden on error or on completion, but not in onNext.
        APIClient.INSTANCE.getApiService().loadProfile_forChat(
                appData.getSession().getUser().getUserID(),
                base64_device,
                appData.getDeviceToken(),
                opponentUserId,
                false,
                SOURCE_TYPE,
                API_HASH_KEY
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<LoadProfileAPIResponse>() {
                    @Override
                    public void onNext(LoadProfileAPIResponse loginModel) {

                        // The response code is compared as a string, ignoring case, against "200".
                        if (loginModel.getResponsecode().equalsIgnoreCase("200")) {
                            String PROFILE_ID = loginModel.getData().getUser().getImgURL();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoader();
                    }

                    @Override
                    public void onComplete() {
                        hideLoader();
                    }
                });
    }

    private void Openchatwindow(QBChatDialog dialog, String opponentName, String opponentUserId, String opponentImage) {
        // A chat opens only when the dialog has a positive recipient id. In every other case the
        // user just gets a "please wait" toast.
        if (dialog != null && dialog.getRecipientId() != null && dialog.getRecipientId() > 0) {
            String CHAT_TYPE = "Private_chat";
            // A null or empty image is passed to ChatActivity as an empty string, never as null.
            if (opponentImage == null || opponentImage.isEmpty())
                opponentImage = "";

            isPageFromBottomBar = false;

     // Arguments in order: dialog, opponent name, own name, own id, opponent image, opponent id,
     // own image, chat type. This order must match ChatActivity.startForResult's parameters, and
     // it differs from this method's own parameter order.
     ChatActivity.startForResult(getActivity(),REQUEST_DIALOG_ID_FOR_UPDATE, dialog, opponentName, appData.getSession().getUser().getName(), appData.getSession().getUser().getUserID(), opponentImage, opponentUserId, appData.getSession().getUser().getImgURL(), CHAT_TYPE);
            hideLoader();
        } else {
            Toast.makeText(context, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        }
    }

    private String getQBUserID(QBChatDialog dialog, String opponentName, int id) {
        showLoader();
        // Looks up the user asynchronously. On success it stores the external id in User_id_ and
        // passes it, together with the profile picture from the custom data, to Openchatwindow.
        QBUsers.getUser(id).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                try {
                    hideLoader();
                    User_id_ = qbUser.getExternalId();
                    String customData = qbUser.getCustomData();
                    // The custom data is parsed as JSON with Gson. If the string is null, Gson
                    // returns null and the call to getProfile_pic throws. Any exception in this
                    // block hides the loader and no chat is opened.
                    QuickbloxUserCustomData quickbloxUserCustomData = new Gson().fromJson(customData, QuickbloxUserCustomData.class);
                    Openchatwindow(dialog, opponentName, User_id_, quickbloxUserCustomData.getProfile_pic());
                } catch (Exception ex) {
                    hideLoader();
                }
            }

            @Override
            public void onError(QBResponseException e) {
            }
        });
        return User_id_;
    }
}
