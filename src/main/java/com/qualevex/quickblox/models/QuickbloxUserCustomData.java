package com.qualevex.quickblox.models;

/**
 * The JSON kept in a chat user's custom data: the profile picture URL and the app's user id.
 */
public class QuickbloxUserCustomData {
    private String profile_pic;
    private String external_id;

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getExternal_id() {
        return external_id;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }
}
