// Stand-in for Twitter Kit 3 (com.twitter.sdk.android:twitter-core, not served by any registry): the fields of Twitter's users/show answer that the app reads.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Only these fields are mapped, while Twitter Kit's User model also carries many more, such as
 * description, location and verified.
 */
public class User {
    @SerializedName("id")
    public final long id;
    @SerializedName("id_str")
    public final String idStr;
    @SerializedName("name")
    public final String name;
    @SerializedName("screen_name")
    public final String screenName;
    @SerializedName("email")
    public final String email;
    @SerializedName("profile_image_url")
    public final String profileImageUrl;
    @SerializedName("followers_count")
    public final int followersCount;
    @SerializedName("friends_count")
    public final int friendsCount;

    public User(long id, String idStr, String name, String screenName, String email, String profileImageUrl,
                int followersCount, int friendsCount) {
        this.id = id;
        this.idStr = idStr;
        this.name = name;
        this.screenName = screenName;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
        this.followersCount = followersCount;
        this.friendsCount = friendsCount;
    }
}
