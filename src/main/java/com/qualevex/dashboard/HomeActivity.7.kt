/*
 * Hosts the dashboard screen: it saves the user's map settings through the API and shows them on
 * seek bars and a ghost-mode switch, and it opens a chat when launched from a push notification.
 * The push path runs parseIntent, then registerQbChatListeners, then an async task, then
 * loadUsersFromQb, loadDialogsFromQb and, via the dialogs callback, passResultToCallerActivity.
 * That last step either reopens an existing private dialog or creates a new one. The push fields,
 * selectedQBUsers and the loader are shared along this chain, so each step relies on the earlier
 * ones having set them.
 */
package com.qualevex.dashboard

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.util.Base64
import android.widget.Toast
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.api.MapResponse
import com.qualevex.api.Settings
import com.qualevex.dashboard.addfriend.fragments.FriendProfileFrag
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.data.store.AppData
import com.qualevex.quickblox.ChatActivity
import com.qualevex.quickblox.ChatHelper
import com.qualevex.quickblox.PushNotifObj
import com.qualevex.quickblox.QbDialogHolder
import com.qualevex.quickblox.qb.QbChatDialogMessageListenerImp
import com.qualevex.utils.NetworkUtil
import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBIncomingMessagesManager
import com.quickblox.chat.QBSystemMessagesManager
import com.quickblox.chat.exception.QBChatException
import com.quickblox.chat.listeners.QBChatDialogMessageListener
import com.quickblox.chat.listeners.QBSystemMessageListener
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.core.request.QBRequestGetBuilder
import com.quickblox.sample.core.utils.SharedPrefsHelper
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import com.warkiz.widget.IndicatorSeekBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.Collections

class HomeActivity : AppCompatActivity(), DashboardViewInter {

    companion object {
        /**
         * Lives in the companion, so its value is shared by every HomeActivity instance rather
         * than kept per screen; parseIntent resets it to false before each push-driven chat load.
         */
        private var isChatResumed = false
    }

    val REQUEST_DIALOG_ID_FOR_UPDATE: Int
    /**
     * Set true when dialog loading starts and false once an existing private dialog is found in
     * passResultToCallerActivity.
     */
    var isProcessingResultInProgress: Boolean = false
    /**
     * Assigned only in loadUsersFromQb; passResultToCallerActivity reads it, so calling that
     * before the user lookup succeeds throws UninitializedPropertyAccessException.
     */
    lateinit var selectedQBUsers: ArrayList<QBUser>
    private var incomingMessagesManager: QBIncomingMessagesManager? = null
    private var allDialogsMessagesListener: QBChatDialogMessageListener? = null
    private var systemMessagesListener: FriendProfileFrag.SystemMessagesListener? = null
    private var systemMessagesManager: QBSystemMessagesManager? = null
    private var requestBuilder: QBRequestGetBuilder? = null
    private var dialogId: String = ""
    private  var userimage:String = ""
  /**
   * Saves the settings to AppData first, then updates the widgets. A null settings object or a
   * value that fails to parse falls back to 0f or false, so "3.5" gives 3.5f and "abc" gives 0f.
   * The ghost-mode switch is on only when the text equals "true", ignoring case.
   */
  override fun updateMapSettings(settings: Settings?) {
        val appData  = AppData(this)
        appData.mapSettings = settings
        findViewById<IndicatorSeekBar>(R.id.sbVisibility).setProgress(settings?.ownVisibility?.toFloatOrNull()?:0f)
        findViewById<IndicatorSeekBar>(R.id.sbLookingFor).setProgress(settings?.desiredVisibility?.toFloatOrNull()?:0f)
        findViewById<IndicatorSeekBar>(R.id.sbApproachability).setProgress(settings?.approachability?.toFloatOrNull()?:0f)
        findViewById<SwitchCompat>(R.id.switchGhostMode).isChecked = settings?.ghostMode?.toBoolean()?:false
    }

    /**
     * Sends the settings together with the stored user id, device token and location, then runs
     * the request on the IO scheduler and delivers the result on the main thread, where the Toasts
     * and views must be touched.
     */
    fun updateMapSettings(desiredVisibility:String,ownVisibility:String,approachability:String,onlyFriends:Boolean,ghostMode:Boolean){
        showLoader()
        val apiService = APIClient.apiService
        val userID = AppData(this).session?.user?.userID ?: ""
        // The hash key is the Base64 form of the UTF-8 bytes of Build.ID, encoded with CRLF line
        // endings.
        val hashKey = Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8),Base64.CRLF)
        val mapUpdate = apiService.updateMapSettings(userID = userID, hashKey = hashKey,
                deviceToken = AppData(this).deviceToken, lat = AppData(this).latitude,
                lng = AppData(this).longitude,
               desiredVisibility =  desiredVisibility,
                ownVisibility =  ownVisibility,
                approachability =  approachability,
                onlyFriends =  onlyFriends,
                ghostMode =  ghostMode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // Both callbacks hide the loader. A DNS failure shows the no-internet message and any
        // other error shows the retry message. On success only response code "200" is acted on;
        // any other code ends silently.
        mapUpdate.subscribeBy(onError = { error ->
            hideLoader()
            if (error is UnknownHostException) Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show()
            else Toast.makeText(this, R.string.reach_server_try_again, Toast.LENGTH_LONG).show()
            error.printStackTrace()
        }, onNext = { token ->
            hideLoader()
            val response: MapResponse = token
            val responsecode = response.responsecode
            when (responsecode) {
                "200" -> {
                    // Applies the settings the server returned, not the values sent, so the
                    // widgets match the server's state.
                    updateMapSettings(response.data.settings)
                    try {
                        // The map is refreshed only while its fragment is attached and showing;
                        // any exception from this is caught and printed so the settings update
                        // itself still counts as done.
                        if (getMapFragment().isAdded && getMapFragment().isVisible) {
                            getMapFragment().loadAndRefreshMap()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    fun showLoader() {
        getLoader().show()
    }

    fun hideLoader() {
        getLoader().hide()
    }

    /**
     * Both stay uninitialised until a push intent is parsed; reading them earlier throws.
     */
    lateinit var pushUserid: String
    lateinit var pushuserName: String
    /**
     * Acts only when the PUSH extra equals "push" and a PUSH_NOTIF_OBJ extra exists. The push
     * fields are stored before the connectivity check, so they are set even when status 0 stops
     * the chat load with the no-internet message. A null intent throws at the !! check.
     */
    private fun parseIntent(intent: Intent?) {
        if (intent!!.hasExtra("PUSH") && "push" == intent.getStringExtra("PUSH") && intent.hasExtra("PUSH_NOTIF_OBJ")) {
            val push_notif_obj = intent.getParcelableExtra<PushNotifObj>("PUSH_NOTIF_OBJ")
            pushUserid = push_notif_obj.userId
            pushuserName = push_notif_obj.messageBody
            dialogId = push_notif_obj.dialogId
            userimage = push_notif_obj.userimage
            if (NetworkUtil.getConnectivityStatus(this) == 0) {
                Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show()
            } else {
                isChatResumed = false
                showLoader()
                registerQbChatListeners()
                CallQuickBloxAsyncnotification()
            }
        }
    }

    private fun registerQbChatListeners() {
        incomingMessagesManager = QBChatService.getInstance().incomingMessagesManager
        systemMessagesManager = QBChatService.getInstance().systemMessagesManager
        if (incomingMessagesManager != null) {
            // Reuses a stored listener when one exists, otherwise registers a new instance; either
            // manager may be null when the chat service has none, and then that registration is
            // skipped.
            incomingMessagesManager!!.addDialogMessageListener(if (allDialogsMessagesListener != null) allDialogsMessagesListener else AllDialogsMessageListener())
        }
        if (systemMessagesManager != null) {
            systemMessagesManager!!.addSystemMessageListener(if (systemMessagesListener != null) systemMessagesListener else SystemMessagesListener())
        }
    }

    /**
     * The anonymous task holds a reference to this activity; the lint warning about that is
     * suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    fun CallQuickBloxAsyncnotification() {
        object : CallQuickBloxAsyncnotificationTask(this) {
        }.execute()
    }

    @SuppressLint("StaticFieldLeak")
    fun CallQuickBloxAsyncHelp() {
        object : CallQuickBloxAsyncHelpTask(this) {
        }.execute()
    }
    /**
     * Looks up the QuickBlox user whose external id matches user_id. On success the list becomes
     * that user plus the stored current user, and reversing it puts the current user first, so
     * [peer, me] becomes [me, peer]. Dialogs are then loaded with a silent update whenever the
     * holder already has dialogs. Failures only hide the loader.
     */
    fun loadUsersFromQb(user_id: String) {
        val tagsForQueries = ArrayList<String>()
        tagsForQueries.add("qualevex")
        selectedQBUsers = ArrayList()
        QBUsers.getUserByExternalId(user_id).performAsync(object : QBEntityCallback<QBUser> {
            override fun onSuccess(qbUser: QBUser, bundle: Bundle) {
                selectedQBUsers.add(qbUser)
                try {
                    if (SharedPrefsHelper.getInstance().getQbUserString() != null) {
                        selectedQBUsers.add(SharedPrefsHelper.getInstance().getQbUserString())
                    }
                    Collections.reverse(selectedQBUsers)
                    if (QbDialogHolder.getInstance().getDialogs().size > 0) {
                        loadDialogsFromQb(true, true,user_id)
                    } else {
                        loadDialogsFromQb(false, true,user_id)
                    }
                } catch (e: Exception) {
                    hideLoader()
                }
            }

            override fun onError(e: QBResponseException) {
                hideLoader()
            }
        })
    }

    /**
     * Works on a copy so the caller's list is untouched. Removing the current user from [me, peer]
     * leaves [peer], and the result is true only when exactly one other user remains and the
     * holder already has a private dialog with them.
     */
    private fun isPrivateDialogExist(allSelectedUsers: ArrayList<QBUser>): Boolean {
        val selectedUsers = java.util.ArrayList<QBUser>()
        selectedUsers.addAll(allSelectedUsers)
        selectedUsers.remove(ChatHelper.getCurrentUser())
        return selectedUsers.size == 1 && QbDialogHolder.getInstance().hasPrivateDialogWithUser(selectedUsers[0])
    }

    /**
     * Sets the in-progress flag and shows the loader before the request. The callback receives the
     * activity, clearDialogHolder and the chat user id, and passes the id on to
     * passResultToCallerActivity.
     */
    private fun loadDialogsFromQb(silentUpdate: Boolean, clearDialogHolder: Boolean, chat_user_id: String?) {
        isProcessingResultInProgress = true

        showLoader()
        ChatHelper.getInstance().getDialogs(requestBuilder, HomeActivityLoadDialogsCallback(this, clearDialogHolder, chat_user_id))
    }
    fun passResultToCallerActivity(chat_user_id: String?) {
        val allSelectedUsers = selectedQBUsers

        if (isPrivateDialogExist(allSelectedUsers)) {
            // Removes the current user from the shared list itself, so index 0 is the peer when
            // its dialog is looked up and when its name is passed to ChatActivity.
            selectedQBUsers.remove(ChatHelper.getCurrentUser())
            val existingPrivateDialog = QbDialogHolder.getInstance().getPrivateDialogWithUser(selectedQBUsers[0])
            isProcessingResultInProgress = false
            if (existingPrivateDialog != null) {
                // A blank or missing profile image URL is sent as an empty string.
                ChatActivity.startForResult(this@HomeActivity, REQUEST_DIALOG_ID_FOR_UPDATE, existingPrivateDialog, selectedQBUsers[0].fullName, AppData(this).session?.user?.name,AppData(this).session?.user?.userID,userimage,chat_user_id,if (AppData(this).session?.user?.imgURL.isNullOrBlank()) {""} else {AppData(this).session?.user?.imgURL},"")
            }
        }
        else {
            if (selectedQBUsers.size > 0) {
                showLoader()
                createDialog(selectedQBUsers,chat_user_id)
            }
        }
        // Runs after either branch, including right after showLoader in the create branch.
        hideLoader()
    }

    private inner class AllDialogsMessageListener : QbChatDialogMessageListenerImp() {
        override fun processMessage(dialogId: String, qbChatMessage: QBChatMessage, senderId: Int?) {
            // Messages the current user sent are skipped, so only other users' messages reach
            // dialogsManager, and only when it is non-null.
            if (senderId != ChatHelper.getCurrentUser().getId()) {
                if (dialogsManager != null) {
                    dialogsManager!!.onGlobalMessageReceived(dialogId, qbChatMessage)
                }
            }
        }
    }

    inner class SystemMessagesListener : QBSystemMessageListener {
        override fun processMessage(qbChatMessage: QBChatMessage) {

            // Forwards every system message to dialogsManager when it is set; otherwise the
            // message is dropped.
            if (dialogsManager != null) {
                dialogsManager!!.onSystemMessageReceived(qbChatMessage)
            }
        }

        override fun processError(e: QBChatException, qbChatMessage: QBChatMessage) {

        }
    }

}
