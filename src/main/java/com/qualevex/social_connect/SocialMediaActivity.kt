/*
 * Lets the user link Facebook, Twitter and Instagram accounts, then either returns to the caller
 * or opens HomeActivity. Each provider's login flow ends by pushing a SocialMediaConnections into
 * connectionObserver. The subscription set up in setupObservable sends that value to the server
 * through syncSocial. When the server answers "200", the subscription disables the provider's
 * button, writes the profile URL into the session and into resultantIntent, and raises
 * socialCount. Once two links exist, it marks the session as socially connected and calls
 * navigateToNextActivity. setupSocialImages seeds socialCount from the IDs already in the session,
 * so it must run before checkSocialConnectedCounts.
 */
package com.qualevex.social_connect

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Toast

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.qualevex.api.APIClient
import com.qualevex.api.QualeVexTwitterAPIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.SocialMedia
import com.qualevex.data.SocialMediaConnections
import com.qualevex.data.TwitterAuth
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.browse
import com.jaltatec.instagramhelper.InstagramHelper
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.models.User

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import kotlinx.android.synthetic.main.activity_social_media.*

import org.jetbrains.anko.intentFor

import com.qualevex.R

/**
 * Views such as tvSkip, ivBack and btnFBConnect come from the synthetic import of
 * activity_social_media, so they can only be used after setContentView has run in onCreate.
 */
class SocialMediaActivity : AppCompatActivity() {
    /**
     * Both loading helpers drive the one lazily created LoaderDialog. Overlapping flows, such as
     * syncSocial followed by the Facebook friend-list sync, show and hide that same dialog.
     */
    fun showLoading() {
        loader.show()
    }

    fun hideLoading() {
        loader.hide()
    }

    val appData by lazy {
        AppData(this)
    }

    /**
     * Collects the fb_url, twitter_url and insta_url extras for each link the server accepts.
     * navigateToNextActivity hands it back through setResult only when NO_REDIRECT is true.
     */
    val resultantIntent by lazy{
        Intent()
    }

    /**
     * Counts linked accounts; two or more lets the user move on. setupSocialImages adds one for
     * each provider ID already in the session, and each "200" sync response adds one more.
     */
    var socialCount = 0

    /**
     * A PublishSubject drops values pushed before anything subscribes. setupObservable subscribes
     * during onCreate, before any login button can be pressed.
     */
    val connectionObserver: Subject<SocialMediaConnections> by lazy {
        PublishSubject.create<SocialMediaConnections>()
    }
    /**
     * Initializing Instagram
     */
    private val instagramHelper: InstagramHelper by lazy {
        // Client ID and redirect URL come from string resources. loginFromActivity starts the
        // login, and onActivityResult reads the user back under request code 7373.
        InstagramHelper.Builder()
            .withClientId(resources.getString(R.string.instagram_client_id))
            .withRedirectUrl(resources.getString(R.string.instagram_redirect_url))
            .withScope("basic")
            .build()
    }
    private val loader: LoaderDialog by lazy {
        LoaderDialog(this)
    }

    /*+++++++++++++++++++++++Twitter++++++++++++++++++++++++++++++++*/
    private var twitterCore: TwitterCore? = null
    /**
     * The same instance must both start authorize and receive onActivityResult, so its pending
     * callback gets the login result.
     */
    internal val twitterAuthClient: TwitterAuthClient by lazy {
        TwitterAuthClient()
    }
    /**
     * Filled from the SDK's active session in initializeTwitterSdk and replaced after each
     * successful authorize.
     */
    private var twitterSession: TwitterSession? = null

    /*+++++++++++++++Facebook+++++++++++++++*/
    private val fbLoginManager: com.facebook.login.LoginManager by lazy {
        // Uses the SDK's shared LoginManager; initializeFbSdk registers the login callback on it
        // through callbackManager.
        com.facebook.login.LoginManager.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social_media)

        initActivity()
    }

    /**
     * Order matters. The Facebook callback and the Twitter SDK are set up before any click can
     * reach them. setupSocialImages builds socialCount before checkSocialConnectedCounts reads it.
     * The observer subscribes before any provider can emit.
     */
    private fun initActivity() {
        initializeFbSdk()

        /* Twitter Login */
        initializeTwitterSdk()

        /* Facebook Login */
        FacebookSdk.sdkInitialize(this.applicationContext)
        AppEventsLogger.activateApp(this)

        setupSocialImages()

        checkSocialConnectedCounts()

        setupSocialClickListeners()

        setupObservable()

        setupSkipAndBack()
    }

    /**
     * Both controls leave the screen. With NO_REDIRECT true, only the back arrow shows; with the
     * extra false or absent, only Skip shows.
     */
    private fun setupSkipAndBack() {
        tvSkip.setOnClickListener { navigateToNextActivity() }
        tvSkip.visibility = View.VISIBLE

        ivBack.setOnClickListener { navigateToNextActivity() }
        if(intent?.hasExtra("NO_REDIRECT") == true){
            if(intent?.getBooleanExtra("NO_REDIRECT",false) == true){
                ivBack.visibility = View.VISIBLE
                tvSkip.visibility = View.GONE
            }else{
                ivBack.visibility = View.GONE
                tvSkip.visibility = View.VISIBLE
            }
        }else{
            ivBack.visibility = View.GONE
            tvSkip.visibility = View.VISIBLE
        }
    }

    private fun setupObservable() {
        // The count rises only when the server confirms a link, so a failed sync does not count
        // toward the two needed to move on; pair.second is the count this link would make. It
        // starts from the accounts already stored (setupSocialImages).
        connectionObserver.map { socialMediaConnections ->
            Pair(socialMediaConnections,socialCount + 1)
        }.subscribe { pair ->
            showLoading()

            // pair.second is taken when the value is emitted, before the server answers. For
            // example, with one stored Instagram ID socialCount is 1, so a Twitter emission
            // carries 2. The device ID is Build.ID, Base64-encoded with the CRLF flag.
            APIClient.apiService.syncSocial(
                userId = appData.session?.user?.userID ?: "",
                device_id = Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8),Base64.CRLF),
                device_token = appData.deviceToken,
                authProvider = pair.first.socialMedia.name.toLowerCase(),
                socialID = pair.first.soacialID,
                name = pair.first.name,
                friendsCount = pair.first.friendCount.toString(),
                profileImage = pair.first.profileImage,
                profileURL = pair.first.profileURL
            )
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { throwable ->
                        hideLoading()

                        Toast.makeText(
                            this,
                            R.string.no_internet,
                            Toast.LENGTH_LONG
                        ).show()
                        throwable.printStackTrace()
                    },
                    onNext = { socialSyncResponse ->
                        when(socialSyncResponse?.responsecode ?: ""){
                            "200" ->{
                                // Only a "200" code counts. A null response maps to "" and falls
                                // to the else branch, leaving socialCount unchanged.
                                socialCount++
                                tvSkip.visibility = View.VISIBLE
                                // For each provider, the button is disabled and its profile URL is
                                // written both to the session and to resultantIntent. The session
                                // is read, changed and assigned back. Facebook also starts the
                                // friend-list sync, which decides navigation itself.
                                when(pair.first.socialMedia) {
                                    SocialMedia.FACEBOOK -> {
                                        btnFBConnect?.setImageResource(R.drawable.ffacebook_button_deselect)
                                        btnFBConnect.isEnabled = false
                                        val session = appData.session
                                        session?.user?.fbURL = pair.first.profileURL
                                        appData.session = session
                                        resultantIntent.putExtra("fb_url",pair.first.profileURL)
                                        syncFacebookFriendlist(pair)
                                    }
                                    SocialMedia.TWITTER -> {
                                        btnTwitterConnect.setImageResource(R.drawable.twitter_button_deselect)
                                        btnTwitterConnect.isEnabled = false
                                        val session = appData.session
                                        session?.user?.twitterURL = pair.first.profileURL
                                        appData.session = session
                                        resultantIntent.putExtra("twitter_url",pair.first.profileURL)
                                    }
                                    SocialMedia.INSTAGRAM -> {
                                        btnInstaConnect.setImageResource(R.drawable.instagram_button_deselect)
                                        btnInstaConnect.isEnabled = false
                                        val session = appData.session
                                        session?.user?.instagramURL = pair.first.profileURL
                                        appData.session = session
                                        resultantIntent.putExtra("insta_url",pair.first.profileURL)
                                    }
                                }
                            }

                            else -> {
                                // Any code other than "200" only shows a toast; the button stays
                                // enabled, so the user can retry.
                                Toast.makeText(
                                    this,
                                    "Unable to connect, please try again",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                        hideLoading()

                        if (socialCount >= 2 && pair.first.socialMedia != SocialMedia.FACEBOOK) {
                            // Reached once socialCount is at least two and the link just handled
                            // is not Facebook. The check also runs after a non-200 answer, when
                            // socialCount has not changed.
                            val session = appData.session
                            session?.isSocialConnected = true
                            appData.session = session
                            navigateToNextActivity()
                        }
                    }
                )

        }
    }

    /**
     * Sends the Facebook friends JSON string carried in the connection. The response body is
     * ignored: on success, navigation depends on socialDetails.second, the count taken at
     * emission. For example, with one stored link, pair.second is 2, so the app moves on. On error
     * only a toast appears, though the Facebook link has already been counted.
     */
    internal fun syncFacebookFriendlist(socialDetails: Pair<SocialMediaConnections, Int>) {
        showLoading()

        APIClient.apiService.syncFacebookFriendList(
            userId = appData.session?.user?.userID ?: "",
            device_id = Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8),Base64.CRLF),
            device_token = appData.deviceToken,
            facebookFriends = socialDetails.first.facebookFriends
        ).subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { _ ->
                    hideLoading()


                    if (socialDetails.second >= 2) {
                        val session = appData.session
                        session?.isSocialConnected = true
                        appData.session = session
                        navigateToNextActivity()
                    }
                },
                onError = { throwable ->
                    hideLoading()

                    Toast.makeText(
                        this,
                        R.string.no_internet,
                        Toast.LENGTH_LONG
                    ).show()
                    throwable.printStackTrace()
                }
            )
    }

    /**
     * The Facebook result arrives through onActivityResult, then callbackManager, then the
     * callback registered in initializeFbSdk.
     */
    private fun setupSocialClickListeners() {
        btnFBConnect.setOnClickListener {
            fbLoginManager.logInWithReadPermissions(
                this,
                listOf(
                    "email",
                    "public_profile",
                    "user_birthday",
                    "user_friends"
                )
            )
        }
        btnTwitterConnect.setOnClickListener {
            // On success, the token and secret are saved in the session as TwitterAuth, and the
            // friend count is fetched; that fetch emits the connection.
            twitterAuthClient.authorize(this, object : Callback<TwitterSession>() {
                override fun success(result: Result<TwitterSession>?) {
                    Log.d(
                        "Twitter",
                        "${result?.data?.userId} ${result?.data?.userName}"
                    )
                    if (result?.data != null) {
                        val twitterSession = result.data!!
                        /* Save twitter Id in user session */
                        val session = appData.session
                        session?.user?.twitterAuth = TwitterAuth(
                            twitterUserId = twitterSession.userId.toString(),
                            twitterUserName = twitterSession.userName,
                            twitterAuthToken = twitterSession.authToken.token,
                            twitterAuthSecret = twitterSession.authToken.secret
                        )
                        // Because twitterUserId is written here, before the server sync,
                        // setupSocialImages on a later start treats Twitter as linked whatever the
                        // sync returned.
                        session?.user?.twitterUserId = twitterSession.userId.toString()
                        appData.session = session

                        fetchTwitterFriendCount(twitterSession)

                        this@SocialMediaActivity.twitterSession = twitterSession
                    } else {
                        Toast.makeText(
                            this@SocialMediaActivity,
                            "Unable to connect twitter. Please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Every authorize failure, whatever its cause, sends the user to the Twitter app's
                // Play Store listing.
                override fun failure(exception: TwitterException?) {
                    exception?.printStackTrace()

                    redirectToTwitterPlayStore()
                }
            })
        }
        btnInstaConnect.setOnClickListener {
            instagramHelper.loginFromActivity(this)
        }
    }

    /**
     * Passes the Play Store URL to browse, then shows an install hint.
     */
    internal fun redirectToTwitterPlayStore() {
        browse("https://play.google.com/store/apps/details?id=com.twitter.android")
        Toast.makeText(this,"Install Twitter to continue",Toast.LENGTH_LONG).show()
    }

    /**
     * Acts only when stored accounts already reach two. With NO_REDIRECT true the screen stays
     * open; otherwise it leaves at once, while initActivity still runs its remaining steps.
     */
    private fun checkSocialConnectedCounts() {
        if (socialCount >= 2) {
            if(intent.hasExtra("NO_REDIRECT")&&intent.getBooleanExtra("NO_REDIRECT",false)){
            }else
                navigateToNextActivity()
        }
    }

    /**
     * A null or blank provider ID shows the selectable image. A non-blank ID shows the deselected
     * image, disables the button and counts it. For example, stored Facebook and Instagram IDs
     * give socialCount 2.
     */
    private fun setupSocialImages() {
        /* Facebook UI Update */
        if (appData.session?.user?.fbUserId.isNullOrBlank()) {
            btnFBConnect?.setImageResource(R.drawable.ffacebook_button_select)
        } else {
            btnFBConnect?.setImageResource(R.drawable.ffacebook_button_deselect)
            btnFBConnect.isEnabled = false
            socialCount++
        }

        /* Twitter UI Update */
        if (appData.session?.user?.twitterUserId.isNullOrBlank()) {
            btnTwitterConnect.setImageResource(R.drawable.twitter_button_select)
        } else {
            btnTwitterConnect.setImageResource(R.drawable.twitter_button_deselect)

            btnTwitterConnect.isEnabled = false
            socialCount++
        }

        /* Instagram UI Update */
        if (appData.session?.user?.instagramUserId.isNullOrBlank()) {
            btnInstaConnect.setImageResource(R.drawable.instagram_button_select)
        } else {
            btnInstaConnect.setImageResource(R.drawable.instagram_button_deselect)

            btnInstaConnect.isEnabled = false
            socialCount++
        }
    }

    /**
     * Looks up the authorized user through the custom service to get follower numbers. friendCount
     * adds friends and followers, so 120 friends and 30 followers give 150. The profile URL is
     * built from the screen name.
     */
    internal fun fetchTwitterFriendCount(session: TwitterSession) {
        showLoading()

        QualeVexTwitterAPIClient(session).customService.show(session.userId)
            .enqueue(object : Callback<User>() {
                override fun success(result: Result<User>?) {
                    if (result?.data != null) {
                        val user = result.data!!
                        hideLoading()

                        Log.d(
                            "Twitter",
                            "Friend Count ${user.friendsCount} Follower Count ${user.followersCount}"
                        )

                        connectionObserver.onNext(
                            SocialMediaConnections(
                                socialMedia = SocialMedia.TWITTER,
                                friendCount = (user.friendsCount + user.followersCount),
                                soacialID = user.idStr,
                                profileImage = user.profileImageUrl,
                                name = user.name,
                                profileURL = "https://www.twitter.com/${user.screenName}"
                            )
                        )
                    }
                }

                // A lookup failure hides the loader and shows a toast; nothing is emitted, so
                // nothing is synced or counted.
                override fun failure(exception: TwitterException?) {
                    hideLoading()

                    Toast.makeText(
                        this@SocialMediaActivity,
                        "Unable to connect to Twitter. Please try again",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }


    /**
     * Reads the consumer key and secret from string resources. Once the SDK is initialized, the
     * active session is read back from TwitterCore.
     */
    private fun initializeTwitterSdk() {
        Twitter.initialize(
            TwitterConfig.Builder(this)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(
                    TwitterAuthConfig(
                        resources.getString(R.string.com_twitter_sdk_android_CONSUMER_KEY),
                        resources.getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET)
                    )
                )
                .debug(true)
                .build()
        )

        twitterCore = TwitterCore.getInstance()
        twitterSession = twitterCore?.sessionManager?.activeSession
    }

    /**
     * With NO_REDIRECT true, returns RESULT_OK with the collected profile URLs to the caller.
     * Otherwise, opens HomeActivity. Both paths finish this activity.
     */
    internal fun navigateToNextActivity() {
        if(intent?.hasExtra("NO_REDIRECT") == true && intent?.getBooleanExtra("NO_REDIRECT",false) == true){
            setResult(Activity.RESULT_OK,resultantIntent)
            finish()
        }else{
            startActivity(intentFor<HomeActivity>())
            finish()
        }
    }

    /**
     * Shared by registerCallback and onActivityResult; Facebook login results are only delivered
     * when both use this same instance.
     */
    val callbackManager: CallbackManager by lazy{
        CallbackManager.Factory.create()
    }
    private fun initializeFbSdk() {
        fbLoginManager.registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                // Like Twitter, the Facebook user ID is saved in the session before the server
                // sync, so setupSocialImages counts it on a later start. It then requests the
                // /{userId}/friends graph path with the new access token.
                override fun onSuccess(loginResult: LoginResult) {
                    Log.d("FB Login", "success")

                    val session = appData.session
                    session?.user?.fbUserId = loginResult.accessToken.userId
                    appData.session = session

                    showLoading()

                    GraphRequest.newGraphPathRequest(
                        loginResult.accessToken,
                        "/${loginResult.accessToken.userId}/friends",
                        {
                            hideLoading()

                            Log.d("FB_Friends", "${it.jsonObject?.toString()}")

                            // Reads summary.total_count. For example,
                            // {"summary":{"total_count":42}} gives 42, and a missing summary or
                            // count gives 0.
                            val totalCount = it.jsonObject?.optJSONObject("summary")?.optInt("total_count") ?: 0
                            Log.d("FB_Friends", "totalCount $totalCount")

                            // The user ID is copied from the access token before the SDK session
                            // is logged out. Any exception from logOut is swallowed.
                            val userID = loginResult.accessToken.userId
                            try {
                                LoginManager.getInstance().logOut()
                            } catch (e: Exception) {
                            }

                            // The connection is not emitted here. It is stored in
                            // FBTutorialsActivity.onDone and pushed into connectionObserver only
                            // when that callback runs. The positional arguments must match the
                            // SocialMediaConnections constructor order; the friends payload is the
                            // response's data array as a string, or "" when it is absent.
                            FBTutorialsActivity.onDone = {
                                connectionObserver.onNext(
                                    SocialMediaConnections(
                                        SocialMedia.FACEBOOK,
                                        totalCount,
                                        userID,
                                        "",
                                        appData.session?.user?.name ?: "",
                                        "",
                                        "",
                                        "",
                                        it.jsonObject?.optJSONArray("data")?.toString() ?: ""
                                    )
                                )
                            }

                            startActivity(intentFor<FBTutorialsActivity>())

                        }
                    ).executeAsync()
                }

                // Cancel and error are only logged: no toast appears, and the Facebook button
                // stays enabled.
                override fun onCancel() {
                    Log.d("FB Login", "cancelled")
                }

                override fun onError(e: FacebookException) {
                    e.printStackTrace()
                }
            }
        )
    }

    /**
     * Every result goes first to the Facebook callbackManager and then to twitterAuthClient,
     * whatever its request code. Request code 7373 is then handled as the Instagram login.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode,resultCode,data)
        super.onActivityResult(requestCode, resultCode, data)

        twitterAuthClient.onActivityResult(requestCode, resultCode, data)

        if(requestCode == 7373 && resultCode == Activity.RESULT_OK){
            val instagramUser = instagramHelper.getInstagramUser(this)

            Log.d("instagram","followedBy ${instagramUser.data.counts.followedBy}, followed ${instagramUser.data.counts.follows}")

            // friendCount adds followers and follows, so 200 and 50 give 250. The profile URL is
            // built from the Instagram username.
            connectionObserver.onNext(
                SocialMediaConnections(
                    socialMedia = SocialMedia.INSTAGRAM,
                    friendCount = (instagramUser.data.counts.followedBy + instagramUser.data.counts.follows),
                    soacialID = instagramUser.data.id,
                    profileImage = instagramUser.data.profilePicture,
                    name = instagramUser.data.fullName,
                    profileURL = "http://instagram.com/${instagramUser.data.username}"
                )
            )
        }else if(requestCode == 7373){
            // Any non-OK result for request code 7373, including a cancelled login, shows this
            // toast and emits nothing.
            Toast.makeText(this,"Instagram connection failed",Toast.LENGTH_SHORT).show()
        }
    }


}
