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
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.SwitchCompat
import android.util.Log
import android.view.Gravity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qualevex.data.Gender
import com.qualevex.data.store.AppData
import com.qualevex.utils.IndicatorSeekbarChangeEvent
import com.qualevex.utils.changes
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.checkedChanges
import com.warkiz.widget.IndicatorSeekBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.imageResource
import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson
import com.qualevex.dashboard.recent_activity.DrawerMenuAdapter
import com.qualevex.loginoptions.SignInOptionsActivity
import com.qualevex.quickblox.ChatHelper
import com.qualevex.quickblox.DataHolder
import com.qualevex.quickblox.PushNotificationHelper
import com.qualevex.quickblox.QbDialogHolder
import com.qualevex.quickblox.models.QuickbloxUserCustomData
import com.qualevex.utils.AnimUtils
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.quickblox.chat.QBChatService
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.core.helper.StringifyArrayList
import com.quickblox.sample.core.utils.SharedPrefsHelper
import com.quickblox.users.QBUsers
import io.fabric.sdk.android.Fabric
import org.jetbrains.anko.intentFor
import org.json.JSONObject
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.GravityCompat
import android.view.Menu
import com.qualevex.api.HealthTip
import com.qualevex.api.Trends
import com.qualevex.dashboard.allbusiness.AllBusinessFragment
import com.qualevex.dashboard.health_tips.HealthTipsDetailFrag
import com.qualevex.dashboard.health_tips.HealthtipsFragment
import com.qualevex.dashboard.latest_trends.LatestTrendDetailFrag
import com.qualevex.dashboard.latest_trends.LatestTrendsFragment
import com.qualevex.dashboard.notification.NotificationFragment
import com.qualevex.dashboard.profile.buymore.BuyMoreListFragment
import com.qualevex.dashboard.profile.options.OptionsListFragment
import com.qualevex.dashboard.search.MyBusinessFragment
import com.qualevex.dashboard.top_ranking.TopRankingFragment
import com.qualevex.dashboard.weather.WeatherFragment
import com.qualevex.ui.dialogs.ConfirmDialog
import com.qualevex.utils.hideKeyboard
import com.wooplr.spotlight.SpotlightView
import com.wooplr.spotlight.utils.SpotlightListener
import com.qualevex.dashboard.addfriend.fragments.AddFriendFragment
import com.qualevex.utils.NetworkUtil
import android.view.ViewGroup
import android.widget.EditText
import com.qualevex.utils.showKeyboard
import com.jakewharton.rxbinding2.widget.textChanges
import kotlinx.android.synthetic.main.activity_home.*
import android.util.Base64
import com.qualevex.api.APIClient
import com.qualevex.api.Settings
import com.qualevex.quickblox.ChatActivity
import com.qualevex.quickblox.PushNotifObj
import com.qualevex.quickblox.qb.QbChatDialogMessageListenerImp
import com.quickblox.chat.exception.QBChatException
import com.quickblox.chat.listeners.QBSystemMessageListener
import com.quickblox.chat.model.QBChatMessage
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.Collections
import com.qualevex.data.models.Business
import com.quickblox.chat.model.QBChatDialog
import com.qualevex.dashboard.profile.QuickbloxProfileUpdateCallback
import com.qualevex.dashboard.profile.FromUserTouchPredicate

/**
 * Every navigation method and the back logic share the one container view, so at most one screen
 * fragment is visible in it at a time.
 */
/**
 * Activity that also implements DashboardViewInter; the drawer set-up below is what binds the user
 * data and map controls.
 */
class HomeActivity : AppCompatActivity(), DashboardViewInter {

    /**
     * Can be null. Every call on it is null-safe, so while it is unset, dialog notifications and
     * incoming messages are dropped with no error.
     */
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
    /**
     * Both stay uninitialised until a push intent is parsed; reading them earlier throws.
     */
    lateinit var pushUserid: String
    lateinit var pushuserName: String
    var userimage: String = ""
    /**
     * Assigned only by showProfileSettings, which builds a new instance on every call; reading it
     * before the first call throws UninitializedPropertyAccessException.
     */
    lateinit var profileSettingsFragment: ProfileSettingsFragment
    private var incomingMessagesManager: QBIncomingMessagesManager? = null


    private lateinit var mAdView: AdView
    companion object {
        /**
         * Kept in the companion object, so every instance of the activity shares this one flag.
         */
		/**
		 * Lives in the companion object, so one value is shared by every instance of this activity
		 * in the process. When it is true, each onResume re-parses the current intent.
		 */
        /**
         * Lives in the companion, so its value is shared by every HomeActivity instance rather
         * than kept per screen; parseIntent resets it to false before each push-driven chat load.
         */
        var isChatResumed = false

    }

    /**
     * Built on first access, and later reads return this same fragment instance.
     */
    /**
     * Each fragment is built on first access and then reused, so later navigation shows the same
     * instance.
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

    val privateChatListFragment: PrivateChatListFragment by lazy(PrivateChatListFragmentProvider)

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

    val myQrCodeFragment: MyQrCodeFrag by lazy(MyQrCodeFragProvider)

    /**
     * Deferred because it receives the activity itself, so it is not built until something first
     * uses it.
     */
    val bottomNavigation: BottomNavigation by lazy(BottomNavigationProvider(this))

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

    val REQUEST_DIALOG_ID_FOR_UPDATE: Int = 165

    /**
     * Set true when dialog loading starts and false once an existing private dialog is found in
     * passResultToCallerActivity.
     */
    /**
     * Both createDialog callbacks set this to false, on success and on error.
     */
    var isProcessingResultInProgress = false

    /**
     * Must be assigned before it is first read, or access throws
     * UninitializedPropertyAccessException.
     */
    /**
     * Assigned only in loadUsersFromQb; passResultToCallerActivity reads it, so calling that
     * before the user lookup succeeds throws UninitializedPropertyAccessException.
     */
    lateinit var selectedQBUsers: ArrayList<QBUser>

    /*
     * Fills the navigation drawer with the given user's picture, name, rank, points and
     * approachability, then wires every drawer control to a reactive stream. Each map-setting change
     * rebuilds all five settings from the current widget states and puts the fired control's new value
     * in its own slot. Seek bar streams keep only touch-driven events and wait for 300 ms of quiet
     * before acting on the main thread. Switch and check box streams skip the state emitted on
     * subscription, so wiring the drawer does not itself send updates. Tapping the profile picture or
     * the name closes the drawer and opens the profile.
     */
    /**
     * Display fields are filled before any listener exists, so setting the approachability
     * progress here never reaches its listener, which also drops events not caused by touch.
     */
    private fun updateMapNavbar(user: User) {
        // A null, empty or whitespace-only imgURL loads a bundled asset image instead, and the
        // placeholder drawable shows while either source loads.
        Glide.with(this)
                .load(if (!user.imgURL.isNullOrBlank()) user.imgURL else "file:///android_asset/images/ic_placeholder_icon.png")
                .thumbnail(0.001f)
                .apply(RequestOptions
                        .circleCropTransform()
                        .placeholder(R.drawable.ic_placeholder_icon))
                .into(findViewById<ImageView>(R.id.ivUserProfileImage))
        findViewById<TextView>(R.id.tvDrawerUserName).text = user.userName
        findViewById<TextView>(R.id.tvDrawerUserRank).text = user.rank
        findViewById<TextView>(R.id.tvDrawerUserPoints).text = user.points
        // approachability is held as text; "42" sets progress 42, while a non-numeric value such
        // as "abc" falls back to 0.
        findViewById<IndicatorSeekBar>(R.id.sbApproachability).setProgress(user.approachability.toFloatOrNull()
                ?: 0F)

        // Only Gender.MALE selects the blue background; every other gender value selects the other
        // drawable, and the safe call skips both if the view is absent.
        if (user.gender == Gender.MALE) {
            findViewById<ImageView>(R.id.ivUserProfileCircleBg)?.imageResource = R.drawable.ic_profile_blue_box
        } else {
            findViewById<ImageView>(R.id.ivUserProfileCircleBg)?.imageResource = R.drawable.ic_profile_box_4
        }

        // Each seek bar pushes the full set of map settings once the user stops moving it
        findViewById<IndicatorSeekBar>(R.id.sbVisibility).changes()
                .filter(FromUserTouchPredicate)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<IndicatorSeekbarChangeEvent> {
                    override fun accept(event: IndicatorSeekbarChangeEvent) {
                        // Arguments go in the order lookingFor, visibility, approachability,
                        // friendsOnly, ghostMode; here the event's progress takes the visibility
                        // slot.
                        updateMapSettings(findViewById<IndicatorSeekBar>(R.id.sbLookingFor).progress.toString(), event.progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbApproachability).progress.toString(), findViewById<SwitchCompat>(R.id.switchFriendsOnly).isChecked, findViewById<SwitchCompat>(R.id.switchGhostMode).isChecked)
                    }
                })

        findViewById<IndicatorSeekBar>(R.id.sbLookingFor).changes()
                .filter(FromUserTouchPredicate)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<IndicatorSeekbarChangeEvent> {
                    override fun accept(event: IndicatorSeekbarChangeEvent) {
                        // The event's progress takes the first, lookingFor, slot.
                        updateMapSettings(event.progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbVisibility).progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbApproachability).progress.toString(), findViewById<SwitchCompat>(R.id.switchFriendsOnly).isChecked, findViewById<SwitchCompat>(R.id.switchGhostMode).isChecked)
                    }
                })

        findViewById<IndicatorSeekBar>(R.id.sbApproachability).changes()
                .filter(FromUserTouchPredicate)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<IndicatorSeekbarChangeEvent> {
                    override fun accept(event: IndicatorSeekbarChangeEvent) {
                        // The event's progress takes the third, approachability, slot.
                        updateMapSettings(findViewById<IndicatorSeekBar>(R.id.sbLookingFor).progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbVisibility).progress.toString(), event.progress.toString(), findViewById<SwitchCompat>(R.id.switchFriendsOnly).isChecked, findViewById<SwitchCompat>(R.id.switchGhostMode).isChecked)

                        // Only an approachability change also makes the trending fragment reload
                        // the current profile, using a fresh AppData built on this activity.
                        trendingFragment.loadCurrentProfile(AppData(this@HomeActivity))
                    }
                })

        // The switch's new state takes the friendsOnly slot; the three seek bar values are read as
        // they stand at that moment.
        findViewById<SwitchCompat>(R.id.switchFriendsOnly).checkedChanges()
                .skipInitialValue()
                .subscribe { b: Boolean -> updateMapSettings(findViewById<IndicatorSeekBar>(R.id.sbLookingFor).progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbVisibility).progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbApproachability).progress.toString(), b, findViewById<SwitchCompat>(R.id.switchGhostMode).isChecked) }

        findViewById<SwitchCompat>(R.id.switchGhostMode).checkedChanges()
                .skipInitialValue()
                .subscribe { b: Boolean ->
                    updateMapSettings(findViewById<IndicatorSeekBar>(R.id.sbLookingFor).progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbVisibility).progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbApproachability).progress.toString(), findViewById<SwitchCompat>(R.id.switchFriendsOnly).isChecked,
                            b
                    )
                    // The cast with as? gives null instead of throwing, and a null manager skips
                    // both channel creation and the notification.
                    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                    // Notification channels exist only from API 26 (O); on older versions just the
                    // builder branch runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
                        manager.createNotificationChannel(NotificationChannel("map", "Map", NotificationManager.IMPORTANCE_HIGH))
                    }
                    if (manager != null) {
                        val builder = NotificationCompat.Builder(this@HomeActivity, "map")
                        builder.setContentTitle("Ghost mode settings changed")
                        // The text follows the new state: true gives "on", false gives "off".
                        builder.setContentText("Ghost mode turned ${if (b) "on" else "off"}")
                        // The notification is dismissed when the user taps it.
                        builder.setAutoCancel(true)
                        builder.setColorized(true)
                        builder.setSmallIcon(R.drawable.ic_qualevex_noti)
                        builder.setColor(ContextCompat.getColor(this@HomeActivity, R.color.colorPrimary))
                        // A fixed id of 1001 makes each toggle replace the previous ghost-mode
                        // notification instead of adding another.
                        manager.notify(1001, builder.build())
                    }
                }

        // "New users" and "friends" filters are mutually exclusive
        findViewById<CheckBox>(R.id.cbShowNewUsers).checkedChanges().skipInitialValue().subscribeBy(onError = {}, onNext = {
            if (it) findViewById<CheckBox>(R.id.cbShowFriends).isChecked = false
            mapFragment.loadAndRefreshMap()
        })

        // Mirrors the handler above. Checking this box while "new users" is checked also fires
        // that box's stream with false, which only refreshes, so the map refreshes twice.
        findViewById<CheckBox>(R.id.cbShowFriends).checkedChanges().skipInitialValue().subscribeBy(onError = {}, onNext = {
            if (it) findViewById<CheckBox>(R.id.cbShowNewUsers).isChecked = false
            mapFragment.loadAndRefreshMap()
        })

        // Closes the drawer and passes the new state to the map fragment as the string "true" or
        // "false"; the empty onError drops any stream error.
        findViewById<CheckBox>(R.id.cbSDiscloseLoc).checkedChanges().skipInitialValue().subscribeBy(onError = {}, onNext = {

            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            Log.d("isChecked", "" + it)
            mapFragment.getDataFromActivity(it.toString())
        })

        // The safe calls mean no click subscription is made when the image view is missing.
        findViewById<ImageView>(R.id.ivUserProfileImage)?.clicks()
                ?.subscribe(object : Consumer<Unit> {
                    override fun accept(unit: Unit) {
                        // Any exception from closing the drawer is printed and ignored, so
                        // showProfile still runs.
                        try {
                            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        showProfile()
                    }
                }
                )

        // Tapping the user name behaves exactly like tapping the profile picture.
        findViewById<TextView>(R.id.tvDrawerUserName)?.clicks()
                ?.subscribe(object : Consumer<Unit> {
                    override fun accept(unit: Unit) {
                        try {
                            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        showProfile()
                    }
                }
                )
    }

    override fun isShowFriendsChecked(): Boolean {
        if (findViewById<CheckBox>(R.id.cbShowFriends) != null) {
            return findViewById<CheckBox>(R.id.cbShowFriends).isChecked
        }
        return false
    }

    override fun isShowNewUsersChecked(): Boolean {
        if (findViewById<CheckBox>(R.id.cbShowNewUsers) != null) {
            return findViewById<CheckBox>(R.id.cbShowNewUsers).isChecked
        }
        return false
    }

    fun datapass(changed: String) {

        Log.d("HelloBro123", changed + "")
        if (findViewById<CheckBox>(R.id.cbSDiscloseLoc) != null) {
            findViewById<CheckBox>(R.id.cbSDiscloseLoc).setChecked(changed.equals("true", ignoreCase = true))
        }

    }

    private fun initializeBannerAd(appUnitId: String) {
        MobileAds.initialize(this, appUnitId)
    }

    private fun loadBannerAd() {
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        mAdView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE)
            }

            override fun onAdClosed() {
                mAdView.setVisibility(View.GONE)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }
        })
    }

    @SuppressLint("CheckResult", "WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context: Context = this@HomeActivity

        Fabric.with(context, Crashlytics())
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_home)

        //Banner Ads Code
        mAdView = findViewById<AdView>(R.id.adViewBanner)
        initializeBannerAd(mAppUnitId)
        loadBannerAd()

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val appData = AppData(context)
        AnimUtils.activityOpen = true
        requestBuilder = QBRequestGetBuilder()
        requestBuilder?.addRule("type", "eq", "3")
        dialogsManager = DialogsManager()
        CallQuickBloxAsync()
        var layoutManager = FlexboxLayoutManager(context)
        layoutManager.setFlexDirection(FlexDirection.COLUMN)
        layoutManager.justifyContent
        layoutManager.setFlexWrap(FlexWrap.WRAP)
        findViewById<RecyclerView>(R.id.rvNavigation).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rvNavigation)?.adapter = DrawerMenuAdapter(
                context,
                { id: Int ->
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)

                    when (id) {

                        0 -> showWeather()
                        1 -> showLatestTrends()
                        2 -> showHealth()
                        3 -> showAllBusinesses()
                        4 ->

                            if (appData?.session?.user?.userID.equals(ADMIN_QUICKBLOX_EXTERNAL_ID, false)) {
                                Toast.makeText(
                                    this@HomeActivity,
                                    resources.getString(R.string.admin_help_msg),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                CallQuickBloxAsyncHelp()
                            }

                        5 -> logout_update()


                    }
                })

        findViewById<ImageView>(R.id.ivDrawer)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
            }
        })

        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed();
            }
        })

        showTrending()

        setupSearch()
        setupUI(findViewById<DrawerLayout>(R.id.drawer_layout))
        setUpPoint()



        if (findViewById<FrameLayout>(R.id.notificationLayout) != null) {
            RxView.clicks(findViewById<FrameLayout>(R.id.notificationLayout))
                .map(VoidToUnit)
                ?.subscribe {
                    showNotifications()
                }
        }



        if (intent != null && intent.hasExtra("OPEN_NOTIFICATION") && intent.getBooleanExtra(
                "OPEN_NOTIFICATION",
                false
            )
        ) {
            showNotifications()
        } else if (intent != null && intent.hasExtra("OPEN_MAP") && intent.getBooleanExtra(
                "OPEN_MAP",
                false
            )
        ) {
            showMap()
        }
        showTutorials()
    }
    fun setUpPoint() {
        findViewById<ImageView>(R.id.ivpoints).setOnClickListener(View.OnClickListener {
            showPoints()
        })

    }

    @SuppressLint("StaticFieldLeak")
    fun CallQuickBloxAsync() {
        CallQuickBloxAsyncTask(this).execute()
    }

    internal fun signInToQuickBlox() {
        try {
            val loginCreds =
                AppData(this@HomeActivity)?.session?.user?.userName!!.trim()!!.toString() + "qualevex"

            val loginCredential =
                AppData(this@HomeActivity)?.session?.user?.userName!!.trim()!!.toString() + "qualevex"
            val qbUser = QBUser(loginCredential, loginCreds)
            QBUsers.signIn(qbUser)
                .performAsync(object : QBEntityCallback<QBUser> {
                    override fun onSuccess(qbUser: QBUser?, bundle: Bundle?) {
                        DataHolder.getInstance().signInQbUser = qbUser!!

                        qbUser!!.setPassword(loginCredential)
                        qbUser.externalId =
                            AppData(this@HomeActivity)?.session?.user?.userID!!.toString()
                        ChatHelperLogin(qbUser)


                        updateQuickbloxProfile(qbUser)

                    }

                    override fun onError(e: QBResponseException) {
                        // Unknown login: register the user, then sign in again
                        SignUpToQuickBlox(qbUser)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun SignUpToQuickBlox(qbUser: QBUser?) {

        qbUser?.setFullName(AppData(this@HomeActivity).session?.user?.name!!)
        qbUser?.setEmail(AppData(this@HomeActivity).session?.user?.email!!)
        qbUser?.setExternalId(AppData(this@HomeActivity).session?.user?.userID!!)
        val tagsForUser = java.util.ArrayList<String>()
        tagsForUser.add("qualevex")
        val newTags = StringifyArrayList(tagsForUser)
        qbUser?.setTags(newTags)
        try {
            QBUsers.signUp(qbUser)
                .performAsync(object : QBEntityCallback<QBUser> {
                    override fun onSuccess(result: QBUser?, params: Bundle?) {

                        signInToQuickBlox()

                    }

                    override fun onError(responseException: QBResponseException) {
                        responseException.printStackTrace()
                    }
                })
        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

    private fun updateQuickbloxProfile(qbUser: QBUser?) {
        try {
            val loginCreds: String =
                AppData(this@HomeActivity)?.session?.user?.userName!!.trim().toString() + "qualevex"
            qbUser!!.setFullName(AppData(this@HomeActivity).session?.user?.userName!!)


            val url: String =
                AppData(this@HomeActivity)?.session?.user?.imgURL!!
            JSONObject()
            var gson = ""

            try {

                val objadditionalInfo = QuickbloxUserCustomData()
                objadditionalInfo.setProfile_pic(url)
                gson = Gson().toJson(objadditionalInfo)
            } catch (exception: java.lang.Exception) {
                exception.printStackTrace()
            }

            qbUser?.setCustomData(gson)

            qbUser?.setOldPassword(loginCreds)

            qbUser?.setLogin(loginCreds)
            qbUser?.setEmail(AppData(this@HomeActivity)?.session?.user?.email)

            QBUsers.updateUser(qbUser)
                .performAsync(QuickbloxProfileUpdateCallback())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun ChatHelperLogin(user: QBUser?) {
        try {
            QBChatService.getInstance().setUseStreamManagement(true)
            ChatHelper.getInstance().login(user!!, object : QBEntityCallback<Void> {
                override fun onSuccess(void: Void?, bundle: Bundle?) {

                    SharedPrefsHelper.getInstance().saveCurrentUser(user)

                    PushNotificationHelper(this@HomeActivity, user)
                        .subscribeToPushNotification()


                }

                override fun onError(e: QBResponseException) {

                    e.printStackTrace();
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun LogoutQuickblox() {


        if (!QBChatService.getInstance().isLoggedIn()) {
            SharedPrefsHelper.getInstance().removeQbUser()
            QbDialogHolder.getInstance().clear()
            startActivity(intentFor<SignInOptionsActivity>())
            finish()
            return
        }


        try {
            QBChatService.getInstance().logout(object : QBEntityCallback<Void> {
                override fun onSuccess(void: Void?, bundle: Bundle?) {

                    try {
                        PushNotificationHelper.unregisterSubscribeForPushAndLogout(baseContext)
                        SharedPrefsHelper.getInstance().removeQbUser()
                        QbDialogHolder.getInstance().clear()
                        startActivity(intentFor<SignInOptionsActivity>())
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onError(error: QBResponseException?) {

                    try {
                        PushNotificationHelper.unregisterSubscribeForPushAndLogout(baseContext)
                        SharedPrefsHelper.getInstance().removeQbUser()
                        QbDialogHolder.getInstance().clear()
                        startActivity(intentFor<SignInOptionsActivity>())
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun logout_update() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogCustom)
        builder.setTitle("QualeVex")
        builder.setMessage("Are you sure you want to logout?")
        builder.setPositiveButton("Yes") { dialog, id ->
            dialog.cancel()
            val data = AppData(this@HomeActivity)
            var session = data.session
            session?.isLoggedIn = false
            session?.user = null
            session?.isSocialConnected = false
            session?.isRegistered = true
            data.session = session
            LogoutQuickblox()

        }
        builder.setNegativeButton("No") { dialog, id -> dialog.cancel() }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /*
     * Hosts the dashboard: one activity that swaps screens into the fragmentContainerHome container,
     * sets the title, back and search controls for each screen, and decides what the back button does.
     * Each show method builds a replace transaction, commits it, and then adjusts the toolbar views.
     * Some screens are also added to the back stack under the same string as their tag. onBackPressed
     * later looks fragments up by those tags to choose between popping, asking to exit, or returning
     * to trending. Trending is the root screen, because showTrending clears the back stack first.
     * onResume and onNewIntent keep the newest intent and log the current QuickBlox user into chat
     * each time the activity comes back to the foreground.
     */

	/**
	 * Calls super for its default setup and returns true so the menu is displayed; no items are
	 * inflated here.
	 */
	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		super.onCreateOptionsMenu(menu)
		return true
	}

	/**
	 * Back handling runs in a fixed order. An open drawer only closes. If the back or drawer icon
	 * is visible, the visible fragment decides what happens. Otherwise the app always resets to
	 * trending.
	 */
	override fun onBackPressed() {
		if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
			findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
		} else if (findViewById<ImageView>(R.id.ivBack).visibility == View.VISIBLE || findViewById<ImageView>(R.id.ivDrawer).visibility == View.VISIBLE) {
			// Each lookup must use exactly the tag passed by the matching show method. For
			// example, "topRakingFragment" must be spelled the same way in showTopRanking. If a
			// tag differs, the lookup yields null and back from that screen falls through to
			// showTrending.
			val mProfileSettingsFragment =
				supportFragmentManager.findFragmentByTag("profileSettingsFragment") as? ProfileSettingsFragment
			val mRecentActivitiesFragment =
				supportFragmentManager.findFragmentByTag("recentActivitiesFragment") as? RecentActivitiesFragment
			val mTrendingFragment =
				supportFragmentManager.findFragmentByTag("trendingFragment") as? TrendingFragment
			val mTopRankingFragment =
				supportFragmentManager.findFragmentByTag("topRakingFragment") as? TopRankingFragment
			val mChangePasswordFrag =
				supportFragmentManager.findFragmentByTag("changePasswordFragment") as? ChangePasswordFrag
			val mFriendListFragment =
				supportFragmentManager.findFragmentByTag("friendlistFragment") as? FriendListFragment
			val mFacebookFriendListFragment =
				supportFragmentManager.findFragmentByTag("facebookFriendlistFragment") as? FacebookFriendListFragment
			val mBlockListFragment =
				supportFragmentManager.findFragmentByTag("blocklistFragment") as? BlockListFragment
			val mMyBusinessFragment = supportFragmentManager.findFragmentByTag("myBusiness") as? MyBusinessFragment
			val mMyQrCodeFrag = supportFragmentManager.findFragmentByTag("MyQRCodeFragment") as? MyQrCodeFrag
			val mLatestTrendDetailFrag =
				supportFragmentManager.findFragmentByTag("latestTrendDetailFrag") as? LatestTrendDetailFrag
			val mHealthTipsDetailFrag =
				supportFragmentManager.findFragmentByTag("healthTipsDetailFrag") as? HealthTipsDetailFrag
			val mFriendProfileFrag =
				supportFragmentManager.findFragmentByTag("friendProfileFrag") as? FriendProfileFrag
			val mBuyMoreListFragment =
				supportFragmentManager.findFragmentByTag("buyMoreListFragment") as? BuyMoreListFragment
			val mOptionsListFragment =
				supportFragmentManager.findFragmentByTag("optionsListFragment") as? OptionsListFragment
			val mNotificationFragment =
				supportFragmentManager.findFragmentByTag("notification") as? NotificationFragment
			val mFavSixPhotoListFragment =
				supportFragmentManager.findFragmentByTag("favsixphotolist") as? FavFriendListFragment
			val mPointsFragment = supportFragmentManager.findFragmentByTag("pointsFragment") as? PointsFragment

			// If any listed screen is visible, default back handling applies. Screens committed
			// without a back-stack entry, such as weather, health tips and latest trends, are not
			// in this list, so back from them reaches showTrending.
			if (mProfileSettingsFragment != null && mProfileSettingsFragment.isVisible ||
				mChangePasswordFrag != null && mChangePasswordFrag.isVisible ||
				mFriendListFragment != null && mFriendListFragment.isVisible ||
				mBlockListFragment != null && mBlockListFragment.isVisible ||
				mMyBusinessFragment != null && mMyBusinessFragment.isVisible ||
				mMyQrCodeFrag != null && mMyQrCodeFrag.isVisible ||
				mLatestTrendDetailFrag != null && mLatestTrendDetailFrag.isVisible ||
				mFriendProfileFrag != null && mFriendProfileFrag.isVisible ||
				mFacebookFriendListFragment?.isVisible == true ||
				mHealthTipsDetailFrag?.isVisible == true ||
				mBuyMoreListFragment?.isVisible == true ||
				mOptionsListFragment?.isVisible == true ||
				mNotificationFragment?.isVisible == true ||
				mFavSixPhotoListFragment?.isVisible == true ||
				mPointsFragment?.isVisible == true ||
				mRecentActivitiesFragment?.isVisible == true ||
				mTopRankingFragment?.isVisible == true
			) {
				// The default AppCompatActivity handling pops the top back-stack entry if one
				// exists; with an empty stack it finishes the activity.
				super.onBackPressed()
			} else if (mTrendingFragment?.isVisible == true) {
				showExitConf()
			} else showTrending()
		} else {
			showTrending()
		}
	}

	private fun showExitConf() {
		// Of the two callbacks, only the first finishes the activity; the second does nothing, so
		// the user stays on the current screen.
		ConfirmDialog(
			this,
			"Are you sure you want to exit QualeVex?",
			"Exit QualeVex",
			"Exit",
			{
				finish()
			},
			{}
		).show()
	}

	/**
	 * Runs after the fragments have resumed, so it hides the keyboard from whatever view now has
	 * focus and from the toolbar. Any exception is printed and swallowed so a failed hide never
	 * interrupts resuming.
	 */
	override fun onPostResume() {
		super.onPostResume()
		try {
			currentFocus?.let {
				it.hideKeyboard()
			}
			findViewById<Toolbar>(R.id.toolbar)?.let {
				it.hideKeyboard()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun onResume() {
		super.onResume()
		// The chat icon is hidden on every resume, whatever screen is showing.
		findViewById<ImageView>(R.id.ivChat)?.visibility = View.GONE
		if (isChatResumed) parseIntent(intent)
		// Both checks must pass before getCurrentUser() is force-unwrapped on the next lines. The
		// login callbacks are empty, so success and failure are both ignored and the screen does
		// not wait for chat.
		if (ChatHelper.getInstance() != null && ChatHelper.getCurrentUser() != null) {
			updateQuickbloxProfile(ChatHelper.getCurrentUser())
			ChatHelper.getInstance().loginToChat(ChatHelper.getCurrentUser()!!, OnResumeQbCallback())
		}
	}

	/**
	 * setIntent replaces the activity's stored intent, so the parseIntent call in onResume, which
	 * runs after onNewIntent, reads the newest intent instead of the one that first started the
	 * activity.
	 */
	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		setIntent(intent)
	}

	/**
	 * Creates a new fragment on every call and adds a back-stack entry named like its tag, so back
	 * pops to the previous screen instead of resetting to trending.
	 */
	fun showRecentActivities() {
		try {
			val recentActivitiesFragment = RecentActivitiesFragment()
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				recentActivitiesFragment,
				"recentActivitiesFragment"
			)
			fragmentTransaction.addToBackStack("recentActivitiesFragment")
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = getString(R.string.recent_activity)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.VISIBLE
			}
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Clearing the back stack is in its own try so a failure there is printed and the trending
	 * screen is still shown. The replace has no back-stack entry, which keeps trending as the root
	 * that onBackPressed treats as the exit point. It reuses the trendingFragment property instead
	 * of creating a new instance.
	 */
	fun showTrending() {
		try {
			clearBackStack()
		} catch (e: Exception) {
			e.printStackTrace()
		}

		try {
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				trendingFragment,
				"trendingFragment"
			)
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = resources.getText(R.string.title_trending)
			}
			displayDrawer()
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.VISIBLE
			}
			bottomNavigation?.enableHome(true)
			// Forces the commit to run now so the fragment is attached before closeSearch and
			// before any later tag lookup.
			supportFragmentManager.executePendingTransactions()
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Tag and back-stack name are both "topRakingFragment", the spelling onBackPressed searches
	 * for.
	 */
	fun showTopRanking() {
		try {
			val topRankingFragment = TopRankingFragment()
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				topRankingFragment,
				"topRakingFragment"
			)
			fragmentTransaction.addToBackStack("topRakingFragment")
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = getString(R.string.top_ranking)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.VISIBLE
			}
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * No back-stack entry, so back from weather goes through onBackPressed to showTrending instead
	 * of popping. Search is hidden on this screen.
	 */
	fun showWeather() {
		try {
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				WeatherFragment(),
				"weatherFragment"
			)
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = resources.getText(R.string.title_weather)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.GONE
			}
			supportFragmentManager.executePendingTransactions()
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Follows the same pattern as showWeather: no back-stack entry and search hidden. The tag is
	 * "healthTipsFragment", which onBackPressed does not look up.
	 */
	fun showHealth() {
		try {
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				HealthtipsFragment(),
				"healthTipsFragment"
			)
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = resources.getText(R.string.title_health_tips)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.GONE
			}
			supportFragmentManager.executePendingTransactions()
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * The tip is passed as a serializable argument under the key "healthTip", which the detail
	 * fragment must read with the same key; a null tip is stored as null. Unlike the list screen,
	 * this one is added to the back stack, so back returns to the tips list.
	 */
	fun showHealthTipsDetailFrag(healthTip: HealthTip?) {
		try {
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			val bundle = Bundle()
			bundle.putSerializable("healthTip", healthTip)
			val healthtipsDetailFrag = HealthTipsDetailFrag()
			healthtipsDetailFrag.arguments = bundle
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				healthtipsDetailFrag,
				"healthTipsDetailFrag"
			)
			fragmentTransaction.addToBackStack("healthTipsDetailFrag")
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = resources.getText(R.string.title_health_tips)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.GONE
			}
			supportFragmentManager.executePendingTransactions()
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Like showHealth, this adds no back-stack entry, so back from the trends list leads to
	 * trending.
	 */
	fun showLatestTrends() {
		try {
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				LatestTrendsFragment(),
				"latestTrendsFragment"
			)
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = resources.getText(R.string.title_latest_trends)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.GONE
			}
			supportFragmentManager.executePendingTransactions()
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * setAllBusiness(true) is called before the transaction is committed. The replace has no tag,
	 * so onBackPressed cannot find this fragment by tag. This method has no try/catch, so a
	 * failure here propagates to the caller.
	 */
	private fun showAllBusinesses() {
		val allBusinessFragment = AllBusinessFragment()
		allBusinessFragment.isAllBusiness = true

		val fragmentTransaction = supportFragmentManager.beginTransaction()
		fragmentTransaction.replace(
			R.id.fragmentContainerHome,
			allBusinessFragment
		)
		fragmentTransaction.commit()
		bottomNavigation?.enableHome(true)

		displayBack()
		findViewById<TextView>(R.id.titleHome)?.let {
			it.text = resources.getText(R.string.title_all_businesses)
		}
		// Uses a safe call on supportFragmentManager, while the other show methods call it
		// directly.
		supportFragmentManager?.executePendingTransactions()
	}

	/**
	 * The trend is stored under the key "latestTrends". The back-stack entry lets back return to
	 * the trends list, and the tag "latestTrendDetailFrag" matches the lookup in onBackPressed.
	 */
	fun showLatestTrendsDetailFrag(latestTrend: Trends?) {
		try {
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			val bundle = Bundle()
			bundle.putSerializable("latestTrends", latestTrend)
			val latestTrendDetailFrag = LatestTrendDetailFrag()
			latestTrendDetailFrag.arguments = bundle
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				latestTrendDetailFrag,
				"latestTrendDetailFrag"
			)
			fragmentTransaction.addToBackStack("latestTrendDetailFrag")
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = resources.getText(R.string.title_latest_trends)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.GONE
			}
			supportFragmentManager.executePendingTransactions()
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Shows a one-step spotlight over the drawer icon (ivDrawer) with a heading and an
	 * explanation. Touching the screen or pressing back dismisses it, and clicks are not passed
	 * through to the target because performClick is false.
	 */
	private fun showTutorials() {
		SpotlightView.Builder(this)
			.introAnimationDuration(400)
			.enableRevealAnimation(false)
			.performClick(false)
			.fadeinTextDuration(400)
			.headingTvColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
			.headingTvSize(32)
			.headingTvText("Menu")
			.subHeadingTvColor(Color.parseColor("#ffffff"))
			.subHeadingTvSize(16)
			.subHeadingTvText("By clicking this icon you can view Weather, Latest Trends, Health Tips and Trending Venues")
			.maskColor(Color.parseColor("#dc000000"))
			.target(findViewById<ImageView>(R.id.ivDrawer))
			.lineAnimDuration(400)
			.lineAndArcColor(
				ResourcesCompat.getColor(
					resources,
					R.color.forgotpass_submit,
					null
				)
			)
			.dismissOnTouch(true)
			.dismissOnBackPress(true)
			.enableDismissAfterShown(true)
			.usageId("menu") //UNIQUE ID

			.show()
			.setListener(NotificationsTutorialListener(this))
	}

    /*
     * Hosts the dashboard screens in one container view and swaps fragments in and out as the user
     * moves between map, chat, profile, friend and purchase screens. Each show method builds a
     * fragment transaction that replaces whatever is in fragmentContainerHome, commits it, and then
     * sets the header title, bottom navigation and toolbar icons to match the new screen. Top-level
     * screens replace without a back stack entry, while detail screens are pushed so the back button
     * returns to the screen that opened them. Most methods call executePendingTransactions so the new
     * fragment is attached before they return. Any exception is only printed, so UI changes made
     * before the failure stay in place.
     */

  /**
   * A root screen: the replace is not added to the back stack, so the back button does not return
   * through this swap.
   */
  fun showMap() {
      loadedCurrentUser?.let {
          updateMapNavbar(it)
      }

      try {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerHome, mapFragment, "mapFragment")
        transaction.commit()
        findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_map)
        bottomNavigation.enableMap(true)
        hideAllAction()
        displayMapSettingsIcon()
        // Runs the committed replace immediately on the main thread, so the map fragment is
        // attached before closeSearch runs and before the method returns.
        supportFragmentManager.executePendingTransactions()
          closeSearch(true)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * Builds a fresh AddFriendFragment on every call, so the screen starts from a new instance,
     * and adds no back stack entry.
     */
    fun showAddFriendFrag() {
      try {
       val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerHome, AddFriendFragment(), "addFriendFragment")
        transaction.commit()
        findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_add_friend)

         displayBack(false)
        supportFragmentManager.executePendingTransactions()
          closeSearch(true)
     } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * With only a user passed, the title falls back to the title_add_friend text, earned points
     * stay off, and the swap is pushed under "friendProfileFrag"; for example,
     * showFriendProfileFrag(u, "Profile", shouldAddToBackStack = false) shows "Profile" and leaves
     * the back stack unchanged.
     */
    fun showFriendProfileFrag(
        user: User,
        title: String = resources.getText(R.string.title_add_friend).toString(),
        shouldShowEarnedPoints: Boolean = false,
        shouldAddToBackStack: Boolean = true
    ) {
      Log.d("HomeActivity", "showFriendProfileFrag called")
       try {
          val frag = FriendProfileFrag()
          val bundle = Bundle()
          // putSerializable requires User to implement java.io.Serializable; FriendProfileFrag
          // reads the profile back from its arguments under the same "user" key.
          bundle.putSerializable("user", user)

           frag.arguments = bundle
          val transaction = supportFragmentManager.beginTransaction()
          transaction.replace(R.id.fragmentContainerHome, frag, "friendProfileFrag")
          if (shouldAddToBackStack) transaction.addToBackStack("friendProfileFrag")
          // Unlike most show methods, this one does not call executePendingTransactions, so the
          // fragment attaches later on the main thread and code that runs right after this cannot
          // assume it is already in the container.
          transaction.commit()
          findViewById<TextView>(R.id.titleHome)?.text = title

         displayBack()
          closeSearch(true)
      } catch (e: Exception) {
          e.printStackTrace()
      }
   }

    /**
     * Pushed onto the back stack under "friendlistFragment", so back pops this entry and restores
     * the fragment it replaced.
     */
    fun showFriendlist() {
      try {
       val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerHome, friendlistFragment, "friendlistFragment")
        transaction.addToBackStack("friendlistFragment")
        transaction.commit()
        findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.my_friends_list)
        bottomNavigation.enableProfile(true)
        displayBack()
        // findViewById without a safe call here means a layout lacking ivSearch throws, which the
        // catch below turns into a printed trace after the earlier steps have already run.
        findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
       findViewById<ImageView>(R.id.ivProfileSettingDone).visibility = View.GONE
        supportFragmentManager.executePendingTransactions()
        displayBack()
     } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * image_id reaches the photo list fragment through its arguments bundle under the key
     * "Image_ID".
     */
    fun showFavFriendListProfileFrag(image_id : String){
    try {
       val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerHome, favsixphotolist, "favsixphotolist")
        transaction.addToBackStack("favsixphotolist")
        transaction.commit()
         // pass the selected image id to the fragment every time
          val bundle = Bundle()
          bundle.putString("Image_ID", image_id)
        favsixphotolist.arguments = bundle
        findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_six_photos_fav)
        bottomNavigation.enableProfile(true)
        findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
       findViewById<ImageView>(R.id.ivProfileSettingDone).visibility = View.GONE
        supportFragmentManager.executePendingTransactions()
        // Uses displayBack_withoutnoti instead of displayBack, the only show method here that does
        // so.
        displayBack_withoutnoti()
     }catch (e:Exception){
        e.printStackTrace()
      }
    }



    /**
     * Pushed under "pointsFragment" like the detail screens, but it calls displayBack(false) as
     * the root screens do.
     */
    fun showPoints() {
     try {
        val transaction= supportFragmentManager.beginTransaction()
         transaction.replace(R.id.fragmentContainerHome, pointsFragment,"pointsFragment")
         transaction.addToBackStack("pointsFragment")
         transaction.commit()
        findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_points)
         bottomNavigation.enableProfile(true)
          findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
          displayBack(false)
          findViewById<ImageView>(R.id.ivSearch)?.visibility = View.GONE
         supportFragmentManager.executePendingTransactions()
          closeSearch(true)
      }catch (e: Exception){
         e.printStackTrace()
       }
    }

    /**
     * A root screen like showMap, with no back stack entry. It enables the points item in the
     * bottom navigation and shows the drawer control.
     */
    fun showPrivateChat() {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.fragmentContainerHome,
                privateChatListFragment,
                "privateChatListFragment"
            )
            transaction.commit()
            findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.chat_window)
            bottomNavigation.enablePoints(true)
            displayDrawer()
            displayBack(false)
            findViewById<ImageView>(R.id.ivSearch)?.visibility = View.GONE
            supportFragmentManager.executePendingTransactions()
             closeSearch(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Applies the same header state as showPrivateChat without touching the fragment container, so
     * it can restore the chat header when the chat list is already in place.
     */
    fun setPrivatechatTitle(){
         findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.chat_window)
            bottomNavigation.enablePoints(true)
            displayDrawer()
            displayBack(false)
            findViewById<ImageView>(R.id.ivSearch)?.visibility = View.GONE
    }
    /**
     * A root screen with no back stack entry; it is also the only show method here that makes the
     * ivpoints icon visible.
     */
    fun showProfile() {
      try {
        val transaction= supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerHome, profileFragment, "profileFragment")
        transaction.commit()
        findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_profile)
        bottomNavigation.enableProfile(true)
         displayBack(false)
          findViewById<ImageView>(R.id.ivSearch)?.visibility = View.GONE
         findViewById<ImageView>(R.id.ivpoints)?.visibility = View.VISIBLE
         supportFragmentManager.executePendingTransactions()
          closeSearch(true)
      }catch (e: Exception){
         e.printStackTrace()
       }
    }

    /**
     * Each call wraps the given user in a new ProfileSettingsFragment and overwrites the field, so
     * the field always points at the most recently opened settings screen.
     */
    fun showProfileSettings(user: User) {
      try {
        val transaction = supportFragmentManager.beginTransaction()
        val bundle= Bundle()
         bundle.putSerializable("user", user)
        profileSettingsFragment = ProfileSettingsFragment()
        profileSettingsFragment.arguments = bundle
         transaction.replace(
              R.id.fragmentContainerHome,
              profileSettingsFragment,
              "profileSettingsFragment"
         )
         transaction.addToBackStack("profileSettingsFragment")
         transaction.commit()
         findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_profile_settings)
         bottomNavigation.enableProfile(true)
         displayBack()
         supportFragmentManager.executePendingTransactions()

     }catch (e:Exception){
        e.printStackTrace()
      }
   }
    /**
     * Uses the tag "MyQRCodeFragment" for lookup, while the back stack entry is named
     * "profileSettingsFragment".
     */
    fun showMyQrCodeFrag(){
     try {
       val transaction= supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerHome, myQrCodeFragment,"MyQRCodeFragment")
        transaction.addToBackStack("profileSettingsFragment")
        transaction.commit()
         findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_my_qr_code)
        bottomNavigation.enableProfile(true)
        displayBack()
         supportFragmentManager.executePendingTransactions()
      }catch (e:Exception){
         e.printStackTrace()
      }
    }

    /**
     * Constructs a new MyBusinessFragment per call and pushes it under "myBusiness", so back
     * returns to the previous screen.
     */
    fun showMyBusiness(){
        try {
            val transaction= supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentContainerHome, MyBusinessFragment(),"myBusiness")
            transaction.addToBackStack("myBusiness")
            transaction.commit()
            findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_my_business)
            bottomNavigation.enableProfile(true)
            displayBack()
            findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
            findViewById<ImageView>(R.id.ivProfileSettingDone).visibility = View.GONE
            supportFragmentManager.executePendingTransactions()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Follows the same push pattern as showFriendlist but leaves the search and done icons hidden
     * and does not call closeSearch.
     */
    fun showChangePasswordFrag() {
       try {
          val transaction = supportFragmentManager.beginTransaction()
          transaction.replace(
                R.id.fragmentContainerHome,
                changePasswordFragment,
                "changePasswordFragment"
          )
          transaction.addToBackStack("changePasswordFragment")
          transaction.commit()
          findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_change_password)
          bottomNavigation.enableProfile(true)
          displayBack()
          findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
         findViewById<ImageView>(R.id.ivProfileSettingDone).visibility = View.GONE
          supportFragmentManager.executePendingTransactions()
        } catch (e: Exception) {
          e.printStackTrace()
        }
    }

    /**
     * Mirrors showFriendlist, pushing the Facebook friend list under its own back stack name.
     */
    fun showFacebookFriendlist() {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentContainerHome, facebookFriendlistFragment,"facebookFriendlistFragment")
            transaction.addToBackStack("facebookFriendlistFragment")
            transaction.commit()
            findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.my_facebook_friends_list)
            bottomNavigation.enableProfile(true)
          displayBack()

         findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
         findViewById<ImageView>(R.id.ivProfileSettingDone).visibility = View.GONE
          supportFragmentManager.executePendingTransactions()
          displayBack()
        }catch (e: Exception) {
          e.printStackTrace()
        }
    }

    /**
     * Same flow as showFriendlist for the block list: push, set the title, show back, and hide the
     * search and done icons.
     */
    fun showBlocklist() {
        try {
         val transaction = supportFragmentManager.beginTransaction()
         transaction.replace(R.id.fragmentContainerHome, blocklistFragment,"blocklistFragment")
         transaction.addToBackStack("blocklistFragment")
         transaction.commit()
          findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.my_block_list)
          bottomNavigation.enableProfile(true)
          displayBack()
          findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
         findViewById<ImageView>(R.id.ivProfileSettingDone).visibility = View.GONE
         supportFragmentManager.executePendingTransactions()
          displayBack()
       }catch (e: Exception) {
          e.printStackTrace()
       }
    }

  /**
   * Checks connectivity before touching the fragment manager. If the status is 0, it shows a toast
   * and returns, leaving the fragment stack and header unchanged. Unlike the other show methods,
   * it never changes the title or bottom navigation.
   */
  fun showBuyMoreListFragment(isBuyDoublePoint: Boolean) {
      try {

          // 0 means no network connection
          if(NetworkUtil.getConnectivityStatus(this) == 0) {
              Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show()
              return
          }

          // The fragment comes from BuyMoreListFragment.getInstance with the flag, and the entry
          // is pushed so back returns to the screen that opened the list.
          val transaction = supportFragmentManager?.beginTransaction()
          transaction?.replace(
              R.id.fragmentContainerHome, BuyMoreListFragment.getInstance(isBuyDoublePoint), "buyMoreListFragment"
          )
          transaction?.addToBackStack("buyMoreListFragment")
          transaction?.commit()
          supportFragmentManager?.executePendingTransactions()
      } catch (e: Exception) {
          e.printStackTrace()
      }
    }

    /**
     * Same connectivity gate and push pattern as showBuyMoreListFragment, building the options
     * list from isShowDoublePointOption.
     */
    fun showOptionListFragment(isShowDoublePointOption: Boolean) {
      try {

          // 0 means no network connection
          if(NetworkUtil.getConnectivityStatus(this) == 0) {
              Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show()
              return
          }

          val transaction = supportFragmentManager?.beginTransaction()
          transaction?.replace(
              R.id.fragmentContainerHome, OptionsListFragment.getInstance(isShowDoublePointOption), "optionsListFragment"
          )
          transaction?.addToBackStack("optionsListFragment")
          transaction?.commit()
          supportFragmentManager?.executePendingTransactions()
      } catch (e: Exception) {
          e.printStackTrace()
      }
    }

    /**
     * Implements DashboardViewInter, letting other code decide whether the side drawer responds to
     * swipe gestures.
     */
    override fun toggleDrawerGesture(isUnlock: Boolean)
    {
        if(isUnlock) {
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout. LOCK_MODE_UNLOCKED)
        }
        else {
            // LOCK_MODE_LOCKED_CLOSED closes the drawer if it is open and blocks the swipe that
            // would open it, while code can still open it programmatically.
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout. LOCK_MODE_LOCKED_CLOSED)
        }
    }

    /*
     * Controls the home screen's toolbar, drawer and search. Each display method sets a fixed mix of
     * visible and hidden toolbar icons for the current screen. The search, notification and back-stack
     * methods swap fragments inside fragmentContainerHome and then adjust the toolbar to match. Search
     * runs from setupSearch, which wires the click listeners and a debounced text stream, into
     * showSearch, which makes sure the search fragment is on screen before asking it to search. Many
     * views are force-unwrapped with !!, so these methods must only run after the layout is set.
     */
    /**
     * Switches between the two drawer layouts, so exactly one of them is visible after either
     * branch. Only the map branch refreshes the navbar, and only when a user is cached.
     */
    override fun toggleDrawerView(enableCommonView: Boolean) {
        if (enableCommonView) {
            linCommonDrawer!!.visibility = View.VISIBLE
            linMapDrawer!!.visibility = View.GONE
        } else {
            linCommonDrawer!!.visibility = View.GONE
            linMapDrawer!!.visibility = View.VISIBLE

            loadedCurrentUser?.let { updateMapNavbar(it) }
        }
    }

    /**
     * Restores the top-level toolbar. Clearing edSearch emits a text change, but the empty-text
     * filter in setupSearch stops that from starting a search.
     */
    fun displayDrawer() {
        ivDrawer?.visibility = View.VISIBLE
        ivBack?.visibility = View.GONE
        ivMapSettings!!.visibility = View.GONE

        ivSearch?.visibility = View.VISIBLE
        notificationLayout?.visibility = View.VISIBLE
        edSearch?.setText("")
    }

    /**
     * The default argument is true, so a plain call shows the back arrow. Passing false hides it
     * and leaves only the notification layout visible among these icons.
     */
    fun displayBack(displayBack: Boolean = true) {
        ivSearch?.visibility = View.GONE
        ivDrawer?.visibility = View.GONE
        ivMapSettings!!.visibility = View.GONE
        ivpoints!!.visibility = View.GONE

        notificationLayout?.visibility = View.VISIBLE
        ivBack?.visibility = if (displayBack) View.VISIBLE else View.GONE
    }
    /**
     * Behaves like displayBack but also hides the notification layout. Here ivpoints uses ?.
     * rather than !!.
     */
    fun displayBack_withoutnoti(displayBack: Boolean = true) {
        ivSearch?.visibility = View.GONE
        ivDrawer?.visibility = View.GONE
        ivMapSettings!!.visibility = View.GONE

        notificationLayout?.visibility = View.GONE
        ivpoints?.visibility = View.GONE
        ivBack?.visibility = if (displayBack) View.VISIBLE else View.GONE
    }

    fun hideNotificationLayout() {
        notificationLayout?.visibility = View.GONE
    }

    fun showChatIcon() {
        ivChat?.visibility = View.GONE
    }

    fun hideChatIcon() {
        ivChat?.visibility = View.GONE
    }

    fun showNotificationLayout() {
        notificationLayout?.visibility = View.VISIBLE
    }

    /**
     * Hides every navigation icon while keeping notifications visible.
     */
    fun hideAllAction() {
        ivSearch?.visibility = View.GONE
        ivDrawer?.visibility = View.GONE
        ivMapSettings!!.visibility = View.GONE
        ivBack?.visibility = View.GONE
        notificationLayout?.visibility = View.VISIBLE
    }

    /**
     * The map settings icon doubles as the drawer toggle: each click checks the start drawer and
     * opens it or closes it. Calling this again replaces the listener instead of adding a second
     * one.
     */
    fun displayMapSettingsIcon() {
        ivMapSettings!!.visibility = View.VISIBLE
        ivpoints!!.visibility = View.GONE
        ivMapSettings!!.setOnClickListener {
            if (drawer_layout!!.isDrawerOpen(Gravity.START))
                drawer_layout!!.closeDrawer(Gravity.START)
            else
                drawer_layout!!.openDrawer(Gravity.START)
        }
    }


    /**
     * Shows the QR icon, wired to the caller's lambda, and then runs a spotlight tutorial on it.
     * The usageId ties the tutorial to a key the library uses to track its display. Any failure
     * while building or showing the spotlight is only printed, so the icon stays usable.
     */
    fun displayProfileQR(onClickListener: () -> Unit) {
        ivProfileQR!!.visibility = View.VISIBLE
        ivProfileQR!!.setOnClickListener { onClickListener() }

        try {
            val spotlightView = SpotlightView.Builder(this@HomeActivity)
                    .introAnimationDuration(400)
                    .enableRevealAnimation(false)
                    .performClick(false)
                    .fadeinTextDuration(400)
                    .headingTvColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                    .headingTvSize(32)
                    .headingTvText("Your QR Code")
                    .subHeadingTvColor(Color.parseColor("#ffffff"))
                    .subHeadingTvSize(16)
                    .subHeadingTvText("Tap here to view your QR Code. Get the QR code scanned by your friend to add him / her in QualeVex")
                    .maskColor(Color.parseColor("#dc000000"))
                    .target(ivProfileQR!!)
                    .lineAnimDuration(400)
                    .lineAndArcColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                    .dismissOnTouch(true)
                    .dismissOnBackPress(true)
                    .enableDismissAfterShown(true)
                    .usageId("myprofile_qr") //UNIQUE ID
                    .show()

            // Clicking the spotlight passes on to the profile fragment's tutorials.
            spotlightView.setListener(object : SpotlightListener {
                override fun onUserClicked(s: String) {
                    profileFragment.showTutorials()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideProfileQR() {
        ivProfileQR!!.visibility = View.GONE
    }

    /**
     * onClickListener defaults to a no-op, so callers that only hide the tick can pass show =
     * false alone. Showing the tick hides the QR and search icons, but hiding it does not bring
     * them back.
     */
    fun showProfileSettingsTick(onClickListener: () -> Unit = {}, show: Boolean) {
        if (show) {
            ivProfileQR!!.visibility = View.GONE
            ivSearch!!.visibility = View.GONE
            ivProfileSettingDone!!.visibility = View.VISIBLE
            ivProfileSettingDone!!.setOnClickListener { onClickListener() }
        } else {
            ivProfileSettingDone!!.visibility = View.GONE
        }
    }

    /**
     * Puts a fresh notification fragment in the container and adds it to the back stack, so back
     * returns to the previous screen. executePendingTransactions applies the replace at once,
     * before closeSearch(true) restores the toolbar without calling showTrending.
     */
    fun showNotifications() {
        try {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.fragmentContainerHome, NotificationFragment.newInstance(), "notification")
            fragmentTransaction.addToBackStack("notification")
            fragmentTransaction.commit()

            titleHome?.text = resources.getText(R.string.title_notifications)
            displayBack()

            ivSearch?.visibility = View.GONE
            supportFragmentManager.executePendingTransactions()
            closeSearch(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs the superclass back handling directly and then asks the profile fragment to reload.
     * Errors from that reload are printed and ignored.
     */
    fun goBack() {
        super.onBackPressed()

        try {
            profileFragment.loadOrRefreshData(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setHeaderTitle(title: String) {
        titleHome?.text = title
    }

    /**
     * Queues one pop for each entry counted at the start. popBackStack is asynchronous, so
     * executePendingTransactions after the removal runs the queued pops together with the removal
     * of the trending fragment.
     */
    fun clearBackStack() {
        val fm = supportFragmentManager
        for (i in 0 until fm.backStackEntryCount) {
            fm.popBackStack()
        }
        try {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.remove(trendingFragment)
            fragmentTransaction.commit()

            fragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Example: typing "cafe" calls showSearch("cafe"). If the search fragment is not visible, it
     * replaces the container without a back-stack entry and is applied at once, so the guard below
     * can see it visible. The search then uses latitude and longitude read through a new AppData
     * on each call.
     */
    fun showSearch(searchStr: String = "") {
        if (!searchFragment.isVisible) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentContainerHome, searchFragment)
            transaction.commit()
            supportFragmentManager?.executePendingTransactions()
        }

        bottomNavigation.enableHome(true)
        displayBack()
        toolbarContents?.visibility = View.GONE
        toolbarSearch?.visibility = View.VISIBLE

        val searchFragment = searchFragment
        if (searchFragment.isAdded && !searchFragment.isDetached && !isDestroyed && searchFragment.isVisible)
            searchFragment.performSearch(AppData(this@HomeActivity).latitude, AppData(this@HomeActivity).longitude, searchStr)
    }

    /**
     * isSilent true skips showTrending, for cases where another screen has already replaced the
     * content.
     */
    fun closeSearch(isSilent: Boolean = false) {
        if (!isSilent)
            showTrending()

        toolbarContents?.visibility = View.VISIBLE
        toolbarSearch?.visibility = View.GONE
        toolbarContents?.hideKeyboard()
    }

    /**
     * Each call adds another subscription to edSearch text changes, and the subscription is never
     * kept or disposed here.
     */
    fun setupSearch() {
        ivSearch?.setOnClickListener {
            showSearch("")

            try {
                edSearch!!.requestFocus()
                edSearch!!.showKeyboard()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        ivBackSearch?.setOnClickListener {
            closeSearch()
        }

        ivCloseSearch?.setOnClickListener {
            edSearch?.setText("")
            showSearch("")
        }

        edSearch?.let {
            // skipInitialValue drops the text emitted at subscription, and empty text is filtered
            // out. debounce waits 800 ms after the last change, so typing "ca" and then "cafe"
            // within 800 ms gives one search for "cafe". debounce emits on a computation thread,
            // so observeOn moves the work back to the main thread before views are touched.
            it.textChanges()?.skipInitialValue()?.filter { text -> text.isNotEmpty() }?.debounce(800, TimeUnit.MILLISECONDS)?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Consumer<CharSequence> {
                override fun accept(sequence: CharSequence) {
                    showSearch(sequence.toString())
                    edSearch?.hideKeyboard()
                }
            })
        }
    }

    /**
     * Walks the tree recursively. Every non-EditText view gets a touch listener that hides the
     * keyboard and returns false, so the touch still reaches the view's normal handling. This
     * replaces any earlier touch listener on those views.
     */
    fun setupUI(view: View?) {
        try {
            //Set up touch listener for non-text box views to hide keyboard.
            view?.let {
                if (view !is EditText) {
                    view.setOnTouchListener { v, _ ->
                        v.hideKeyboard()
                        false
                    }
                }

                //If a layout container, iterate over children and seed recursion.
                if (view is ViewGroup) {
                    for (i in 0 until view.childCount) {
                        val innerView = view.getChildAt(i)
                        setupUI(innerView)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /*
     * Hosts the dashboard screen: it saves the user's map settings through the API and shows them on
     * seek bars and a ghost-mode switch, and it opens a chat when launched from a push notification.
     * The push path runs parseIntent, then registerQbChatListeners, then an async task, then
     * loadUsersFromQb, loadDialogsFromQb and, via the dialogs callback, passResultToCallerActivity.
     * That last step either reopens an existing private dialog or creates a new one. The push fields,
     * selectedQBUsers and the loader are shared along this chain, so each step relies on the earlier
     * ones having set them.
     */
  /**
   * Saves the settings to AppData first, then updates the widgets. A null settings object or a
   * value that fails to parse falls back to 0f or false, so "3.5" gives 3.5f and "abc" gives 0f.
   * The friends-only and ghost-mode switches are on only when the text equals "true", ignoring case.
   */
  override fun updateMapSettings(settings: Settings?) {
        val appData  = AppData(this)
        appData.mapSettings = settings
        findViewById<IndicatorSeekBar>(R.id.sbVisibility).setProgress(settings?.ownVisibility?.toFloatOrNull()?:0f)
        findViewById<IndicatorSeekBar>(R.id.sbLookingFor).setProgress(settings?.desiredVisibility?.toFloatOrNull()?:0f)
        findViewById<IndicatorSeekBar>(R.id.sbApproachability).setProgress(settings?.approachability?.toFloatOrNull()?:0f)
        findViewById<SwitchCompat>(R.id.switchFriendsOnly).isChecked = settings?.friendsonlyvisible?.toBoolean()?:false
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
        val mapUpdate = apiService.updateMapSettings(userId = userID, device_id = hashKey,
                device_token = AppData(this).deviceToken, latitude = AppData(this).latitude,
                longitude = AppData(this).longitude,
               desiredVisibility =  desiredVisibility,
                ownVisibility =  ownVisibility,
                approachability =  approachability,
                friendsonlyvisible =  onlyFriends,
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
        }, onNext = { response ->
            hideLoader()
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
                        if (mapFragment.isAdded && mapFragment.isVisible) {
                            mapFragment.loadAndRefreshMap()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    fun showLoader() {
        loader.show()
    }

    fun hideLoader() {
        loader.hide()
    }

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
        CallQuickBloxAsyncNotificationTask(this).execute()
    }

    @SuppressLint("StaticFieldLeak")
    fun CallQuickBloxAsyncHelp() {
        dialogId = ""
        CallQuickBloxAsyncHelpTask(this).execute()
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
        ChatHelper.getInstance().getDialogs(requestBuilder, LoadDialogsFromQbCallback(this, clearDialogHolder, chat_user_id))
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

    /**
     * Listens on all dialogs and passes each message on, with its dialog ID, to the dialogs
     * manager's global handler.
     */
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

    /**
     * Passes every received system message straight to dialogsManager. Errors from processError
     * are dropped.
     */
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

    /*
     * Runs the dashboard screen. It keeps one lazily created instance of each dashboard fragment,
     * opens private chats and loads friend profiles. createDialog asks the chat helper to create a
     * dialog for the selected users. On success it sends a system message about the new dialog, hides
     * the loader and starts the chat screen for a result. openProfile fetches a profile off the main
     * thread, then shows it or a toast on the main thread. Two inner listeners pass incoming system
     * messages and dialog messages to dialogsManager, which both this class and the listeners use.
     */
    /**
     * The create request is asynchronous, so the result arrives in the callback. The surrounding
     * try only catches exceptions thrown while the request is being started, and ignores them.
     */
    private fun createDialog(selectedUsers: ArrayList<QBUser>, chatUserId: String?) {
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

    private fun showSideView(businessList: List<Business>) {

    }
}
