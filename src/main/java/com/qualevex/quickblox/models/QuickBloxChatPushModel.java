/*
 * Holds the fields of a chat push payload, and Gson maps each one to the snake_case key named in
 * its @SerializedName. The defaults give a generic message text, a badge of 1, the default sound
 * and content-available 1. The dialog and trip fields start empty, and callers fill them through
 * the setters. The two static strings are the values used for dialog_type.
 */
package com.qualevex.quickblox.models;

import com.google.gson.annotations.SerializedName;

public class QuickBloxChatPushModel {
    /**
     * Public and non-final, so any code can reassign these values.
     */
    public static String PUSH_EVENT_DIALOG_TYPE_PRIVATE="QB_PRIVATE";
    public static String PUSH_EVENT_DIALOG_TYPE_GROUP="QB_GROUP";
    @SerializedName("message")
    String message=""+msg;
    @SerializedName("ios_badge")
    int ios_badge=1;
    @SerializedName("ios_sound")
    String ios_sound="default";
    @SerializedName("dialog_id")
    String dialog_id="";
    @SerializedName("dialog_type")
    String dialog_type="";//QB_PRIVATE  QB_GROUP
    @SerializedName("dialog_header")
    String dialog_header="";
    @SerializedName("trip_slug")
    String trip_slug="";
    @SerializedName("ios_content_available")
    int ios_content_available=1;
    /**
     * Static, so it is set at class load, before any instance initialiser reads it into message.
     */
    static public String msg="You have a new message";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getIos_badge() {
        return ios_badge;
    }

    public void setIos_badge(int ios_badge) {
        this.ios_badge = ios_badge;
    }

    public String getIos_sound() {
        return ios_sound;
    }

    public void setIos_sound(String ios_sound) {
        this.ios_sound = ios_sound;
    }

    public String getDialog_id() {
        return dialog_id;
    }

    public void setDialog_id(String dialog_id) {
        this.dialog_id = dialog_id;
    }

    public String getDialog_type() {
        return dialog_type;
    }

    public void setDialog_type(String dialog_type) {
        this.dialog_type = dialog_type;
    }

    public String getDialog_header() {
        return dialog_header;
    }

    public void setDialog_header(String dialog_header) {
        this.dialog_header = dialog_header;
    }

    public String getTrip_slug() {
        return trip_slug;
    }

    public void setTrip_slug(String trip_slug) {
        this.trip_slug = trip_slug;
    }

    public int getIos_content_available() {
        return ios_content_available;
    }

    public void setIos_content_available(int ios_content_available) {
        this.ios_content_available = ios_content_available;
    }
}
