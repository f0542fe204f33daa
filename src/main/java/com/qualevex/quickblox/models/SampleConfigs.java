/*
 * Gson fills the fields from the JSON keys named in SerializedName; absent numeric keys leave the
 * page sizes at 0, and an absent tag leaves it null.
 */
package com.qualevex.quickblox.models;

import com.google.gson.annotations.SerializedName;

/**
 * Chat settings read from the asset sample_config.json (see ConfigUtils).
 */
public class SampleConfigs {
    @SerializedName("users_tag")
    private String usersTag;
    @SerializedName("dialogs_page_size")
    private int dialogsPageSize;
    @SerializedName("messages_page_size")
    private int messagesPageSize;

    public String getUsersTag() {
        return usersTag;
    }

    public int getDialogsPageSize() {
        return dialogsPageSize;
    }

    public int getMessagesPageSize() {
        return messagesPageSize;
    }
}
