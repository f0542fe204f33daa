/*
 * Shows the signed-in user's notifications in a swipe-to-refresh list and carries out what each
 * row asks for. refreshData fetches the list, caches it in the application's database and hands it
 * to the adapter. The two adapter callbacks set in onCreate send taps to friend or social-media
 * accept/decline calls, or to opening a friend's social page or saving them as a contact. Each
 * request is built from the stored session user ID, a Base64 form of Build.ID and the device
 * token, runs off the main thread and reports back on it. The swipe layout's refreshing flag
 * serves as the loading indicator, and most responses end with another refreshData.
 */
package com.qualevex.dashboard.notification

import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Patterns
import android.widget.Toast
import com.qualevex.QualeVexApplication
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.api.LoadProfileAPIResponse
import com.qualevex.data.models.NotificationModel
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.URLConfirmDialog
import com.qualevex.utils.addAsContact
import com.qualevex.utils.browse
import com.qualevex.utils.remove
import com.qualevex.utils.show
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import kotlinx.android.synthetic.main.activity_notifications.*
import org.jetbrains.anko.doAsync

/**
 * Keeps no state beyond the adapter; the session, token and location are read fresh from AppData
 * on every call.
 */
class NotificationActivity : AppCompatActivity() {

    /**
     * Created on first use, which is the assignment to the RecyclerView in onCreate, so the
     * callbacks set below attach to the same instance the list displays.
     */
    private val adapter: NotificationsAdapter by lazy { NotificationsAdapter(this)  }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)

        ivBack?.setOnClickListener { onBackPressed() }

        rvNotificationList?.adapter = adapter

        // Starts the first load as soon as the list has its adapter; the response is delivered
        // later on the main thread, so the callbacks below are already in place.
        refreshData()

        srlNotification?.setOnRefreshListener { refreshData() }

        // A type containing "friend" anywhere, ignoring case, counts as a friend request; every
        // other type is treated as a social-media share request keyed by socialMedia.
        adapter.onAcceptDeclineClick = { item, status ->
            if (item.notificationType.contains("friend", true)){
                respondToFriendRequest(item, status)
            }
            else{
                //When accepting, the profile is loaded first and the user confirms the URL or number being shared.
                //Cancelling the confirmation shows the prompt "Please update profile with correct details"
				if (status) {
					// With no session, an empty ID is used and the profile request is still sent.
					var userID = AppData(this).session?.user?.userID?:""
					// The confirmation dialog appears only after the profile load succeeds; a
					// failure other than a lost network ends without any message.
					this.loadProfileAndExecute(userID, { response ->
						this.showConfirmation(item, {
							// Picks the same session value the dialog displays, matching
							// socialMedia exactly in lower case; e.g. "twitter" sends twitterURL,
							// while any other value, "Twitter" included, sends an empty string.
							val url = when(item.socialMedia){
								"facebook" -> AppData(this).session?.user?.fbURL ?: ""
                                "instagram" -> AppData(this).session?.user?.instagramURL ?: ""
                                "twitter" -> AppData(this).session?.user?.twitterURL ?: ""
                                "contact" -> AppData(this).session?.user?.mobileNumber ?: ""
								else -> ""
							}
							// Runs only on confirmation, so the server receives the value the user
							// just saw.
							this.respondToSocialRequest(item, status, url)
						}, {
							Toast.makeText(this, "Please update profile with correct details", Toast.LENGTH_LONG).show()
						})
					}, { e ->
						if (e is UnknownHostException){
							Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
						}
					})
				}else
				{
					// A decline skips the profile load and the dialog and sends an empty value.
					this.respondToSocialRequest(item, status, "")
				}
            }
        }

        // The label lets the early return leave only this click handler.
        adapter.onItemClick = onItemClick@{ item ->

            if (item.shouldShowAcceptDecline() || item.notificationType.contains("friend", true)){
                // Rows still awaiting accept/decline, and all friend rows, act only through
                // onAcceptDeclineClick.
                return@onItemClick //return if showing accept decline
            }

            // The URL carried by the notification is preferred; only when it is missing, blank or
            // not a web URL is the friend's profile fetched for one.
            if (item.socialMedia.equals("facebook",true) || item.socialMedia.equals("twitter",true) || item.socialMedia.equals("instagram",true)){

                val smURL = item.socialMediaUrl

                // matches() needs the whole string to be a web URL, so text that merely contains a
                // URL is rejected.
                if (smURL != null && smURL.isNotBlank() && Patterns.WEB_URL.matcher(smURL).matches()){
                    this.browse(smURL, true)
                }
                else{
                    // Here socialMedia is matched ignoring case, as in the check above, so a
                    // value such as "Facebook" gets the Facebook URL.
                    this.loadProfileAndExecute(item.friendUserID, { response ->
                        val url = when(item.socialMedia.toLowerCase()){
                            "facebook" -> response.data.user.fbURL?:""
                            "instagram" -> response.data.user.instagramURL?:""
                            "twitter" -> response.data.user.twitterURL?:""
                            else -> ""
                        }

                        // The profile URL must pass the same check before the browser opens it.
                        if (url != null && url.isNotBlank() && Patterns.WEB_URL.matcher(url).matches()){
                            this.browse(url, true)
                        }
                        else{
                            // Reached when the friend's profile has no usable URL for that
                            // network, being empty or not a web URL.
                            Toast.makeText(this, "unable to open Social Media Page", Toast.LENGTH_LONG).show()
                        }
                    }, { e ->
                        if (e is UnknownHostException){
                            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }
            else if (item.socialMedia.equals("contact", true)){

                // Contact rows always fetch the friend's profile for the number and email; the
                // name comes from the notification itself.
                this.loadProfileAndExecute(item.friendUserID, { response ->
                    val mobileNumber = response.data.user.mobileNumber
                    val email = response.data.user.email
                    this.addAsContact(item.friendName, mobileNumber, email)
                }, { e ->
                    if (e is UnknownHostException){
                        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show()
                    }
                })

            }
        }
    }

    /**
     * Shows the loader at once and hides it on either outcome before the caller's callback runs.
     * Every error, network or not, is printed and passed on; the callers in this class react only
     * to UnknownHostException. friendUserID names the profile wanted, while the first argument
     * identifies the caller.
     */
    internal fun loadProfileAndExecute(friendUserID: String, successCallback: (LoadProfileAPIResponse) -> Unit, errorCallback: (Throwable) -> Unit){
	    this.showLoader()
	    // Base64.CRLF keeps the default line wrapping, so the encoded Build.ID ends with a
	    // carriage return and line feed; each request in this class encodes it the same way.
	    APIClient.apiService.loadProfile(
	        AppData(this@NotificationActivity).session?.user?.userID ?: "",
	        Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
            AppData(this@NotificationActivity).deviceToken,
            friendUserID,
            false,
            ""
	    ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
	        onError = {
	            this.hideLoader()
	            it.printStackTrace()
	            errorCallback(it)
	        },
	        onNext = { response ->
	            this.hideLoader()
	            successCallback(response)
	        }
	    )
    }

    /**
     * Sends the accept or decline for a social-media share, with the user's stored latitude and
     * longitude and the shared value. Codes 200 and 201 both count as success and show the same
     * message; any other code asks the user to try again, and the list reloads after every
     * response.
     */
    internal fun respondToSocialRequest(item: NotificationModel, status: Boolean, url: String){

        APIClient.apiService.respondSocialRequest(
            AppData(this@NotificationActivity).session?.user?.userID ?: "",
            Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
            AppData(this@NotificationActivity).deviceToken,
            AppData(this@NotificationActivity).latitude,
            AppData(this@NotificationActivity).longitude,
            item.friendUserID,
            item.socialMedia,
            status,
            url
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { response ->
                    this.hideLoader()
                    if (response.responsecode.equals("200", true)) {
                        // E.g. accepting a "facebook" request shows "Accepted Request for
                        // facebook".
                        Toast.makeText(this, "${if (status) "Accepted" else "Declined"} Request for ${item.socialMedia}", Toast.LENGTH_LONG).show()
                    }
                    else if(response.responsecode.equals("201", true)){
                        Toast.makeText(this, "${if (status) "Accepted" else "Declined"} Request for ${item.socialMedia}", Toast.LENGTH_LONG).show()
                    }
                    else{
                        Toast.makeText(this, R.string.try_again, Toast.LENGTH_LONG).show()
                    }
                    this.refreshData()
                },
                onError = {
                    this.hideLoader()

                    if (it is UnknownHostException){
                        // No reload follows an error, so the row stays as it was.
                        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show()
                    }
                    else {
                        Toast.makeText(this, R.string.reach_server_try_again, Toast.LENGTH_LONG).show()
                    }
                }
            )
    }

    /**
     * Builds the dialog's title and value by exact lower-case match on socialMedia; e.g.
     * "instagram" gives "Your Instagram URL is:" with the session's instagramURL. Any other value
     * gives an empty title and an empty value. Both callbacks pass to URLConfirmDialog unchanged.
     */
    internal fun showConfirmation(item: NotificationModel, onConfirmed: () -> Unit, onCancelled: () -> Unit){
        val title = when(item.socialMedia){
            "facebook" -> "Your Facebook URL is:"
            "twitter" -> "Your Twitter URL is:"
            "instagram" -> "Your Instagram URL is:"
            "contact" -> "Your Contact Number is:"
            else -> ""
        }
        val url = when(item.socialMedia){
            "facebook" -> AppData(this).session?.user?.fbURL ?: ""
            "instagram" -> AppData(this).session?.user?.instagramURL ?: ""
            "twitter" -> AppData(this).session?.user?.twitterURL ?: ""
            "contact" -> AppData(this).session?.user?.mobileNumber ?: ""
            else -> ""
        }
        URLConfirmDialog(this,title,"",url,onConfirmed, onCancelled).show()
    }

    /**
     * Shows the loader itself and sends status as the text "true" or "false". Only code 200 shows
     * a message, other codes stay silent, yet the list reloads after any response; every error,
     * network or not, gets the same message.
     */
    internal fun respondToFriendRequest(item: NotificationModel, status: Boolean){
        showLoader()
        APIClient.apiService.acceptDeclineFriendRequest(
            AppData(this@NotificationActivity).session?.user?.userID ?: "",
            Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
            AppData(this@NotificationActivity).deviceToken,
            AppData(this@NotificationActivity).latitude,
            AppData(this@NotificationActivity).longitude,
            item.friendUserID,
            status.toString()
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { response ->
                    this.hideLoader()
                    if (response.responsecode.equals("200", true))
                    {
                        Toast.makeText(this, "Friend Request ${if (status) "Accepted" else "Declined"}", Toast.LENGTH_LONG).show()
                    }
                    this.refreshData()
                },
                onError = {
                    this.hideLoader()

                    Toast.makeText(this, R.string.reach_server_try_again, Toast.LENGTH_LONG).show()
                }
            )
    }

    /**
     * Reloads the whole list. On code 200 the adapter takes the new list and the blank view is
     * hidden only for a non-empty list, so an empty 200 leaves whichever view was last shown. Any
     * other code, or an error, shows the blank view; both paths clear the refreshing flag.
     */
    private fun refreshData(){
        showLoader()
        APIClient.apiService.loadNotifications(
            AppData(this@NotificationActivity).session?.user?.userID ?: "",
            Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
            AppData(this@NotificationActivity).deviceToken
        ).subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext =  { response ->
                    hideLoader()
                    srlNotification?.isRefreshing = false
                    when (response.responsecode) {
                        "200" -> {

                            // The cache is replaced only when the application object is
                            // QualeVexApplication; delete-then-insert runs off the main thread so
                            // the stored notifications mirror this response.
                            if (application is QualeVexApplication) {
                                // deleteAll runs before insertList so rows from earlier loads do
                                // not remain beside the new ones.
                                doAsync {
                                    val database = (application as QualeVexApplication).database
                                    database.notificationsDao().deleteAll()
                                    database.notificationsDao().insertList(response.notifications.toMutableList())
                                }
                            }

                            // The adapter gets the list at once, without waiting for the database
                            // write.
                            adapter.items = response.notifications

                            if(response.notifications.size > 0){
                                this.hideBlankView()
                            }
                        }
                        else -> this.showBlankView()
                    }
                },
                onError = {
                    it.printStackTrace()
                    hideLoader()
                    srlNotification?.isRefreshing = false
                    Toast.makeText(this, R.string.try_again, Toast.LENGTH_LONG).show()
                    this.showBlankView()
                }
            )

    }

    /**
     * The swipe layout's spinner is the only loading indicator used by every request here.
     */
    private fun showLoader(){
        srlNotification?.isRefreshing = true
    }

    internal fun hideLoader(){
        srlNotification?.isRefreshing = false
    }

    /**
     * hideBlankView makes the opposite pair of calls; refreshData is the only caller of either.
     */
    internal fun showBlankView(){
        srlNotification?.remove()
        blankLayout?.show()
    }

    internal fun hideBlankView(){
        srlNotification?.show()
        blankLayout?.remove()
    }
}
