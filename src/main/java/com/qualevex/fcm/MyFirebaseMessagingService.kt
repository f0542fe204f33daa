/*
 * Turns incoming FCM pushes into system notifications, but only while the stored session is logged
 * in. Pushes whose "type" is "QBPushMessage" are chat messages. Each is first broadcast locally
 * and then passed to sendNotification, unless the chat screen is the top activity. Every other
 * push is stored as a NotificationModel row through the notifications DAO and then shown by
 * saveAndDisplayNotification on a channel chosen by its type. Friend-request notifications can
 * carry Accept and Decline actions, which start FriendRequestRespond with the friend's user ID, a
 * status flag and the notification ID.
 */
package com.qualevex.fcm

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.qualevex.QualeVexApplication
import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.models.NotificationModel
import com.qualevex.data.store.AppData
import com.qualevex.login.LoginActivity
import com.qualevex.quickblox.PushNotifObj

import java.util.Random

/**
 * The platform calls onCreate before delivering any message, so onMessageReceived and
 * sendNotification can rely on the lateinit notificationManager being set.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Built on first access, in onMessageReceived, by which point the service is attached to its
     * context and AppData can use it.
     */
    val appData by lazy { AppData(this) }

    /**
     * Set once in onCreate and used only by sendNotification; saveAndDisplayNotification looks up
     * its own manager.
     */
    private lateinit var notificationManager: NotificationManager
    /**
     * The two actions differ, so the Accept and Decline PendingIntents stay separate even though
     * they share one request code and the same target service.
     */
    private val ACTION_FRIEND_REQUEST = "com.qualevex.fcm.action.FRIEND_REQUEST"
    private val ACTION_FRIEND_REQUEST_DECLINE = "com.qualevex.fcm.action.FRIEND_REQUEST1"
    /**
     * Extra keys for the friend-request intents; accept puts its flag under EXTRA_PARAM_STATUS and
     * decline puts its flag under EXTRA_PARAM_DECLINE_STATUS.
     */
    private val EXTRA_PARAM_FRIEND_USER_ID = "com.qualevex.fcm.extra.FRIEND_USER_ID"
    private val EXTRA_PARAM_STATUS = "com.qualevex.fcm.extra.STATUS"
    private val EXTRA_PARAM_DECLINE_STATUS = "com.qualevex.fcm.extra.STATUS1"
    private val EXTRA_PARAM_NOTIFICATION_ID = "com.qualevex.fcm.extra.NOTIFICATION_ID"
    /**
     * Joined with "ChatActivity" to form the full class name that is compared against the top
     * activity.
     */
    private val PACKAGE_BASE_COINTAINER = "com.qualevex.quickblox."

    override fun onCreate() {
        super.onCreate()
        // Cached for sendNotification, which calls notify and createNotificationChannel on it
        // directly.
        notificationManager = getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    private fun getNotificationIcon(): Int {
        isLollipop()
        return R.drawable.ic_qualevex_noti
    }

    private fun isLollipop(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Pushes that arrive while the session is logged out are dropped: nothing is broadcast,
        // stored or shown.
        if (appData.session!!.isLoggedIn) {
            val notificationData = remoteMessage.data
            Log.d("NOTIFICATIONFrom", "${remoteMessage.from}")
            Log.d("NOTIFICATION", "${remoteMessage.notification}")
            Log.d("NOTIFICATION Type", "${remoteMessage.messageType}")
            Log.d("NOTIFICATION Data", notificationData.toString())
            val dataKeys = notificationData.keys
            Log.d("NOTIFICATION Data Keys", dataKeys.joinToString())
            val dataValues = notificationData.entries
            Log.d("NOTIFICATION Data", dataValues.joinToString())
            // toString on a missing key gives the text "null", so a push with no "type" is never
            // equal to "QBPushMessage" and goes to the else branch.
            val pushType = notificationData["type"].toString()
            Log.d("QBPushMessage_Data", pushType)
            if (pushType == "QBPushMessage") {
                // The chat list reloads its dialogs on this broadcast while it is shown.
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("new-push-event").putExtra("message", remoteMessage.data["message"]))
                // Taken together, the two branches show a notification unless the name returned by
                // getTopActivityClassName equals the prefix plus "ChatActivity".
                if (getTopActivityClassName() == null) {
                    // Missing keys reach sendNotification as the text "null", except userName,
                    // which the cast keeps as a real null.
                    sendNotification(
                            remoteMessage.data["message"].toString(),
                            remoteMessage.data["userId"].toString(),
                            remoteMessage.data["type"].toString(),
                            remoteMessage.data["userName"] as String?,
                            remoteMessage.data["dialogId"].toString(),
                            remoteMessage.data["userImage"].toString()
                    )
                } else if (getTopActivityClassName() != PACKAGE_BASE_COINTAINER + "ChatActivity") {
                    sendNotification(
                            remoteMessage.data["message"].toString(),
                            remoteMessage.data["userId"].toString(),
                            remoteMessage.data["type"].toString(),
                            remoteMessage.data["userName"] as String?,
                            remoteMessage.data["dialogId"].toString(),
                            remoteMessage.data["userImage"].toString()
                    )
                }
            } else {
                // Covers every non-chat push, including one with no "type" at all.
                saveAndDisplayNotification(notificationData)
            }
        }
    }

    /**
     * nextID is one past the DAO's last ID. It is used as the database row ID, the notification ID
     * and the PendingIntent request code, so a new notification never replaces an earlier one. For
     * example, if lastID is 41, the row, the notification and all three intents use 42.
     */
    private fun saveAndDisplayNotification(notificationData: Map<String, String>) {
        // save to DB
        val nextID = (this.applicationContext as QualeVexApplication).database.notificationsDao().getLastID() +1

        // Each missing key becomes an empty string, so NotificationModel never receives a null; an
        // empty notification_type later selects the "friendrequest" channel.
        val notificationTypeStr = notificationData["notification_type"]?:""
        val friendUserIDStr = notificationData["friend_user_id"]?:""
        val friendPicUrlStr = notificationData["friend_pic_url"]?:""
        val friendNameStr = notificationData["friend_name"]?:""
        val friendGenderStr = notificationData["friend_gender"]?:""
        val socialMediaStr = notificationData["social_media"]?:""
        val socialMediaUrlStr = notificationData["social_media_url"]?:""
        val statusStr = notificationData["status"]?:""
        val newRank = notificationData["new_rank"]?:""
        val textStr = notificationData["text"]?:""

        // nextID is passed first so that the stored row, the notification and its PendingIntents
        // all share one ID.
        val notificationModel = NotificationModel(nextID, notificationTypeStr, friendUserIDStr, friendPicUrlStr, friendNameStr,
                friendGenderStr, socialMediaStr, socialMediaUrlStr, statusStr, newRank,textStr)

        (this.applicationContext as QualeVexApplication).database.notificationsDao()
                .insert(notificationModel)

        Log.d("NotificationType",notificationModel.notificationType)

        // For types other than rank_up and hiflyer (case-insensitive), the text is assembled from
        // the model. A socialMedia of " Twitter " adds "for Twitter ", and an unknown or empty
        // value adds nothing, leaving "<name> <action> <type> on QualeVex". Rank_up and hiflyer
        // use the model's own short text.
        val shortDescription = if (!notificationModel.notificationType.equals("rank_up",true)
                && !notificationModel.notificationType.equals("hiflyer",true))
                    "${notificationModel.friendName} ${notificationModel.actionText} ${notificationModel.type} " +
                            "${
                                when (notificationModel.socialMedia.toLowerCase().trim()) {
                                    "facebook" -> "for Facebook "
                                    "twitter" -> "for Twitter "
                                    "instagram" -> "for Instagram "
                                    else -> ""
                                }
                            }" +
                            "on QualeVex"
        else
            notificationModel.shortNotificationText

        // Both action intents use request code nextID and flags 0; they stay distinct only because
        // their actions differ.
        val acceptIntent = PendingIntent.getService(this, nextID,
                getAcceptFriendRequestIntent(this, notificationModel.friendUserID, true, nextID),
                0)

        val declineIntent = PendingIntent.getService(this, nextID,
                getDeclineFriendRequestIntent(this, notificationModel.friendUserID, false, nextID),
                0)

        Log.d("FCM notification_id", nextID.toString())

        // A "hiflyer" type, trimmed and compared without case, opens HomeActivity with OPEN_MAP.
        // Every other type, rank_up included, opens it with OPEN_NOTIFICATION.
        val activityIntent = Intent(this, HomeActivity::class.java)
        if (notificationModel.notificationType.trim().equals("hiflyer",true))
            activityIntent.putExtra("OPEN_MAP",true)
        else
            activityIntent.putExtra("OPEN_NOTIFICATION",true)

        // Because the request code is nextID, each notification keeps its own PendingIntent and
        // its own extras instead of overwriting an earlier one.
        val activityPendingIntent = PendingIntent.getActivity(this, nextID, activityIntent, 0)

        // The notification goes on the channel its type creates below: "rank_up", "hiflyer" or "friendrequest".
        var pushNotificationChannelID = notificationModel.notificationType.trim().toLowerCase().let { if (it == "rank_up" || it == "hiflyer") it else "friendrequest" }

        // The builder is bound to the channel ID computed above. On Android O and later, the when
        // block below creates the channel under that same ID before notify is called.
        val mBuilder = NotificationCompat.Builder(this,pushNotificationChannelID)
        // These defaults only take effect before Android O; from O on, sound, vibration and lights
        // come from the channel.
        mBuilder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
        mBuilder.setAutoCancel(true)
        mBuilder.setColorized(true)
        mBuilder.setSmallIcon(R.drawable.ic_qualevex_noti)
        mBuilder.color = ContextCompat.getColor(this, R.color.colorPrimary)
        // The title is the model's type with its first letter upper-cased, so "request" becomes
        // "Request".
        mBuilder.setContentTitle("${notificationModel.type.capitalize()}")
        mBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(shortDescription))
        mBuilder.setContentText(shortDescription)
        mBuilder.setContentIntent(activityPendingIntent)

        Log.d("NotificationModel", "${notificationModel.shouldShowAcceptDecline()}")
        Log.d("NotificationModel", "${notificationModel.shouldShowAcceptDecline()}")
        // Accept and Decline are added only when the model asks for them; icon 0 means the actions
        // show text only.
        if(notificationModel.shouldShowAcceptDecline()) {
            mBuilder.addAction(0, "Accept",acceptIntent)
            mBuilder.addAction(0, "Decline",declineIntent)
        }
        // Notifications that share a type share a group key, so the system can bundle them.
        mBuilder.setGroup(notificationModel.type)
        val notification = mBuilder.build()

        // The branch keys match the channel IDs chosen above. Creating a channel that already
        // exists changes at most its name and description, so settings the user changed for it are
        // kept.
        when (notificationModel.notificationType.trim().toLowerCase()) {
            "rank_up" -> {
                val notificationChannel: NotificationChannel
                // This local variable shadows the class field, so this branch notifies through a
                // freshly fetched manager.
                var notificationManager: NotificationManager? = null
                // Android O version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Create Notification Channel
                    notificationChannel = NotificationChannel("rank_up","Rank Up", NotificationManager.IMPORTANCE_HIGH)

                    // get a NotificationManager
                    notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

                    // create Notification Channel in NotificationManager
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel)
                    }
                } else {  // pre Oreo version
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        RuntimeException("Please specify notification channel for API above Android O")
                    }
                    // if android version lower than Android O get NotificationManager
                    notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                }
                // The safe call means that if the system service lookup gives no
                // NotificationManager, nothing is shown, although the row is already stored.
                notificationManager?.notify(nextID, notification)
            }
            "hiflyer" -> {
                val notificationChannel: NotificationChannel
                // Fetched before the version check because it is needed both for creating the
                // channel and for notify.
                var notificationManager: NotificationManager? =
                        this.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                // Android O version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Create Notification Channel
                    notificationChannel = NotificationChannel("hiflyer","HiFlyer", NotificationManager.IMPORTANCE_HIGH)
                    // On Android O and later, notify on the "hiflyer" channel needs this channel
                    // to exist first, so the call must stay ahead of notify.
                    notificationManager?.createNotificationChannel(notificationChannel)
                }
                notificationManager?.notify(nextID, notification)
            }
            else -> {
                val notificationChannel: NotificationChannel
                // This branch handles friend requests and any unrecognised or empty type, all on
                // the "friendrequest" channel.
                var notificationManager: NotificationManager? = this.getSystemService(
                        Context.NOTIFICATION_SERVICE) as? NotificationManager
                // Android O version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Create Notification Channel
                    notificationChannel = NotificationChannel("friendrequest","Friend Requests", NotificationManager.IMPORTANCE_HIGH)

                    // create Notification Channel in NotificationManager
                    notificationManager?.createNotificationChannel(notificationChannel)
                }

                // Uses the same nextID as the stored row and the PendingIntents, so each stored
                // notification has its own visible notification.
                notificationManager?.notify(nextID, notification)
            }
        }
    }

    /**
     * notificationId is random and serves as both the notification ID and the request code, so each chat push
     * gets its own notification and PendingIntent. FLAG_ONE_SHOT lets a tap fire it only once.
     */
    private fun sendNotification(
            messageBody: String,
            userId: String,
            type: String,
            sentby: String?,
            dialogId: String,
            userimage: String
    ) {
        val random = Random()
        // Any int can come out here, negative values included. It serves as both the notification
        // ID and the request code.
        val notificationId = random.nextInt()
        var contentIntent: PendingIntent? = null
        if (appData.session != null && !appData.session!!.isLoggedIn)
        {
            if (appData.session!!.isLoggedIn) {
                val intent = Intent(this, LoginActivity::class.java)
                intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("PUSH", "push")

                intent.putExtra(
                        "PUSH_NOTIF_OBJ",
                        PushNotifObj(userId, type, messageBody, dialogId, userimage)
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT)
                try {
                    HomeActivity.isChatResumed = true
                } catch (ex: Exception) {
                }
            }
        } else {
            // Reached whenever the session is logged in, which is the case for every call made
            // from onMessageReceived.
            val intent = Intent(this, HomeActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP closes any activities above an existing HomeActivity and
            // hands it the intent through onNewIntent, instead of starting a new instance.
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("PUSH", "push")
            // The chat details travel as a single extra, so PushNotifObj must be Parcelable or
            // Serializable for putExtra to accept it.
            intent.putExtra("PUSH_NOTIF_OBJ", PushNotifObj(userId, type, messageBody, dialogId, userimage))
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // FLAG_ONE_SHOT makes this PendingIntent usable once; after one tap it cannot be sent
            // again.
            contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT)
            try {
                HomeActivity.isChatResumed = true
            } catch (ex: Exception) {
            }
        }
        // On Android O and later the channel's own sound governs; setSound on the builder matters
        // only on older versions.
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel ID comes from a string resource, so the builder's setChannelId below
            // must read the same resource to post on this channel.
            val NOTIFICATION_CHANNEL_ID = resources.getString(R.string.default_notification_channel_id)
            val notificationChannel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "QualeVexPayChannel",
                    NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = resources.getColor(R.color.colorPrimary)
            notificationChannel.enableVibration(true)
            // The pattern alternates off and on durations in milliseconds: wait 100, vibrate 200,
            // pause 300, vibrate 400, and so on, ending on a 400 ms vibration.
            notificationChannel.vibrationPattern = longArrayOf(100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L)
            // Recreating the channel on every chat push leaves an existing channel's settings as
            // the user left them.
            notificationManager.createNotificationChannel(notificationChannel)
            // This builder is made without a channel, so setChannelId below is what ties the
            // notification to the channel created above.
            val notificationBuilder = NotificationCompat.Builder(
                    this
            )
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_qualevex_noti))
                    .setContentTitle("QualeVex")
                    .setColor(resources.getColor(R.color.colorPrimary))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setSound(defaultSoundUri)
                    .setContentIntent(contentIntent)
            notificationManager.notify(notificationId, notificationBuilder.build())
        } else {
            // Before Android O there are no channels, so the sound and colour set on this builder
            // apply directly.
            val notificationBuilder = NotificationCompat.Builder(
                    this
            )
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_qualevex_noti))
                    .setContentTitle("QualeVex")
                    .setColor(resources.getColor(R.color.colorPrimary))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(contentIntent)
            // Uses the cached notificationManager from onCreate, under the same random ID used for
            // the PendingIntent.
            notificationManager.notify(notificationId, notificationBuilder.build())
        }
    }

    /**
     * Returns the class name of the top activity in the most recent task, or an empty string when
     * no task is reported. From Android 5.0 (API 21) on, getRunningTasks reports only the caller's
     * own tasks.
     */
    private fun getTopActivityClassName(): String {
        val am = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var className = ""
        // Asks for up to 10 tasks but reads only the first, which is the most recently active one.
        val taskInfo = am.getRunningTasks(10)
        if (taskInfo.size > 0) {
            val topActivity = taskInfo[0].topActivity
            className = topActivity.className
        }
        return className
    }

    /**
     * Builds the intent behind the Accept action. It targets FriendRequestRespond, which is
     * started as a service through PendingIntent.getService, and carries the friend ID, a status
     * of true and the notification ID.
     */
    fun getAcceptFriendRequestIntent(context: Context, friendUserID: String, status: Boolean, notificationID: Int): Intent {
        Log.d("getIntent_notification", status.toString())
        val intent = Intent(context, FriendRequestRespond::class.java)
        intent.action = ACTION_FRIEND_REQUEST
        intent.putExtra(EXTRA_PARAM_FRIEND_USER_ID, friendUserID)
        intent.putExtra(EXTRA_PARAM_STATUS, true)
        intent.putExtra(EXTRA_PARAM_NOTIFICATION_ID,notificationID)
        Log.d("getIntent_notification", status.toString())
        return intent
    }

    /**
     * Builds the intent behind the Decline action. It mirrors the Accept intent but uses its own
     * action and carries a status of false under the separate decline key.
     */
    fun getDeclineFriendRequestIntent(context: Context, friendUserID: String, status: Boolean, notificationID: Int): Intent {
        Log.d("getIntent_notification", status.toString())
        val intent = Intent(context, FriendRequestRespond::class.java)
        intent.action = ACTION_FRIEND_REQUEST_DECLINE
        intent.putExtra(EXTRA_PARAM_FRIEND_USER_ID, friendUserID)
        intent.putExtra(EXTRA_PARAM_DECLINE_STATUS, false)
        intent.putExtra(EXTRA_PARAM_NOTIFICATION_ID,notificationID)
        Log.d("getIntent_notification", status.toString())
        return intent
    }
}
