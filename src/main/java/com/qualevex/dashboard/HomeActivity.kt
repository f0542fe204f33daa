/*
 * Hosts the dashboard as one activity that holds every screen fragment, the bottom navigation, an
 * ad view, and the chat message managers and listeners as fields. Each fragment and helper is a
 * lazy property, so it is built on first access and the same instance is returned on every later
 * access, which lets screens be swapped without being recreated. Setting the loaded current user
 * also pushes that user to the map navigation bar, so the bar follows whichever user was last
 * assigned.
 */
package com.qualevex.dashboard

import android.support.v7.app.AppCompatActivity
import com.google.android.gms.ads.AdView
import com.qualevex.R
import com.qualevex.dashboard.addfriend.fragments.FriendProfileFrag
import com.qualevex.dashboard.addfriend.fragments.MyQrCodeFrag
import com.qualevex.dashboard.Chat.PrivateChatListFragment
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.dashboard.map.MapFragment
import com.qualevex.dashboard.points.PointsFragment
import com.qualevex.dashboard.profile.ChangePasswordFrag
import com.qualevex.dashboard.profile.ProfileFragment
import com.qualevex.dashboard.profile.ProfileSettingsFragment
import com.qualevex.dashboard.profile.blocklist.BlockListFragment
import com.qualevex.dashboard.profile.facebookfriendlist.FacebookFriendListFragment
import com.qualevex.dashboard.profile.friendlist.FavFriendListFragment
import com.qualevex.dashboard.profile.friendlist.FriendListFragment
import com.qualevex.dashboard.recent_activity.RecentActivitiesFragment
import com.qualevex.dashboard.search.SearchFragment
import com.qualevex.dashboard.trending.TrendingFragment
import com.qualevex.data.User
import com.qualevex.quickblox.managers.DialogsManager
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.BottomNavigation
import com.quickblox.chat.QBIncomingMessagesManager
import com.quickblox.chat.QBSystemMessagesManager
import com.quickblox.chat.listeners.QBChatDialogMessageListener
import com.quickblox.core.request.QBRequestGetBuilder
import com.quickblox.users.model.QBUser
import java.util.ArrayList

class HomeActivity : AppCompatActivity(), DashboardViewInter {

    private var dialogsManager: DialogsManager? = null
    private var allDialogsMessagesListener: QBChatDialogMessageListener? = null
    private var systemMessagesManager: QBSystemMessagesManager? = null
    private var systemMessagesListener: FriendProfileFrag.SystemMessagesListener? = null
    /**
     * Starts as an empty string rather than null, so readers see an empty string until a dialog id
     * is assigned.
     */
    var dialogId: String = ""
    private var requestBuilder: QBRequestGetBuilder? = null
    /**
     * Reading this or pushuserName before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pushUserid: String
    lateinit var pushuserName: String
    var userimage: String = ""
    lateinit var profileSettingsFragment: ProfileSettingsFragment
    private var incomingMessagesManager: QBIncomingMessagesManager? = null


    private lateinit var mAdView: AdView
    companion object {
        /**
         * Kept in the companion object, so every instance of the activity shares this one flag.
         */
        var isChatResumed = false

    }

    /**
     * Built on first access, and later reads return this same fragment instance.
     */
    val recentActivitiesFragment: RecentActivitiesFragment by lazy {
        RecentActivitiesFragment()
    }

    val trendingFragment: TrendingFragment by lazy {
        TrendingFragment()
    }

    val mapFragment: MapFragment by lazy {
        MapFragment()
    }

    val pointsFragment: PointsFragment by lazy {
        PointsFragment()
    }

    val privateChatListFragment: PrivateChatListFragment by lazy {
        PrivateChatListFragment()
    }

    val profileFragment: ProfileFragment by lazy {
        ProfileFragment()
    }

    val changePasswordFragment: ChangePasswordFrag by lazy {
        ChangePasswordFrag()
    }

    val friendlistFragment: FriendListFragment by lazy {
        FriendListFragment()
    }

    val favsixphotolist: FavFriendListFragment by lazy {
        FavFriendListFragment()
    }

    val facebookFriendlistFragment: FacebookFriendListFragment by lazy {
        FacebookFriendListFragment()
    }

    val blocklistFragment: BlockListFragment by lazy {
        BlockListFragment()
    }

    val myQrCodeFragment: MyQrCodeFrag by lazy {
        MyQrCodeFrag()
    }

    /**
     * Deferred because it receives the activity itself, so it is not built until something first
     * uses it.
     */
    val bottomNavigation: BottomNavigation by lazy {
        BottomNavigation(this)
    }

    /**
     * Lazy because resources cannot be read while the activity is still being constructed and has
     * no context yet. The first read happens later, and the value is then cached.
     */
    private val mAppUnitId: String by lazy {
        resources.getString(R.string.admob_live_ad_unit_id)
    }

    val ADMIN_QUICKBLOX_EXTERNAL_ID = "198"

    private val searchFragment: SearchFragment by lazy {
        SearchFragment()
    }

    var loadedCurrentUser : User? = null
        set(value) {
            // A null assignment is stored but skips the navbar update, so the map bar keeps
            // showing the last non-null user.
            field = value
            value?.apply {
                updateMapNavbar(this)
            }
        }

    val loader: LoaderDialog by lazy {
        LoaderDialog(this)
    }

    private val REQUEST_DIALOG_ID_FOR_UPDATE: Int = 165

    private var isProcessingResultInProgress = false

    /**
     * Must be assigned before it is first read, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedQBUsers: ArrayList<QBUser>
}
