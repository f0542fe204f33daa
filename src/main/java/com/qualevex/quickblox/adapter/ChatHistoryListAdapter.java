/*
 * Adapts a list of QuickBlox chat dialogs into RecyclerView rows showing the dialog name, last
 * message text and a relative time. Each bind also starts an asynchronous user lookup for the
 * other participant, and getQBUser writes that user's external_id and profile_pic into the
 * dialog's custom data before drawing the avatar. The row and avatar click handlers read the same
 * custom data back and pass it to PrivateChatListFragment to open a chat or a profile. A tap that
 * comes before the lookup has stored this data can fail; the exception is printed and nothing
 * opens.
 */
package com.qualevex.quickblox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.qualevex.R;
import com.qualevex.dashboard.Chat.PrivateChatListFragment;
import com.qualevex.quickblox.QbDialogUtils;
import com.qualevex.quickblox.models.QuickbloxUserCustomData;
import com.qualevex.utils.TimeAgo;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogCustomData;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryListAdapter extends RecyclerView.Adapter<ChatHistoryListAdapter.DialogViewHolder> {

    String User_id_;
    private Context baseActivity;
    /**
     * Starts empty, but updateList swaps in the caller's list by reference, so later add and
     * addList calls change that same list.
     */
    private List<QBChatDialog> dialogList = new ArrayList<>();
    private PrivateChatListFragment chatListFragment;

    /**
     * Millisecond units; SECOND_MILLIS turns the server's second-based message timestamps into the
     * milliseconds TimeAgo takes.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public ChatHistoryListAdapter(PrivateChatListFragment chatListFragment, Context baseActivity) {
        this.chatListFragment = chatListFragment;
        this.baseActivity = baseActivity;

    }

    /**
     * Keeps the given list without copying and redraws every row; passing null makes getItemCount
     * return 0.
     */
    public void updateList(List<QBChatDialog> dialogs) {
        this.dialogList = dialogs;
        notifyDataSetChanged();
    }

    /**
     * Appends at the end, then refreshes the whole list rather than notifying a single insertion.
     */
    public void add(QBChatDialog dialog) {
        this.dialogList.add(dialog);
        notifyDataSetChanged();
    }

    /**
     * Inserts the batch at the front in its given order: with [A, B] held, addList([C, D]) gives
     * [C, D, A, B].
     */
    public void addList(List<QBChatDialog> dialogs) {
        this.dialogList.addAll(0, dialogs);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so edits made through it show only after the next notify
     * call.
     */
    public List<QBChatDialog> getDialogList() {
        return dialogList;
    }

    @Override
    public DialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_row_list_item_dialog, parent, false);
        return new DialogViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DialogViewHolder holder, final int position) {
        // Any exception while binding is printed and the row stays partly filled.
        try {
            QBChatDialog chatDialog = dialogList.get(position);
            // Records which dialog this recycled view now shows; getQBUser compares against this
            // tag when its lookup returns, so a late reply for an earlier dialog does not draw its
            // avatar here.
            holder.image_dialog_icon.setTag(R.id.image_dialog_icon, chatDialog);
            // The opponent id is -1 when no other occupant is found, and the lookup is still sent
            // with that id.
            getQBUser(holder.image_dialog_icon, getOpponentUserId(chatDialog.getOccupants()), chatDialog);
            holder.text_dialog_name.setText(chatDialog.getName());
            holder.text_dialog_last_message.setText(chatDialog.getLastMessage());

            // With no last message, the time shown is measured from the dialog's creation instead.
            if(chatDialog.getLastMessage() == null) {
                holder.text_last_message_time.setText(new TimeAgo(baseActivity).timeAgo(chatDialog.getCreatedAt().getTime()));
            } else {
                // getLastMessageDateSent is in seconds but TimeAgo takes milliseconds. The long
                // seconds keep the product in long arithmetic, so 1,500,000,000 s becomes
                // 1,500,000,000,000 ms.
                holder.text_last_message_time.setText(new TimeAgo(baseActivity).timeAgo(chatDialog.getLastMessageDateSent() * SECOND_MILLIS));
            }

            // The click handler reads the dialog at the position captured at bind time, so it
            // assumes the list has not shifted since this row was bound.
            holder.llay_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatListFragment != null) {
                        try {
                            QBChatDialog chatDialog = dialogList.get(position);
                            // This custom data is filled in by getQBUser; if the dialog has none
                            // yet, the call below throws, the exception is printed and no chat
                            // opens.
                            QBDialogCustomData customData = chatDialog.getCustomData();
                            String profile_pic = customData.getString("profile_pic");
                            String external_id_ = customData.getString("external_id").toString();
                            chatListFragment.OpenPrivateDialogForChat(chatDialog, external_id_, QbDialogUtils.getDialogName(chatDialog), profile_pic);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

            // Unlike the row handler, there is no null check on the fragment; a null fragment
            // throws inside the try and is only printed.
            holder.image_dialog_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        QBChatDialog chatDialog = dialogList.get(position);
                        QBDialogCustomData customData = chatDialog.getCustomData();
                        String external_id_ = customData.getString("external_id").toString();
                        chatListFragment.OpenProfile(external_id_);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Guards against a null list set through updateList.
        return dialogList == null ? 0 : dialogList.size();
    }

    /**
     * Treats a missing server count as zero: null gives 0, 3 gives 3.
     */
    private int getUnreadMsgCount(QBChatDialog chatDialog) {
        Integer unreadMessageCount = chatDialog.getUnreadMessageCount();
        if (unreadMessageCount == null) {
            return 0;
        } else {
            return unreadMessageCount;
        }
    }

    /**
     * Returns the first occupant whose id differs from the logged-in user: occupants [12, 34] with
     * current user 12 give 34. An empty list or no logged-in chat user leaves -1, and in a group
     * dialog only the first other member is chosen.
     */
    private int getOpponentUserId(List<Integer> occupants) {

        QBUser currentUser = QBChatService.getInstance().getUser();
        int opponentUserId = -1;
        for (Integer userID : occupants) {
            if(currentUser!= null){
                if (!userID.equals(currentUser.getId())) {
                    opponentUserId = userID;
                    break;
                }
            }
        }
        return opponentUserId;
    }

    /**
     * True when the message text is empty but a sender id exists: "" with sender 34 gives true,
     * while "" with a null sender gives false.
     */
    private boolean isLastMessageAttachment(QBChatDialog dialog) {
        String lastMessage = dialog.getLastMessage();
        Integer lastMessageSenderId = dialog.getLastMessageUserId();

        return TextUtils.isEmpty(lastMessage) && lastMessageSenderId != null;
    }

    private String prepareTextLastMessage(QBChatDialog chatDialog) {
        return chatDialog.getLastMessage();
    }

    /**
     * Looks up each row's child views once, so binding does not repeat findViewById calls.
     */
    public class DialogViewHolder extends RecyclerView.ViewHolder {

        ImageView image_dialog_icon;
        TextView text_dialog_name, text_dialog_last_message, text_last_message_time;
        LinearLayout llay_item;

        public DialogViewHolder(View itemView) {
            super(itemView);
            image_dialog_icon = itemView.findViewById(R.id.image_dialog_icon);
            text_dialog_name = itemView.findViewById(R.id.text_dialog_name);
            text_dialog_last_message = itemView.findViewById(R.id.text_dialog_last_message);
            text_last_message_time = itemView.findViewById(R.id.text_last_message_time);
            llay_item = itemView.findViewById(R.id.llay_item);
        }
    }

    /**
     * Loads the opponent's profile and writes external_id and profile_pic onto chatDialog. If the
     * user's custom data is absent or parses to null, profile_pic is stored as "" and the
     * placeholder is shown. The avatar is drawn only while the view still shows chatDialog. On
     * error nothing changes.
     */
    private void getQBUser(final ImageView image_dialog_icon, int user_id, final QBChatDialog chatDialog) {
        // The callback runs later, after onBindViewHolder has returned, and replaces the dialog's
        // whole custom data object with just these two keys.
        QBUsers.getUser(user_id).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle args) {
                try {
                    String external_id = user.getExternalId();
                    String customDataJson = user.getCustomData();
                    Gson gson = new Gson();
                    QuickbloxUserCustomData customData = gson.fromJson(customDataJson, QuickbloxUserCustomData.class);
                    if(customData !=null) {
                        QBDialogCustomData dialogCustomData = new QBDialogCustomData();
                        dialogCustomData.putString("external_id", external_id);
                        dialogCustomData.putString("profile_pic", customData.getProfile_pic());
                        chatDialog.setCustomData(dialogCustomData);
                        String profile_pic = customData.getProfile_pic();
                        // Reference comparison against the tag set in onBindViewHolder; a mismatch
                        // means the view was rebound to another dialog, so only the custom data is
                        // updated.
                        if (image_dialog_icon.getTag(R.id.image_dialog_icon) == chatDialog)
                            loadImage(image_dialog_icon, profile_pic);
                    } else {
                        QBDialogCustomData dialogCustomData = new QBDialogCustomData();
                        dialogCustomData.putString("external_id", external_id);
                        dialogCustomData.putString("profile_pic", "");
                        chatDialog.setCustomData(dialogCustomData);
                        if (image_dialog_icon.getTag(R.id.image_dialog_icon) == chatDialog)
                            Glide.with(baseActivity)
                                    .load(R.drawable.ic_placeholder_icon)
                                    .thumbnail(0.001f)
                                    .apply(RequestOptions.circleCropTransform())
                                    .apply(RequestOptions.placeholderOf(R.drawable.ic_placeholder_icon))
                                    .into(image_dialog_icon);
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(QBResponseException errors) {

            }
        });
    }

    /**
     * Shows the fragment's loader, then turns a QuickBlox user id into its external id and opens
     * that profile; errors are only printed.
     */
    private void openProfileOfQbUser(int user_id) {

        chatListFragment.showHomeBaseLoader();
        QBUsers.getUser(user_id).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle args) {
                try {
                    String external_id = user.getExternalId();
                    chatListFragment.OpenProfile(external_id);
                } catch (Exception ex) {
                }

            }

            @Override
            public void onError(QBResponseException errors) {
                errors.printStackTrace();
            }
        });
    }


    /**
     * An empty URL draws the placeholder instead of a network load; a null URL throws, and the
     * catch in getQBUser swallows it, leaving the view as it was.
     */
    private void loadImage(final ImageView profile_image, String url) {

        if(!url.equalsIgnoreCase("")) {
            // Loads as a Bitmap into a SimpleTarget, so the decoded image is set by hand in
            // onResourceReady instead of Glide binding it to the view.
            Glide.with(baseActivity)
                    .asBitmap()
                    .load(url)
                    .thumbnail(0.001f)
                    .apply(RequestOptions.circleCropTransform())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_placeholder_icon))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Scales the circle-cropped bitmap to a fixed 50 by 50 pixels,
                            // whatever the view's size or screen density.
                            profile_image.setImageBitmap(Bitmap.createScaledBitmap(resource, 50, 50, true));
                        }
                    });
        } else {
            Glide.with(baseActivity)
                    .load(R.drawable.ic_placeholder_icon)
                    .thumbnail(0.001f)
                    .apply(RequestOptions.circleCropTransform()).into(profile_image);
        }
    }

}
