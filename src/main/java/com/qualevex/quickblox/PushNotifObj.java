/*
 * Immutable carrier of five strings that Android can pass between components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back in
 * that same order through the main constructor, so the two must change together. Any field may be
 * null, since Parcel's writeString and readString accept null.
 */
package com.qualevex.quickblox;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a chat push carries to HomeActivity (extra "PUSH_NOTIF_OBJ"): the sender's app user id, the push type,
 * the message text, the dialog id and the sender's picture.
 */
public class PushNotifObj implements Parcelable {
    private final String userId;
    private final String type;
    private final String messageBody;
    private final String dialogId;
    private final String userimage;

    public PushNotifObj(String userId, String type, String messageBody, String dialogId, String userimage) {
        this.userId = userId;
        this.type = type;
        this.messageBody = messageBody;
        this.dialogId = dialogId;
        this.userimage = userimage;
    }

    /**
     * Relies on Java evaluating arguments left to right, so the five reads land in userId, type,
     * messageBody, dialogId and userimage in that order.
     */
    protected PushNotifObj(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getUserimage() {
        return userimage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(type);
        dest.writeString(messageBody);
        dest.writeString(dialogId);
        dest.writeString(userimage);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<PushNotifObj> CREATOR = new Creator<PushNotifObj>() {
        @Override
        public PushNotifObj createFromParcel(Parcel in) {
            return new PushNotifObj(in);
        }

        @Override
        public PushNotifObj[] newArray(int size) {
            return new PushNotifObj[size];
        }
    };
}
