/*
 * Sends a user's answer to a friend request to the server from a background IntentService. The
 * companion builds the Intent carrying the friend's user ID, the status and the notification ID;
 * onHandleIntent reads these back and passes them to handleActionFriendRequestRespond. That method
 * reposts the same notification ID with an Accepted or Declined text, then calls APIService and
 * cancels that notification when the call ends. The notification ID is the only link between the
 * posted notification and the later cancel.
 */
package com.qualevex.fcm

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.util.Base64
import android.util.Log
import android.widget.Toast

import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.api.APIService
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.store.AppData

import io.reactivex.rxkotlin.subscribeBy

/**
 * Keys shared by the companion's Intent builder and onHandleIntent; renaming a key on one side
 * makes the other side read the defaults.
 */
private const val ACTION_FRIEND_REQUEST = "com.qualevex.fcm.action.FRIEND_REQUEST"
private const val EXTRA_PARAM_FRIEND_USER_ID = "com.qualevex.fcm.extra.FRIEND_USER_ID"
private const val EXTRA_PARAM_STATUS = "com.qualevex.fcm.extra.STATUS"
/**
 * The decline action takes its status from EXTRA_PARAM_DECLINE_STATUS, but shares the friend ID
 * and notification ID keys with the other action.
 */
private const val ACTION_FRIEND_REQUEST_DECLINE = "com.qualevex.fcm.action.FRIEND_REQUEST1"
private const val EXTRA_PARAM_DECLINE_STATUS = "com.qualevex.fcm.extra.STATUS1"
private const val EXTRA_PARAM_NOTIFICATION_ID = "com.qualevex.fcm.extra.NOTIFICATION_ID"
@RequiresApi(Build.VERSION_CODES.CUPCAKE) class FriendRequestRespond : IntentService("FriendRequestRespond") {

	companion object {

		/**
		 * Builds an Intent that onHandleIntent routes to the ACTION_FRIEND_REQUEST branch;
		 * notificationID must match the notification to be replaced and cancelled.
		 */
		@JvmStatic fun getIntentActionFriendRequestRespond(context: Context, friendUserID: String, status: Boolean, notificationID: Int): Intent {
			return Intent(context, FriendRequestRespond::class.java).apply {
				action = ACTION_FRIEND_REQUEST
				putExtra(EXTRA_PARAM_FRIEND_USER_ID, friendUserID)
				putExtra(EXTRA_PARAM_STATUS, status)
				putExtra(EXTRA_PARAM_NOTIFICATION_ID, notificationID)
				Log.d("getIntent_notification", status.toString())
			}
		}

	}

	/**
	 * Both actions reach the same handler; a null intent or any other action is ignored. A missing
	 * notification ID falls back to 0, and a missing status falls back to false, which is treated
	 * as a decline.
	 */
	override fun onHandleIntent(intent: Intent?) {
		when (intent?.action) {
			ACTION_FRIEND_REQUEST -> {
				val friendUserID = intent.getStringExtra(EXTRA_PARAM_FRIEND_USER_ID)
				val status = intent.getBooleanExtra(EXTRA_PARAM_STATUS, false)
				val notificationId= intent.getIntExtra(EXTRA_PARAM_NOTIFICATION_ID,0)
				Log.d("intent notification_id",notificationId.toString())
				Log.d("ParamsValue", "$friendUserID $status $notificationId")
				handleActionFriendRequestRespond(friendUserID, status,notificationId)
			}
			ACTION_FRIEND_REQUEST_DECLINE -> {
				val friendUserID = intent.getStringExtra(EXTRA_PARAM_FRIEND_USER_ID)
				val status = intent.getBooleanExtra(EXTRA_PARAM_DECLINE_STATUS, false)
				val notificationId= intent.getIntExtra(EXTRA_PARAM_NOTIFICATION_ID,0)
				Log.d("intent notification_id",notificationId.toString())
				Log.d("ParamsValue", "$friendUserID $status $notificationId")
				handleActionFriendRequestRespond(friendUserID, status,notificationId)
			}
		}
	}

	private fun handleActionFriendRequestRespond(friendUserID: String, status: Boolean,notificationId:Int) {
		val appData = AppData(this)

		try {
			// For example, status true gives "Friend Request Accepted" and false gives "Friend
			// Request Declined".
			val notificationText = "Friend Request ${if (status) "Accepted" else "Declined"}"
			val notificationIntent = Intent(this, HomeActivity::class.java)
			val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)

			// This channel ID must match the channel created below, or on Android O and later the
			// notification is not shown.
			val builder = NotificationCompat.Builder(this,"friendrequest")
			builder.setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS)
			builder.setAutoCancel(true)
			builder.setColorized(true)
			builder.setSmallIcon(R.drawable.ic_qualevex_noti)
			builder.color= ContextCompat.getColor(this, R.color.colorPrimary)
			builder.setContentTitle("QualeVex")
			builder.setStyle(NotificationCompat.BigTextStyle().bigText(notificationText))
			builder.setContentText(notificationText)
			builder.setContentIntent(pendingIntent)
			builder.setGroup("friend request")
			val notification = builder.build()
			Log.d("response notification", notificationId.toString())

			// The channel is created before notify because on O and later a notification naming a
			// nonexistent channel is dropped; notify with notificationId replaces whatever is
			// shown under that ID.
			val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				val channelId = "friendrequest"
				val channel = NotificationChannel(channelId, "Friend Requests", NotificationManager
						.IMPORTANCE_HIGH)
				notificationManager?.createNotificationChannel(channel)
			}
			notificationManager?.notify(notificationId, notification)
		}
		catch (exception: Exception) {
			// A failure here is only logged, so the server call below still runs.
			exception.printStackTrace()
		}


		// userId falls back to an empty string when no session user is stored, and status is sent
		// as "true" or "false". Both callbacks cancel the notification posted above, so it stays
		// only while the call is pending; a response code other than 200, compared ignoring case,
		// also shows a retry toast.
		val apiService: APIService = APIClient.apiService
		apiService
				.acceptDeclineFriendRequest(
						userId = appData.session?.user?.userID ?: "",
						device_id = Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF),
						device_token = appData.deviceToken,
						latitude = appData.latitude,
						longitude = appData.longitude,
						friendUserId = friendUserID,
						status = status.toString()
				)
				.subscribeBy(
						onError = {
							Toast.makeText(this, R.string.reach_server_try_again, Toast.LENGTH_LONG).show()
							val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								// Creating a channel whose ID already exists does not add a second
								// one.
								val channelId = "friendrequest"
								val channel = NotificationChannel(channelId, "Friend Requests", NotificationManager
										.IMPORTANCE_HIGH)
								notificationManager?.createNotificationChannel(channel)
							}
							notificationManager?.cancel(notificationId)

						},
						onNext = {
							Log.d("FriendRequestService", it.toString())
							// A code other than 200 means the answer failed, and the user is told so.
							if (!it.responsecode.equals("200", true))
								Toast.makeText(this, R.string.try_again, Toast.LENGTH_LONG).show()
							val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								val channelId = "friendrequest"
								val channel = NotificationChannel(channelId, "Friend Requests", NotificationManager.IMPORTANCE_HIGH)
								notificationManager?.createNotificationChannel(channel)
							}
							notificationManager?.cancel(notificationId)
						}
				)
	}

}
