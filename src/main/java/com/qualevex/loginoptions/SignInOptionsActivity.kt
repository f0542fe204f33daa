/*
 * Offers Facebook, Twitter and Instagram sign-in and turns each provider's profile into a
 * SocialMediaConnections value pushed onto connectionObserver. One subscription on that subject
 * sends the latest value to the socialLogin API. When the server reports the account as already
 * registered, it stores a logged-in session and opens HomeActivity; otherwise it opens
 * RegistrationActivity. Facebook and Twitter report back through SDK callbacks, and all three
 * providers return their login results through onActivityResult, which passes each one to the
 * matching client. If a stored session is already logged in, the screen forwards to HomeActivity
 * right after setup.
 */
package com.qualevex.loginoptions

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import android.widget.Toast
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.api.QualeVexTwitterAPIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.Session
import com.qualevex.data.SocialMedia
import com.qualevex.data.SocialMediaConnections
import com.qualevex.data.TwitterAuth
import com.qualevex.data.store.AppData
import com.qualevex.login.LoginActivity
import com.qualevex.register.RegistrationActivity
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
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.android.synthetic.main.activity_signin_options.*

class SignInOptionsActivity : AppCompatActivity() {
    val resultantIntent: Intent by lazy { Intent() }
    val appData: AppData by lazy { AppData(this) }
    // Every provider flow feeds this subject; as a PublishSubject it delivers only to a current
    // subscriber, so values pushed after disposable is disposed are dropped.
    val connectionObserver: Subject<SocialMediaConnections> by lazy { PublishSubject.create<SocialMediaConnections>() }
    // Holds the one subscription made in setupObservable; it is replaced when an error
    // resubscribes and disposed before navigating away.
    var disposable: Disposable? = null
    // Built on first use from string resources and asking only for the basic scope; its login
    // result comes back through onActivityResult.
    private val instagramHelper: InstagramHelper by lazy {
        InstagramHelper.Builder()
                .withClientId(resources.getString(R.string.instagram_client_id))
                .withRedirectUrl(resources.getString(R.string.instagram_redirect_url))
                .withScope("basic")
                .build()
    }
    private var twitterSession: TwitterSession? = null
    private val loader: LoaderDialog by lazy { LoaderDialog(this) }
    private val twitterAuthClient: TwitterAuthClient by lazy { TwitterAuthClient() }
    private var twitterCore: TwitterCore? = null
    private val fbLoginManager: LoginManager by lazy { LoginManager.getInstance() }
    // Shared with onActivityResult, so the Facebook login result reaches the callback registered
    // in initializeFbSdk.
    val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin_options)
        initActivity()
    }

    // The stored session is checked last, so every setup step runs even when the screen forwards
    // at once to HomeActivity.
    private fun initActivity() {
        initializeFbSdk()
        initializeTwitterSdk()
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)
        setupSocialImages()
        setupClickListeners()
        setupObservable()
        val session = appData.session
        // A session saved with isLoggedIn set, for example after a 200 response for an
        // already-registered account, skips this screen on the next launch.
        if (session != null && session.isLoggedIn) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }

    private fun setupObservable() {
        // switchMap drops the pending socialLogin call when a new connection value arrives, so
        // only the latest sign-in reaches onNext.
        disposable = connectionObserver
                .switchMap { socialDetails ->
                    showLoading()
                    // The Build ID is sent Base64-encoded; without NO_WRAP, the Base64.CRLF flag
                    // ends the encoded text with a CRLF pair. The friend count goes as text, so
                    // 200 becomes "200". The response is paired with its connection so onNext
                    // knows which provider data to forward.
                    APIClient.apiService
                            .socialLogin(
                                    Base64.encodeToString("${android.os.Build.ID}".toByteArray(), Base64.CRLF),
                                    appData.deviceToken,
                                    socialDetails.socialMedia.name.toLowerCase(),
                                    socialDetails.soacialID,
                                    socialDetails.name,
                                    "${socialDetails.friendCount}",
                                    socialDetails.profileImage,
                                    socialDetails.profileURL,
                                    socialDetails.email,
                                    socialDetails.mobile,
                                    appData.latitude,
                                    appData.longitude)
                            .map { Pair(it, socialDetails) }
                            .subscribeOn(Schedulers.single())
                            .observeOn(AndroidSchedulers.mainThread())
                }
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                            val (res, social) = it
                            hideLoading()
                            when (res.responsecode) {
                                "200" -> {
                                    // Only an already-registered account gets its stored session
                                    // updated here. A missing session is created first, then user,
                                    // isRegistered and isLoggedIn are set and the session is
                                    // written back through appData.
                                    if (res.isAlreadyRegistered) {
                                        var session = appData.session
                                        if (session == null)
                                            session = Session(false, true)
                                        session.user = res.user
                                        session.isRegistered = true
                                        session.isLoggedIn = true
                                        appData.session = session
                                    }
                                    navigateToNextActivity(res.isAlreadyRegistered, social)
                                }
                                else -> {
                                    // Any response code other than the string "200" lands here,
                                    // and the subscription stays active for another try.
                                    Toast.makeText(this, "Unable to connect, please try again", Toast.LENGTH_LONG).show()
                                }
                            }
                        },
                        onError = {
                            hideLoading()
                            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show()
                            it.printStackTrace()
                            // The error ended this subscription: subscribe again for the next sign-in
                            setupObservable()
                        })
    }

    private fun setupClickListeners() {

        // The result comes back through onActivityResult to the callback registered in
        // initializeFbSdk, which makes the Graph requests.
        btnFBConnect.setOnClickListener {
            fbLoginManager.logInWithReadPermissions(this, listOf("email", "public_profile", "user_birthday", "user_friends"))
        }

        btnTwitterConnect.setOnClickListener {
            // Authorization completes only because onActivityResult passes the result on to
            // twitterAuthClient.
            twitterAuthClient.authorize(this, object : Callback<TwitterSession>() {
                override fun success(result: Result<TwitterSession>?) {
                    Log.d("Twitter", "${result?.data?.userId} ${result?.data?.userName}")
                    // The tokens are stored only when a saved session with a user already exists.
                    // The friend-count request below runs either way, and it is what emits the
                    // Twitter connection.
                    if (result?.data != null) {
                        var session = appData.session
                        session?.user?.twitterAuth =
                                TwitterAuth("${result.data.userId}", result.data.userName, result.data.authToken.token, result.data.authToken.secret)
                        session?.user?.twitterUserId = "${result.data.userId}"
                        appData.session = session
                        fetchTwitterFriendCount(result.data)
                        twitterSession = result.data
                    } else {
                        Toast.makeText(this@SignInOptionsActivity, "Unable to connect twitter. Please try again", Toast.LENGTH_SHORT).show()
                    }
                }

                // Any authorization failure opens the Twitter app's store page instead of emitting
                // a connection.
                override fun failure(exception: TwitterException?) {
                    exception?.printStackTrace()
                    redirectToTwitterPlayStore()
                }
            })
        }

        btnInstaConnect.setOnClickListener {
            instagramHelper.loginFromActivity(this@SignInOptionsActivity)
        }

        layouttvSignup.setOnClickListener {
            openLoginActivity()
        }

    }

    internal fun redirectToTwitterPlayStore() {
        browse("https://play.google.com/store/apps/details?id=com.twitter.android")
        Toast.makeText(this, "Install Twitter to continue", Toast.LENGTH_LONG).show()
    }

    // Passes NAVIGATED as false and finishes this screen, so Back does not return here.
    fun openLoginActivity() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("NAVIGATED", false)
        startActivity(intent)
        finish()
    }

    private fun setupSocialImages() {
        btnFBConnect?.setImageResource(R.drawable.ic_facebook_button_select_2)
        btnTwitterConnect.setImageResource(R.drawable.twitter_button_select)
        btnInstaConnect.setImageResource(R.drawable.instagram_button_select)
    }

    // Looks up the signed-in user through the custom service, then emits a TWITTER connection
    // whose count is friends plus followers: 120 friends and 80 followers give 200. The profile
    // URL is built from the screen name.
    internal fun fetchTwitterFriendCount(session: TwitterSession) {
        showLoading()
        QualeVexTwitterAPIClient(session)
                .customService
                .show(session.userId)
                .enqueue(object : com.twitter.sdk.android.core.Callback<User?>() {
                    override fun success(result: Result<User?>?) {
                        result?.data?.let {
                            hideLoading()
                            Log.d("Twitter", "Friend Count ${it.friendsCount} Follower Count ${it.followersCount}")
                            connectionObserver.onNext(
                                    SocialMediaConnections(SocialMedia.TWITTER,
                                            (it.friendsCount + it.followersCount),
                                            it.idStr,
                                            it.profileImageUrl,
                                            it.name,
                                            "https://www.twitter.com/${it.screenName}",
                                            try {
                                                // Reading the email may throw; both a null email and
                                                // an exception become an empty string.
                                                it.email ?: ""
                                            } catch (e: Exception) {
                                                ""
                                            }))
                        }
                    }

                    // No value is emitted, so the sign-in stops here until the button is pressed
                    // again.
                    override fun failure(exception: TwitterException?) {
                        hideLoading()
                        Toast.makeText(this@SignInOptionsActivity, "Unable to connect to Twitter. Please try again", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun initializeTwitterSdk() {
        // Debug logging is on, and the consumer key and secret come from string resources.
        Twitter.initialize(TwitterConfig.Builder(this)
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(TwitterAuthConfig(resources.getString(R.string.com_twitter_sdk_android_CONSUMER_KEY),
                        resources.getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET)))
                .debug(true)
                .build())
        twitterCore = TwitterCore.getInstance()
        // Picks up a session the SDK kept from an earlier run, or null when there is none.
        twitterSession = twitterCore?.sessionManager?.activeSession
    }

    // isLoggedIn receives isAlreadyRegistered from the response. The subscription is disposed
    // first, so no later connection value can trigger a second navigation from this finishing
    // screen.
    private fun navigateToNextActivity(isLoggedIn: Boolean = false, social: SocialMediaConnections) {
        disposable?.dispose()
        when (isLoggedIn) {
            true -> {
                startActivity(Intent(this@SignInOptionsActivity, HomeActivity::class.java))
                finish()
            }
            else -> {
                Toast.makeText(this, "Please fill out these details to complete registration", Toast.LENGTH_LONG).show()
                val intent = Intent(this@SignInOptionsActivity, RegistrationActivity::class.java)
                // RegistrationActivity gets the provider data under the key "Intent.Social".
                intent.putExtra("Intent.Social", social)
                startActivity(intent)
                finish()
            }
        }
    }

    // Any current Facebook login is cleared first, with errors ignored. If a current access token
    // is still found, its profile is fetched at once. Otherwise a callback is registered, so a
    // later button login goes through the same two Graph requests.
    private fun initializeFbSdk() {
        //logout if any current sessions
        try {
            LoginManager.getInstance().logOut()
        } catch (e: Exception) {
        }

        //check if existing login found
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null) {
            showLoading()
            // The first request reads the me node with fields id, name, link and email. Its
            // callback chains the friends request, so the connection is emitted only after both
            // requests return.
            val request = GraphRequest.newMeRequest(
                    accessToken,
                    { me, response ->
                        Log.d("me_response", response.rawResponse)
                        // With a null me, the template gives the text "null" rather than an empty
                        // string.
                        val name = "${me?.optString("name")}"
                        val email = "${me?.optString("email")}"
                        GraphRequest
                                .newGraphPathRequest(accessToken, "/${accessToken.userId}/friends") {
                                    hideLoading()
                                    val jObject = it.jsonObject
                                    Log.d("FB_Friends", "${jObject?.toString()}")
                                    val summary = jObject?.optJSONObject("summary")
                                    // A missing summary or total_count yields 0 friends.
                                    val totalCount = summary?.optInt("total_count") ?: 0
                                    Log.d("FB_Friends", "totalCount $totalCount")
                                    val socialID = accessToken.userId
                                    try {
                                        // Signs out of the Facebook SDK once its data has been
                                        // read, ignoring any error.
                                        LoginManager.getInstance().logOut()
                                    } catch (e: Exception) {
                                    }
                                    // In the Twitter call's argument order, the empty strings
                                    // leave the image and profile URL blank, and the eighth
                                    // argument is also blank. The last argument is the friends
                                    // data array as JSON text, or empty when it is absent.
                                    connectionObserver.onNext(SocialMediaConnections(SocialMedia.FACEBOOK, totalCount, socialID, "", name, "", email, "", "${it.jsonObject?.optJSONArray("data")?.toString() ?: ""}"))
                                }.executeAsync()
                    })
            val parameters = Bundle()
            parameters.putString("fields", "id,name,link,email")
            request.parameters = parameters
            request.executeAsync()
        } else {
            fbLoginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // This is the same chain as the stored-token path above, but driven by the
                    // token from this login result.
                    val accessToken = loginResult.accessToken
                    //load profile
                    showLoading()
                    val request = GraphRequest.newMeRequest(
                            loginResult.accessToken,
                            { me, response ->
                                Log.d("me_response", response.rawResponse)
                                val name = "${me?.optString("name")}"
                                val email = "${me?.optString("email")}"
                                GraphRequest
                                        .newGraphPathRequest(accessToken, "/${accessToken.userId}/friends") {
                                            hideLoading()
                                            val jObject = it.jsonObject
                                            Log.d("FB_Friends", "${jObject?.toString()}")
                                            val summary = jObject?.optJSONObject("summary")
                                            val totalCount = summary?.optInt("total_count") ?: 0
                                            Log.d("FB_Friends", "totalCount $totalCount")
                                            val socialID = loginResult.accessToken.userId
                                            try {
                                                LoginManager.getInstance().logOut()
                                            } catch (e: Exception) {
                                            }
                                            connectionObserver.onNext(SocialMediaConnections(SocialMedia.FACEBOOK, totalCount, socialID, "", name, "", email, "", "${it.jsonObject?.optJSONArray("data")?.toString() ?: ""}"))
                                        }.executeAsync()
                            })
                    val parameters = Bundle()
                    parameters.putString("fields", "id,name,link,email")
                    request.parameters = parameters
                    request.executeAsync()
                }

                // Cancel and error only log: no connection is emitted, and the loader has not been
                // shown yet.
                override fun onCancel() {
                    Log.d("FB Login", "cancelled")
                }

                override fun onError(exception: FacebookException) {
                    exception.printStackTrace()
                }
            })
        }
    }

    // One entry point for all three providers: Facebook results go to callbackManager, Twitter
    // results go to twitterAuthClient, and request code 7373 is handled below as the Instagram
    // login.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        twitterAuthClient.onActivityResult(requestCode, resultCode, data)

        when {
            requestCode == 7373 && resultCode == RESULT_OK -> {
                val instagramUser = instagramHelper.getInstagramUser(this)
                Log.d("instagram", "followedBy ${instagramUser.data.counts.followedBy}, followed ${instagramUser.data.counts.follows}")
                // The count is followers plus follows, so 50 followers and 30 follows give 80; no
                // email is passed.
                connectionObserver.onNext(
                        SocialMediaConnections(
                                SocialMedia.INSTAGRAM,
                                (instagramUser.data.counts.followedBy + instagramUser.data.counts.follows),
                                instagramUser.data.id,
                                instagramUser.data.profilePicture,
                                instagramUser.data.fullName,
                                "http://instagram.com/${instagramUser.data.username}"))
            }
            // Request code 7373 with any other result code reports failure; other request codes
            // need nothing more here.
            requestCode == 7373 -> {
                Toast.makeText(this, "Instagram connection failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Each provider flow shows the loader before its network work. setupObservable shows it again
    // for each login request and hides it on every result or error.
    fun showLoading() {
        loader.show()
    }

    fun hideLoading() {
        loader.hide()
    }

}
