package com.qualevex.dashboard

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson
import com.qualevex.R
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.dashboard.recent_activity.DrawerMenuAdapter
import com.qualevex.data.store.AppData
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
import com.quickblox.core.request.QBRequestGetBuilder
import com.quickblox.sample.core.utils.SharedPrefsHelper
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import io.fabric.sdk.android.Fabric
import org.jetbrains.anko.intentFor
import org.json.JSONObject

class HomeActivity : AppCompatActivity(), DashboardViewInter {
    private lateinit var mAdView: AdView

    private var requestBuilder: QBRequestGetBuilder? = null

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
        initializeBannerAd(getMAppUnitId())
        loadBannerAd()

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val appData = AppData(context)
        AnimUtils.activityOpen = true
        requestBuilder = QBRequestGetBuilder()
        requestBuilder?.addRule("type", "eq", "3")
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

                            if (appData?.getSession()?.getUser()?.getUserID().equals(getADMIN_QUICKBLOX_EXTERNAL_ID(), false)) {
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
        object : AsyncTask<String, Void, String>() {
            override fun doInBackground(vararg params: String?): String {
                signInToQuickBlox()
                return ""
            }
        }.execute()
    }

    internal fun signInToQuickBlox() {
        try {
            val loginCreds =
                AppData(this@HomeActivity)?.getSession()?.getUser()?.getUserName()!!.trim()!!.toString() + "qualevex"

            val loginCredential =
                AppData(this@HomeActivity)?.getSession()?.getUser()?.getUserName()!!.trim()!!.toString() + "qualevex"
            val qbUser = QBUser(loginCredential, loginCreds)
            QBUsers.signIn(qbUser)
                .performAsync(object : QBEntityCallback<QBUser> {
                    override fun onSuccess(qbUser: QBUser?, bundle: Bundle?) {
                        DataHolder.getInstance().signInQbUser = qbUser!!

                        qbUser!!.setPassword(loginCredential)
                        qbUser.externalId =
                            AppData(this@HomeActivity)?.getSession()?.getUser()?.getUserID()!!.toString()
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

        qbUser?.setFullName(AppData(this@HomeActivity).getSession()?.getUser()?.getName()!!)
        qbUser?.setEmail(AppData(this@HomeActivity).getSession()?.getUser()?.getEmail()!!)
        qbUser?.setExternalId(AppData(this@HomeActivity).getSession()?.getUser()?.getUserID()!!)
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
                AppData(this@HomeActivity)?.getSession()?.getUser()?.getUserName()!!.trim().toString() + "qualevex"
            qbUser!!.setFullName(AppData(this@HomeActivity).getSession()?.getUser()?.getUserName()!!)


            val url: String =
                AppData(this@HomeActivity)?.getSession()?.getUser()?.getImgURL()!!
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
            qbUser?.setEmail(AppData(this@HomeActivity)?.getSession()?.getUser()?.getEmail())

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
            var session = data.getSession()
            session?.setLoggedIn(false)
            session?.setUser(null)
            session?.setSocialConnected(false)
            session?.setRegistered(true)
            data.setSession(session)
            LogoutQuickblox()

        }
        builder.setNegativeButton("No") { dialog, id -> dialog.cancel() }
        val alertDialog = builder.create()
        alertDialog.show()
    }
}

class QuickbloxProfileUpdateCallback : QBEntityCallback<QBUser> {

    override fun onError(error: QBResponseException?) {

        error?.printStackTrace()
    }

    override fun onSuccess(qbuser: QBUser?, p1: Bundle?) {
    }

}
