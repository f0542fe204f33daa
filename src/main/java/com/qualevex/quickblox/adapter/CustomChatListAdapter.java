/*
 * Shows a chat dialog's messages in a RecyclerView, each as an incoming or outgoing row, under
 * sticky date headers grouped by send day. Two lists, chatMessages and mChatStatusList, stay
 * index-aligned: every append, prepend and removal touches both, and binding reads the selection
 * flag at the same position. Binding the top row asks the pagination listener for older history,
 * which comes back through addToList and is prepended. A long click on an outgoing row starts
 * multi-selection, later clicks toggle rows, and the delete methods clear selection and report
 * back through OnChatItemClickListener. Read, delivered and sent events refresh rows only when the
 * matching static flag on ChatActivity is set.
 */
package com.qualevex.quickblox.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.qualevex.R;
import com.qualevex.quickblox.ChatActivity;
import com.qualevex.quickblox.ChatHelper;
import com.qualevex.quickblox.PaginationHistoryListener;
import com.qualevex.quickblox.models.ChatDialogSelectionModel;
import com.qualevex.quickblox.models.QuickbloxUserCustomData;
import com.qualevex.quickblox.qb.QbUsersHolder;
import com.qualevex.quickblox.widget.TimeUtils;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.CollectionsUtil;
import com.quickblox.sample.core.utils.ResourceUtils;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class CustomChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private static final String TAG = "CustomChatListAdapter: ";
    private Context mContext;
    private final QBChatDialog chatDialog;
    /**
     * Item count at the last pagination request; a new request fires only once the count has
     * changed.
     */
    private int previousGetCount = 0;
    protected List<QBChatMessage> chatMessages;

    /**
     * Selection state, one entry per message at the same index as chatMessages. Both lists must
     * keep the same length and order, or binding reads the wrong flag.
     */
    private List<ChatDialogSelectionModel> mChatStatusList;
    private OnChatItemClickListener mOnChatItemClickListener;

    int selectedPosition = -1;
    /**
     * Set when the first outgoing message is selected and cleared when the selection empties or a
     * delete resets it. Clicks toggle selection only while it is true.
     */
    boolean isMultiSelectionOn = false;
    /**
     * Messages currently selected, in the order they were picked. getSelectedListForDelete returns
     * this same instance, so callers see later changes.
     */
    public ArrayList<QBChatMessage> multipleChatSelectedList = new ArrayList<>();
    private PaginationHistoryListener paginationListener;

    /**
     * Host callbacks: onItemClick fires on a long click of an incoming row with the tag
     * "opponent", onMultipleItemSelection when selection starts, and onMultiDeselectionCompleted
     * when it ends, with the emptied list or null.
     */
    public interface OnChatItemClickListener {
        void onItemClick(int position, QBChatMessage chatMessage, String user);

        void onMultipleItemSelection(ArrayList<QBChatMessage> chatMessageList);

        void onMultiDeselectionCompleted(ArrayList<QBChatMessage> chatMessageList);
    }

    /**
     * Both lists are stored by reference, so every change made here also changes the caller's
     * lists.
     */
    public CustomChatListAdapter(Context context, QBChatDialog chatDialog, List<QBChatMessage> chatMessages,
                                 List<ChatDialogSelectionModel> chatStatusList, OnChatItemClickListener mOnChatItemClickListener) {
        this.mContext = context;
        this.chatMessages = chatMessages;
        this.chatDialog = chatDialog;
        this.mChatStatusList = chatStatusList;
        this.mOnChatItemClickListener = mOnChatItemClickListener;
    }

    /**
     * Replaces the contents of both lists in place, keeping the same list objects. The status list
     * must match the messages one to one.
     */
    public void addList(List<QBChatMessage> messages, ArrayList<ChatDialogSelectionModel> mChatStatus) {
        chatMessages.clear();
        mChatStatusList.clear();
        chatMessages.addAll(messages);
        mChatStatusList.addAll(mChatStatus);
        notifyDataSetChanged();
    }

    /**
     * Prepends an older page at index 0 of both lists. With 20 rows and 10 prepended, old row 0
     * becomes row 10, and the range notify lets the view keep its scroll place.
     */
    public void addToList(List<QBChatMessage> messages, ArrayList<ChatDialogSelectionModel> mChatStatus) {
        chatMessages.addAll(0, messages);
        mChatStatusList.addAll(0, mChatStatus);
        notifyItemRangeInserted(0, messages.size());
    }

    public List<QBChatMessage> getList() {
        return chatMessages;
    }

    /**
     * Appends one message with a fresh unselected status entry, so both lists grow together, and
     * redraws only the new last row.
     */
    public void add(QBChatMessage message) {

        chatMessages.add(message);

        ChatDialogSelectionModel chatDialogSelectionModel = new ChatDialogSelectionModel();
        chatDialogSelectionModel.setMessageObj(message);
        chatDialogSelectionModel.setSelected(false);
        mChatStatusList.add(chatDialogSelectionModel);
        notifyItemInserted(chatMessages.size() - 1);
    }

    /**
     * A null sender id is treated as the signed-in user, whose name comes from the chat service.
     * Any other id is looked up in the shared users holder.
     */
    private String getSenderName(QBChatMessage chatMessage) {
        String senderName;
        if (chatMessage.getSenderId() != null) {
            senderName = QbUsersHolder.getInstance().getUserById(chatMessage.getSenderId()).getFullName();
        } else {
            senderName = QBChatService.getInstance().getUser().getFullName();
        }
        return senderName;
    }

    /**
     * Sends a read receipt through the dialog; XMPP and not-connected failures are only logged,
     * not rethrown.
     */
    private void readMessage(QBChatMessage chatMessage) {
        try {
            chatDialog.readMessage(chatMessage);
        } catch (XMPPException | SmackException.NotConnectedException e) {
            Log.w(TAG, e);
        }
    }

    /**
     * True only when the read-id list is non-empty and contains the current user's id.
     */
    private boolean isRead(QBChatMessage chatMessage) {
        Integer currentUserId = ChatHelper.getCurrentUser().getId();
        if (!CollectionsUtil.isEmpty(chatMessage.getReadIds()) && chatMessage.getReadIds().contains(currentUserId)) {
            return true;
        }

        return false;
    }


    public void setPaginationHistoryListener(PaginationHistoryListener paginationHistoryListener) {
        this.paginationListener = paginationHistoryListener;
    }

    /**
     * Fires when row 0 is bound and the count differs from the last request. With 20 items,
     * binding row 0 requests and records 20, and binding it again at 20 does nothing. After 10 are
     * prepended, 30 differs from 20 and it requests again. setPaginationHistoryListener must be
     * called before rows are bound.
     */
    private void downloadMore(int position) {
        if (position == 0 && getItemCount() != previousGetCount) {
            paginationListener.downloadMore();
            previousGetCount = getItemCount();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout that holds both the incoming and the outgoing half; binding
        // shows one half and hides the other.
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_chat_private_msg, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(v);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            downloadMore(position);
            final QBChatMessage chatMessage = chatMessages.get(position);

            // Incoming messages the current user has not read get a read receipt as soon as their
            // row is bound.
            if (isIncoming(chatMessage) && !isRead(chatMessage)) {
                readMessage(chatMessage);
            }
            // Stores the holder in the shared field that the click handlers and delete methods use
            // to switch long-clicking on and off. It always points at the most recently bound row.
            itemViewHolder = (ItemViewHolder) holder;

            // The background is set both ways on every bind because holders are recycled and may
            // carry another row's highlight.
            if (mChatStatusList.get(position).getSelected()) {
                holder.itemView.setBackgroundColor(Color.parseColor("#616161"));
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            if (isIncoming(chatMessage)) {
                itemViewHolder.llOutgoingLayout.setVisibility(View.GONE);
                itemViewHolder.llIncomingLayout.setVisibility(View.VISIBLE);
                itemViewHolder.tvUserName.setText(getSenderName(chatMessage));
                itemViewHolder.tvMsgText.setText(chatMessage.getBody());
                // dateSent is in seconds; multiplying by 1000L gives milliseconds in long
                // arithmetic.
                itemViewHolder.tvTime.setText(TimeUtils.getTime(chatMessage.getDateSent() * 1000L));
                // Starts an asynchronous user fetch on every bind to fill the avatar.
                getQBUser(itemViewHolder.ivOpponentImg, chatMessage.getSenderId());

                itemViewHolder.llIncomingLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Reads the adapter position at click time, since prepends may have moved
                        // the row. Returning false leaves the long click unconsumed.
                        mOnChatItemClickListener.onItemClick(holder.getAdapterPosition(), chatMessage, "opponent");
                        return false;
                    }
                });
            } else {
                itemViewHolder.llIncomingLayout.setVisibility(View.GONE);
                itemViewHolder.llOutgoingLayout.setVisibility(View.VISIBLE);
                itemViewHolder.tvMsgTextOutgoing.setText(chatMessage.getBody());
                itemViewHolder.tvTimeOutgoing.setText(TimeUtils.getTime(chatMessage.getDateSent() * 1000L));

                // A long click on an own message starts multi-selection
                itemViewHolder.llOutgoingLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The row's position now: older history prepended since the bind moves it.
                        final int position = holder.getAdapterPosition();
                        // A long click starts selection only when nothing is selected yet. Once
                        // selection is on, it just refreshes the list. It is consumed, so no click
                        // follows it.
                        if (multipleChatSelectedList.size() == 0) {
                            isMultiSelectionOn = true;
                            multipleChatSelectedList.add(chatMessages.get(position));
                            mChatStatusList.get(position).setSelected(true);
                            itemViewHolder.llOutgoingLayout.setLongClickable(false);
                            itemViewHolder.llIncomingLayout.setLongClickable(false);
                            mOnChatItemClickListener.onMultipleItemSelection(multipleChatSelectedList);
                        }
                        notifyDataSetChanged();
                        return true;
                    }
                });

                // While multi-selection is on, a click toggles the message's selection
                itemViewHolder.llOutgoingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time; while selection is off, the click does
                        // nothing.
                        final int position = holder.getAdapterPosition();
                        if (isMultiSelectionOn) {
                            // Deselecting removes every selected entry with the same message id.
                            // The matches are collected first and then removed with removeAll,
                            // which avoids changing the list while indexing it.
                            if (mChatStatusList.get(position).getSelected()) {
                                mChatStatusList.get(position).setSelected(false);
                                ArrayList<QBChatMessage> selectedModelsTemp = new ArrayList<>();

                                for (int i = 0; i < multipleChatSelectedList.size(); i++) {
                                    if (multipleChatSelectedList.get(i).getId().equals(mChatStatusList.get(position).getMessageObj().getId())) {
                                        selectedModelsTemp.add(multipleChatSelectedList.get(i));
                                    }
                                }
                                multipleChatSelectedList.removeAll(selectedModelsTemp);

                                // Removing the last selection ends the mode, turns long-clicking
                                // back on for the last bound holder, and passes the now empty list
                                // to the host.
                                if (multipleChatSelectedList.size() == 0) {
                                    isMultiSelectionOn = false;
                                    itemViewHolder.llOutgoingLayout.setLongClickable(true);
                                    itemViewHolder.llIncomingLayout.setLongClickable(true);
                                    mOnChatItemClickListener.onMultiDeselectionCompleted(multipleChatSelectedList);
                                }
                            } else {
                                // Selecting appends the message at this position and marks its
                                // status entry, so the next refresh highlights it.
                                multipleChatSelectedList.add(chatMessages.get(position));
                                mChatStatusList.get(position).setSelected(true);
                            }
                            // A full refresh redraws every row's background to match the new
                            // selection state.
                            notifyDataSetChanged();
                        }
                    }
                });

                // The labels nest. "Sent" needs non-empty delivered ids and a non-zero dateSent.
                // "Delivered" also needs the current user plus at least one more id among the
                // delivered ids. "Read" needs the same of the read ids. For example, delivered ids
                // [me, 7] with read ids [me] show "Delivered". A message that is not sent hides
                // the label.
                if (isSentMessage(chatMessage)) {
                    itemViewHolder.own_messageStatus_tv.setVisibility(View.VISIBLE);
                    itemViewHolder.own_messageStatus_tv.setText("Sent");
                    itemViewHolder.own_messageStatus_tv.setTextColor(mContext.getResources().getColor(R.color.light_gray));
                    if (isDeleiveredMessage(chatMessage)) {
                        itemViewHolder.own_messageStatus_tv.setVisibility(View.VISIBLE);
                        itemViewHolder.own_messageStatus_tv.setText("Delivered");
                        itemViewHolder.own_messageStatus_tv.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                        if (isReadMessage(chatMessage)) {
                            itemViewHolder.own_messageStatus_tv.setVisibility(View.VISIBLE);
                            itemViewHolder.own_messageStatus_tv.setText("Read");
                            itemViewHolder.own_messageStatus_tv.setTextColor(mContext.getResources().getColor(R.color.wallet_amount_txt_color));
                        } else {
                            itemViewHolder.own_messageStatus_tv.setVisibility(View.VISIBLE);
                            itemViewHolder.own_messageStatus_tv.setText("Delivered");
                            itemViewHolder.own_messageStatus_tv.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                        }
                    } else {
                        itemViewHolder.own_messageStatus_tv.setVisibility(View.VISIBLE);
                        itemViewHolder.own_messageStatus_tv.setText("Sent");
                        itemViewHolder.own_messageStatus_tv.setTextColor(mContext.getResources().getColor(R.color.light_gray));
                    }
                } else {
                    itemViewHolder.own_messageStatus_tv.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * The holder bound most recently, shared by bind, the click handlers and the delete methods;
     * it is null until the first bind.
     */
    private ItemViewHolder itemViewHolder;

    public ItemViewHolder getHolder() {
        return itemViewHolder;
    }


    @Override
    public int getItemCount() {
        return chatMessages.size();
    }

    /**
     * A null sender id counts as outgoing, as does a sender equal to the chat service's current
     * user.
     */
    protected boolean isIncoming(QBChatMessage chatMessage) {
        QBUser currentUser = QBChatService.getInstance().getUser();
        return chatMessage.getSenderId() != null && !chatMessage.getSenderId().equals(currentUser.getId());
    }

    /**
     * Fetches the user and parses its custom data JSON with Gson to get the profile picture URL.
     * Parse exceptions and request errors are both swallowed, leaving the image view unchanged.
     */
    private void getQBUser(final ImageView ivQBUserProfile, int qbUserId) {
        QBUsers.getUser(qbUserId).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle params) {
                try {
                    String customData = user.getCustomData();
                    // Gson returns null for null JSON input, so a user without custom data loads
                    // no image.
                    QuickbloxUserCustomData userCustomData = new Gson().fromJson(customData, QuickbloxUserCustomData.class);
                    if (userCustomData != null) {
                        loadImgUrl(ivQBUserProfile, userCustomData.getProfile_pic());
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(QBResponseException responseException) {

            }
        });
    }


    /**
     * A null or empty URL falls back to the placeholder drawable. Either image is cropped to a
     * circle.
     */
    private void loadImgUrl(final ImageView ivHolder, String profile_pic) {
        Glide.with(mContext).load(profile_pic == null || profile_pic.isEmpty() ? R.drawable.ic_placeholder_icon : profile_pic)
                .apply(RequestOptions.circleCropTransform()).into(ivHolder);
    }

    /**
     * Rows sent on the same day get the same id, which is how the sticky header adapter groups
     * them under one date header.
     */
    @Override
    public long getHeaderId(int position) {
        return TimeUtils.getDateAsHeaderId(chatMessages.get(position).getDateSent() * 1000L);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_chat_message_header, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        View headerView = holder.itemView;
        TextView headerTextView = headerView.findViewById(R.id.header_date_textview);
        headerTextView.setText(TimeUtils.getDateAsHeader(chatMessages.get(position).getDateSent() * 1000L));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerTextView.getLayoutParams();
        // Only the header bound for position 0 gets the extra top margin. Others are reset to zero
        // because header holders are reused.
        if (position == 0) {

            params.topMargin = ResourceUtils.getDimen(R.dimen._10sdp);
        } else {
            params.topMargin = 0;
        }

        headerTextView.setLayoutParams(params);


    }

    /**
     * Removes every message whose id matches, ignoring case, from both lists, collecting the
     * matches first and then calling removeAll. Any selection is then cleared, long-clicking is
     * turned back on for the last bound holder, and the host is told with null.
     */
    public void notifyChatAdapter(QBChatMessage chatMessage) {
        List<QBChatMessage> selectedModelsTemp = new ArrayList<>();
        List<ChatDialogSelectionModel> selectedStatusModelsTemp = new ArrayList<>();
        for (int i = 0; i < chatMessages.size(); i++) {
            if (chatMessages.get(i).getId().equalsIgnoreCase(chatMessage.getId())) {
                selectedModelsTemp.add(chatMessages.get(i));
            }
        }
        for (int i = 0; i < mChatStatusList.size(); i++) {
            if (mChatStatusList.get(i).getMessageObj().getId().equalsIgnoreCase(chatMessage.getId())) {
                selectedStatusModelsTemp.add(mChatStatusList.get(i));
            }

        }

        mChatStatusList.removeAll(selectedStatusModelsTemp);
        chatMessages.removeAll(selectedModelsTemp);
        if (multipleChatSelectedList.size() > 0) {
            multipleChatSelectedList.clear();
        }
        isMultiSelectionOn = false;
        itemViewHolder.llOutgoingLayout.setLongClickable(true);
        itemViewHolder.llIncomingLayout.setLongClickable(true);
        mOnChatItemClickListener.onMultiDeselectionCompleted(null);

        notifyDataSetChanged();
    }


    /**
     * Status entries are matched against the given messages by id, ignoring case, while messages
     * are removed through the list's own equality check. Afterwards selection is reset just as
     * after a single delete.
     */
    public void notifyChatAdapterAfterMultiMsgDelete(ArrayList<QBChatMessage> selectedModelsArray) {
        List<ChatDialogSelectionModel> selectedStatusModelsTemp = new ArrayList<>();
        for (int i = 0; i < mChatStatusList.size(); i++) {
            for (int j = 0; j < selectedModelsArray.size(); j++) {
                if (mChatStatusList.get(i).getMessageObj().getId().equalsIgnoreCase(selectedModelsArray.get(j).getId())) {
                    selectedStatusModelsTemp.add(mChatStatusList.get(i));
                }
            }
        }

        mChatStatusList.removeAll(selectedStatusModelsTemp);
        chatMessages.removeAll(selectedModelsArray);
        isMultiSelectionOn = false;
        multipleChatSelectedList.clear();
        getHolder().llOutgoingLayout.setLongClickable(true);
        getHolder().llIncomingLayout.setLongClickable(true);
        mOnChatItemClickListener.onMultiDeselectionCompleted(null);
        notifyDataSetChanged();
    }

    /**
     * Returns the same count as getItemCount.
     */
    public int getPrivateChatMessageCount() {
        return chatMessages.size();
    }


    /**
     * Looks up the row's views once when the holder is created, so binding only sets their text,
     * visibility and listeners.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llIncomingLayout, llOutgoingLayout;
        TextView tvUserName, tvMsgText, tvTime, tvMsgTextOutgoing, tvTimeOutgoing, opponent_messageStatus_tv,
                own_messageStatus_tv;
        ImageView ivOpponentImg;

        ItemViewHolder(View itemView) {
            super(itemView);
            llIncomingLayout = itemView.findViewById(R.id.llIncomingLayout);
            llOutgoingLayout = itemView.findViewById(R.id.llOutgoingLayout);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvMsgText = itemView.findViewById(R.id.tvMsgText);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvMsgTextOutgoing = itemView.findViewById(R.id.tvMsgTextOutgoing);
            tvTimeOutgoing = itemView.findViewById(R.id.tvTimeOutgoing);
            opponent_messageStatus_tv = itemView.findViewById(R.id.opponent_messageStatus_tv);
            own_messageStatus_tv = itemView.findViewById(R.id.own_messageStatus_tv);
            ivOpponentImg = itemView.findViewById(R.id.ivOpponentImg);
        }
    }


    /**
     * Returns the live selection list, not a copy.
     */
    public ArrayList<QBChatMessage> getSelectedListForDelete() {
        return multipleChatSelectedList;
    }


    /**
     * Acts only when ChatActivity.msgRead is set, and clears it first, so one event is handled per
     * set. Each message with a matching id gets a new read-id list made of its old ids plus the
     * current user's id, and then all rows refresh.
     */
    public void notifyAdapterMessageRead(String messageId, String dialogId, Integer userId) {
        if (ChatActivity.msgRead) {
            ChatActivity.msgRead = false;

            for (int i = 0; i < chatMessages.size(); i++) {
                if (chatMessages.get(i).getId().equalsIgnoreCase(messageId)) {
                    ArrayList<Integer> readedUsers = new ArrayList<>();
                    if (chatMessages.get(i).getReadIds() != null) {
                        readedUsers.addAll(chatMessages.get(i).getReadIds());
                    }
                    readedUsers.add(ChatHelper.getCurrentUser().getId());
                    chatMessages.get(i).setReadIds(readedUsers);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Works like the read update, but gated on ChatActivity.msgDeleivered and applied to the
     * delivered ids.
     */
    public void notifyAdapterMessageDelivered(String messageId, String dialogId, Integer userId) {
        if (ChatActivity.msgDeleivered) {
            ChatActivity.msgDeleivered = false;

            for (int i = 0; i < chatMessages.size(); i++) {
                if (chatMessages.get(i).getId().equalsIgnoreCase(messageId)) {
                    ArrayList<Integer> messageDelivered = new ArrayList<>();
                    if (chatMessages.get(i).getDeliveredIds() != null) {
                        messageDelivered.addAll(chatMessages.get(i).getDeliveredIds());
                    }
                    messageDelivered.add(ChatHelper.getCurrentUser().getId());
                    chatMessages.get(i).setDeliveredIds(messageDelivered);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Changes no data. It refreshes only when a message with the same id is in the list and the
     * passed message has a non-zero dateSent.
     */
    public void notifyAdapterMessageSent(QBChatMessage chatMessage) {
        if (ChatActivity.msgSent) {
            ChatActivity.msgSent = false;
            Boolean hasValue = false;
            for (int i = 0; i < chatMessages.size(); i++) {
                if (chatMessages.get(i).getId().equalsIgnoreCase(chatMessage.getId())) {
                    if (chatMessage.getDateSent() != 0) {
                        hasValue = true;
                    }
                }
            }
            if (hasValue) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Needs the current user in the read ids plus at least one more entry: [me] gives false, and
     * [me, 7] gives true.
     */
    public boolean isReadMessage(final QBChatMessage chatMessage) {
        Boolean isReadMsg = false;
        Integer currentUserId = ChatHelper.getCurrentUser().getId();
        isReadMsg = !CollectionsUtil.isEmpty(chatMessage.getReadIds()) && chatMessage.getReadIds().contains(currentUserId) && chatMessage.getReadIds().size() > 1;
        return isReadMsg;
    }


    /**
     * Same rule as isReadMessage, applied to the delivered ids.
     */
    public boolean isDeleiveredMessage(final QBChatMessage chatMessage) {
        Boolean isDeleiveredMessage = false;
        Integer currentUserId = ChatHelper.getCurrentUser().getId();
        isDeleiveredMessage = !CollectionsUtil.isEmpty(chatMessage.getDeliveredIds()) && chatMessage.getDeliveredIds().contains(currentUserId) && chatMessage.getDeliveredIds().size() > 1;

        return isDeleiveredMessage;
    }

    /**
     * True when the delivered-id list is non-empty and dateSent is non-zero. The user lookup on
     * the next line does not affect the result.
     */
    public boolean isSentMessage(final QBChatMessage chatMessage) {
        Boolean isSentMessage = false;
        ChatHelper.getCurrentUser().getId();
        isSentMessage = !CollectionsUtil.isEmpty(chatMessage.getDeliveredIds()) && (chatMessage.getDateSent()) != 0;

        return isSentMessage;
    }

}
