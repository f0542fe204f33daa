/*
 * Holds one user's profile as a Gson-mapped, Serializable record: each property binds to the JSON
 * key in its @SerializedName, most values (including counts, coordinates and yes/no flags) are
 * kept as strings, and firstName derives a short display form from name.
 */
package com.qualevex.data

import com.google.gson.annotations.SerializedName
import com.qualevex.data.models.BoostPackage
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, and a
 * JSON object that omits a key leaves that property at its default, such as "0.0" for latitude or
 * "true" for shareMobile. Java serialization of the record includes the nested TwitterAuth and
 * BoostPackage values, so it works only if those types are serializable too. Some property names
 * differ from their wire keys; for example, imgURL maps to image_url and emailVerifyStatus to
 * email_status.
 */
data class User(
        @SerializedName("userID") var userID: String = "",
        @SerializedName("name") var name: String = "",
        @SerializedName("dob") var dob: String = "",
        @SerializedName("gender") var gender: Gender = Gender.MALE,
        @SerializedName("mobileNumber") var mobileNumber: String = "",
        @SerializedName("email") var email: String = "",
        @SerializedName("userName") var userName: String = "",
        @SerializedName("password") var password: String = "",
        @SerializedName("rank") var rank: String = "",
        @SerializedName("points") var points: String = "",
        @SerializedName("points_required") var pointsRequired: String = "",
        @SerializedName("worth") var worth: String = "",
        @SerializedName("image_url") var imgURL: String = "",
        @SerializedName("bio") var bio: String = "",
        @SerializedName("canWatchDoublePointAd") var canWatchDoublePointAd: String = "",
        @SerializedName("canWatchHigherFameAd") var canWatchHigherFameAd: String = "",
        @SerializedName("email_status") var emailVerifyStatus: String = "0",
        @SerializedName("gender_disclose") var discloseGender: String = "0",
        @SerializedName("share_mobile") var shareMobile: String = "true",
        @SerializedName("location_disclose") var discloseLocation: String = "true",
        @SerializedName("approachability") var approachability: String = "0",
        @SerializedName("last_seen") var lastSeen: String = "",
        @SerializedName("fbUserId") var fbUserId: String = "",
        @SerializedName("twitterAuth") var twitterAuth: TwitterAuth = TwitterAuth(),
        @SerializedName("twitterUserId") var twitterUserId: String = "",
        @SerializedName("instagramUserId") var instagramUserId: String = "",
        @SerializedName("fbURL") var fbURL: String = "",
        @SerializedName("twitterURL") var twitterURL: String = "",
        @SerializedName("instagramURL") var instagramURL: String = "",
        @SerializedName("latitude") var latitude: String = "0.0",
        @SerializedName("longitude") var longitude: String = "0.0",
        @SerializedName("friend_req_status") var friendRequestStatus: String = "",
        @SerializedName("req_fb_status") var reqFBStatus: String = "",
        @SerializedName("req_twitter_status") var reqTwitterStatus: String = "",
        @SerializedName("req_insta_status") var reqInstaStatus: String = "",
        @SerializedName("req_contact_status") var reqContactStatus: String = "",
        @SerializedName("is_friend") var isFriend: Boolean = false,
        @SerializedName("activated_double_points") var activatedDoublePoints: BoostPackage? = null,
        @SerializedName("activated_higher_fame") var activatedHigherFame: BoostPackage? = null,
        @SerializedName("FramePurchaseCount") var framePurchaseCount: Int? = null,

        @SerializedName("QBuserName") var QBuserName: String? = "",
        @SerializedName("is_buying_eligble") var is_buying_eligble: String? = ""
) : Serializable {

    // Returns the text before the first space, so "Ana Maria Lopez" gives "Ana". A name with no
    // space comes back whole, and an empty name yields an empty string.
    val firstName get() = name.substringBefore(" ")

}
