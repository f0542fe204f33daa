/*
 * Runs the dashboard screen. It keeps one lazily created instance of each dashboard fragment,
 * opens private chats and loads friend profiles. createDialog asks the chat helper to create a
 * dialog for the selected users. On success it sends a system message about the new dialog, hides
 * the loader and starts the chat screen for a result. openProfile fetches a profile off the main
 * thread, then shows it or a toast on the main thread. Two inner listeners pass incoming system
 * messages and dialog messages to dialogsManager, which both this class and the listeners use.
 */
package com.qualevex.dashboard

import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.widget.Toast
import com.qualevex.api.APIClient
import com.qualevex.dashboard.Chat.PrivateChatListFragment
import com.qualevex.dashboard.addfriend.fragments.MyQrCodeFrag
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.dashboard.map.MapFragment
import com.qualevex.dashboard.points.PointsFragment
import com.qualevex.dashboard.profile.ChangePasswordFrag
import com.qualevex.dashboard.profile.ProfileFragment
import com.qualevex.dashboard.profile.blocklist.BlockListFragment
import com.qualevex.dashboard.profile.facebookfriendlist.FacebookFriendListFragment
import com.qualevex.dashboard.profile.friendlist.FavFriendListFragment
import com.qualevex.dashboard.profile.friendlist.FriendListFragment
import com.qualevex.dashboard.recent_activity.RecentActivitiesFragment
import com.qualevex.dashboard.search.SearchFragment
import com.qualevex.dashboard.trending.TrendingFragment
import com.qualevex.data.models.Business
import com.qualevex.data.store.AppData
import com.qualevex.quickblox.ChatActivity
import com.qualevex.quickblox.ChatHelper
import com.qualevex.quickblox.managers.DialogsManager
import com.qualevex.quickblox.qb.QbChatDialogMessageListenerImp
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.BottomNavigation
import com.quickblox.chat.QBSystemMessagesManager
import com.quickblox.chat.exception.QBChatException
import com.quickblox.chat.listeners.QBSystemMessageListener
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.model.QBUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class HomeActivity : AppCompatActivity(), DashboardViewInter {

    /**
     * Can be null. Every call on it is null-safe, so while it is unset, dialog notifications and
     * incoming messages are dropped with no error.
     */
    private var dialogsManager: DialogsManager? = null
    /**
     * Both createDialog callbacks set this to false, on success and on error.
     */
    internal var isProcessingResultInProgress: Boolean = false
    private var systemMessagesManager: QBSystemMessagesManager? = null
    var dialogId = ""
    internal val REQUEST_DIALOG_ID_FOR_UPDATE: Int
    var userimage = ""

    /**
     * The create request is asynchronous, so the result arrives in the callback. The surrounding
     * try only catches exceptions thrown while the request is being started, and ignores them.
     */
    private fun createDialog(selectedUsers: ArrayList<QBUser>, chatUserId: String) {
        try {
            ChatHelper.getInstance().createDialogWithSelectedUsers(selectedUsers, object : QBEntityCallback<QBChatDialog> {
                override fun onSuccess(dialog: QBChatDialog, args: Bundle) {
                    isProcessingResultInProgress = false
                    // This runs before the chat screen opens, so the other users learn of the new
                    // dialog even if starting the activity fails.
                    dialogsManager?.sendSystemMessageAboutCreatingDialog(systemMessagesManager, dialog)
                    hideLoader()
                    // Opens the chat with the second selected user, falling back to the first one
                    try {
                        // The last argument passes "" when the session user's image URL is null or
                        // blank, and the URL itself otherwise.
                        ChatActivity.startForResult(this@HomeActivity, REQUEST_DIALOG_ID_FOR_UPDATE, dialog, selectedQBUsers[1]!!.fullName, AppData(this@HomeActivity).session?.user?.name, AppData(this@HomeActivity).session?.user?.userID, userimage, chatUserId, AppData(this@HomeActivity).session?.user?.imgURL.let { if(it.isNullOrBlank()) "" else AppData(this@HomeActivity).session?.user?.imgURL }, "")
                    }catch (ex : Exception){
                        ChatActivity.startForResult(this@HomeActivity, REQUEST_DIALOG_ID_FOR_UPDATE, dialog, selectedQBUsers[0]!!.fullName, AppData(this@HomeActivity).session?.user?.name, AppData(this@HomeActivity).session?.user?.userID, userimage, chatUserId, AppData(this@HomeActivity).session?.user?.imgURL.let { if(it.isNullOrBlank()) "" else AppData(this@HomeActivity).session?.user?.imgURL }, "")
                    }

                }

                // On failure no chat opens. Only the flag and the loader are reset.
                override fun onError(e: QBResponseException) {
                    isProcessingResultInProgress = false
                    hideLoader()
                }
            })
        } catch (e: Exception) {

        }
    }

    fun openProfile(friendUserID : String){

        val data = AppData(this)
        // The device's Build.ID is encoded to Base64 with Android's CRLF flag. A missing session
        // user ID is sent as "". The request runs on the single shared background scheduler and
        // its results are delivered on the main thread, so the toasts and fragment calls below run
        // on the UI thread.
        var subscribeOn = APIClient.apiService.loadProfile(data.session?.user?.userID ?: "", Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF), data.deviceToken, friendUserID, false, "")
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())

        // Nothing is sent until this subscribe call. Every outcome hides the loader before doing
        // anything else.
        subscribeOn.subscribeBy(onError = {
            hideLoader()
            it.printStackTrace()
            Toast.makeText(this, "Unable to load profile, please try again later", Toast.LENGTH_LONG).show()
        }, onNext = {
            hideLoader()

            if(it?.responsecode ?: "" =="200"){
                // This is reached only when the response code is exactly "200". A null response
                // code becomes "" and takes the error toast branch.
                if(it?.data?.user != null){
                    val user = it?.data?.user!!
                    // The user was checked for null just above, so the !! cannot fail here.
                    showFriendProfileFrag(user)
                }
                else
                    Toast.makeText(this, "Unable to load profile, please try again later", Toast.LENGTH_LONG).show()
            }
            else{
                Toast.makeText(this, "Unable to load profile, please try again later", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Each fragment is built on first access and then reused, so later navigation shows the same
     * instance.
     */
    val recentActivitiesFragment : RecentActivitiesFragment by lazy { RecentActivitiesFragment() }
    val trendingFragment : TrendingFragment by lazy { TrendingFragment() }
    val mapFragment : MapFragment by lazy { MapFragment() }
    val pointsFragment : PointsFragment by lazy { PointsFragment() }
    val privateChatListFragment : PrivateChatListFragment by lazy { PrivateChatListFragment() }
    val profileFragment : ProfileFragment by lazy { ProfileFragment() }
    val changePasswordFragment : ChangePasswordFrag by lazy { ChangePasswordFrag() }
    val friendlistFragment : FriendListFragment by lazy { FriendListFragment() }
    val favsixphotolist : FavFriendListFragment by lazy { FavFriendListFragment() }
    val facebookFriendlistFragment : FacebookFriendListFragment by lazy { FacebookFriendListFragment() }
    val blocklistFragment : BlockListFragment by lazy { BlockListFragment() }
    val myQrCodeFragment : MyQrCodeFrag by lazy { MyQrCodeFrag() }
    val bottomNavigation : BottomNavigation by lazy { BottomNavigation() }
    /**
     * Takes appUnitId from the first business in the session. It is "" when the session, the
     * businesses list or that entry's appUnitId is null. The value is read once and then cached.
     */
    private val mAppUnitId : String by lazy { AppData(this@HomeActivity).session?.businesses?.get(0)?.appUnitId ?: "" }
    private val searchFragment : SearchFragment by lazy { SearchFragment() }
    val loader : LoaderDialog by lazy { LoaderDialog() }


    private fun showSideView(businessList: List<Business>) {

    }

    companion object {
        /**
         * Lives in the companion object, so all HomeActivity instances share this one flag.
         */
        var isChatResumed = false
    }

    /**
     * Passes every received system message straight to dialogsManager. Errors from processError
     * are dropped.
     */
    inner class SystemMessagesListener : QBSystemMessageListener {
        override fun processMessage(qbChatMessage: QBChatMessage) {
            dialogsManager?.onSystemMessageReceived(qbChatMessage)
        }

        override fun processError(e: QBChatException, qbChatMessage: QBChatMessage) {

        }
    }

    /**
     * Listens on all dialogs and passes each message on, with its dialog ID, to the dialogs
     * manager's global handler.
     */
    private inner class AllDialogsMessageListener : QbChatDialogMessageListenerImp() {
        override fun processMessage(dialogId: String, qbChatMessage: QBChatMessage, senderId: Int?) {
            // Reads the current chat user each time a message arrives, so the check always uses
            // the user logged in at that moment.
            val currentUser = ChatHelper.getCurrentUser()

            // Messages sent by the current user are not reported
            if (senderId != currentUser.id) {

                dialogsManager?.onGlobalMessageReceived(dialogId, qbChatMessage)
            }
        }
    }

}
