/*
 * Describes one notification both as a Room row in the notifications table and as a Gson JSON
 * object, using the same snake_case name for each column and JSON key. Its derived properties turn
 * the raw notificationType string into display text: a category label, an action phrase and a
 * one-line summary. For response types, the status string also shapes that text. Matching on
 * notificationType is exact and case-sensitive, so each branch fires only for its literal
 * spelling. shouldShowAcceptDecline returns true only for the three incoming request types.
 */
package com.qualevex.data.models

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * notificationID is the primary key with no auto-generation, so the id from the payload becomes
 * the row key. newRank and text default to empty when left out of the constructor.
 */
@Entity(tableName = "notifications")
data class NotificationModel(
        @SerializedName("notification_id")
        @ColumnInfo(name = "notification_id")
        @PrimaryKey
        var notificationID: Int,
        @SerializedName("notification_type")
        @ColumnInfo(name = "notification_type")
        var notificationType: String,
        @SerializedName("friend_user_id")
        @ColumnInfo(name = "friend_user_id")
        var friendUserID: String,
        @SerializedName("friend_pic_url")
        @ColumnInfo(name = "friend_pic_url")
        var friendPicUrl: String,
        @SerializedName("friend_name")
        @ColumnInfo(name = "friend_name")
        var friendName: String,
        @SerializedName("friend_gender")
        @ColumnInfo(name = "friend_gender")
        var gender: String,
        @SerializedName("social_media")
        @ColumnInfo(name = "social_media")
        var socialMedia: String,
        @SerializedName("social_media_url")
        @ColumnInfo(name = "social_media_url")
        var socialMediaUrl: String,
        @SerializedName("status")
        @ColumnInfo(name = "status")
        var status: String?,
        @SerializedName("new_rank")
        @ColumnInfo(name = "new_rank")
        var newRank: String = "",

        @SerializedName("text")
        @ColumnInfo(name = "text")
        var text: String = ""
) : Serializable {

    /**
     * Groups types into a category label. Any type without a branch here falls to the else and
     * reads as connection request. That includes friend_request_respond, friend_request_Declined
     * and the social_media_request_approved and _Declined variants handled by the other
     * properties.
     */
    val type: String get() {
        return when (notificationType) {
            "friend_request_received" -> {
                "friend request"
            }
            "friend_request_approved" -> {
                "friend request"
            }
            "friend_request_rejected" -> {
                "friend request"
            }
            "friend_request_cancelled" -> {
                "friend request"
            }
            "social_request_received" -> {
                "connection request"
            }
            "social_media_request" -> {
                "connection request"
            }
            "social_media_respond" -> {
                "connection request"
            }
            "social_media_cancel" -> {
                "connection request"
            }
            "rank_up" -> {
                "ranked up"
            }
            "hiflyer" -> {
                "HiFlyer"
            }
            else ->
                "connection request"
        }
    }

    /**
     * Chooses the verb phrase. Incoming request types and any unknown type give has sent you,
     * cancel types give cancelled, rank_up gives an empty phrase, and response types depend on
     * status.
     */
    val actionText: String get() {
        return when (notificationType) {
            "friend_request_received" -> {
                "has sent you"
            }
            "friend_request_approved" -> {
                // The nullable-receiver equals ignores case and returns false for a null status.
                // So Accepted gives accepted your, while null or any other value gives declined
                // your.
                if (status.equals("accepted", ignoreCase = true))
                    "accepted your"
                else
                    "declined your"
            }

            "friend_request_rejected" -> {
                if (status.equals("accepted", ignoreCase = true))
                    "accepted your"
                else
                    "declined your"
            }
            "friend_request_respond" -> {
                if (status.equals("accepted", ignoreCase = true))
                    "accepted your"
                else
                    "declined your"

            }
            "friend_request_cancelled" -> {
                "cancelled"
            }
            "friend_request_Declined" -> {
                // Only the exact spelling with a capital D matches here. A lower-case
                // friend_request_declined would take the else branch and read has sent you.
                if (status.equals("accepted", ignoreCase = true))
                    "accepted your"
                else
                    "declined your"
            }
            "social_request_received" -> {
                "has sent you"
            }
            "social_media_request" -> {
                "has sent you"
            }

            "social_media_respond" -> {
                if (status.equals("accepted", ignoreCase = true))
                    "accepted your"
                else
                    "declined your"

            }
            "social_media_request_approved" -> {
                if (status.equals("accepted", ignoreCase = true))
                    "accepted your"
                else
                    "declined your"

            }
            "social_media_request_Declined" -> {
                if (status.equals("accepted", ignoreCase = true))
                    "accepted your"
                else
                    "declined your"

            }

            "social_media_cancel" -> {
                "cancelled"
            }
            "rank_up" -> {
                ""
            }
            "hiflyer" -> {
                // For hiflyer the phrase is the free text field itself rather than a fixed verb.
                text
            }
            else ->
                "has sent you"
        }
    }

    /**
     * True only for the three incoming request types. Every response, cancel, rank and unknown
     * type returns false.
     */
    fun shouldShowAcceptDecline(): Boolean {
        return notificationType == "friend_request_received"
                || notificationType == "social_request_received"
                || notificationType == "social_media_request"
    }

    /**
     * Builds a standalone summary line. Cancel types and unknown types give an empty string, and
     * social responses are phrased without a subject, unlike the friend responses.
     */
    val shortNotificationText: String get() {
        return when (notificationType) {
            "friend_request_received" -> "You received a new friend request"
            "friend_request_approved" -> if (status.equals("accepted", ignoreCase = true))
                "Your friend request is accepted"
            else
                "Your friend request is declined"
            "friend_request_rejected" -> if (status.equals("accepted", ignoreCase = true))
                "Your friend request is accepted"
            else
                "Your friend request is declined"
            "friend_request_cancelled" -> ""
            "friend_request_Declined" -> if (status.equals("accepted", ignoreCase = true))
                "Your friend request is accepted"
            else
                "Your friend request is declined"
            "social_request_received" -> "you received a new connection request"
            "social_media_request" -> "you received a new connection request"

            "social_media_respond" -> if (status.equals("accepted", ignoreCase = true))
                "accepted your Connection Request"
            else
                "Declined your Connection Request"
            "friend_request_respond" -> if (status.equals("accepted", ignoreCase = true))
                "Your friend request is accepted"
            else
                "Your friend request is declined"
            "social_media_cancel" -> ""

            "social_media_request_approved" -> if (status.equals("accepted", ignoreCase = true))
                "accepted your Connection Request"
            else
                "Declined your Connection Request"
            "social_media_request_Declined" -> if (status.equals("accepted", ignoreCase = true))
                "accepted your Connection Request"
            else
                "Declined your Connection Request"
            "rank_up" -> {
                "Your ranked up. Your new rank is $newRank"
            }
            "hiflyer" -> {
                // hiflyer returns text unchanged, as in actionText. The rank_up branch above
                // interpolates newRank, so newRank 5 gives Your new rank is 5, and the default
                // empty rank leaves the sentence ending after is.
                text
            }
            else ->
                ""
        }
    }
}
