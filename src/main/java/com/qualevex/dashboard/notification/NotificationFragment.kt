/*
 * Shows the signed-in user's notifications in a swipe-to-refresh list and acts on taps.
 * Accept/decline taps on friend requests go to the friend-request endpoint. Accepting a social
 * request first loads the profile and shows a confirmation dialog with the value to share, while
 * declining sends it at once. Item taps open a friend's profile, a social page or an add-contact
 * flow, loading the friend's profile when needed. Each call goes through APIClient with RxJava and
 * delivers on the main thread, with the refresh spinner used as the loader, and rootView from
 * onCreateView is the one path every UI helper uses.
 */
package com.qualevex.dashboard.notification

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.api.LoadProfileAPIResponse
import com.qualevex.api.NotificationResponse
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.User
import com.qualevex.data.models.NotificationModel
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.URLConfirmDialog
import com.qualevex.utils.addAsContact
import com.qualevex.utils.remove
import com.qualevex.utils.show
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import kotlinx.android.synthetic.main.fragment_notification.view.*
import org.jetbrains.anko.support.v4.browse

class NotificationFragment : Fragment() {
  /**
   * Host context saved in onAttach; onResume and onDestroyView check it for HomeActivity to change
   * the shared header and notification bar.
   */
  var mContext: Context? = null
  /**
   * Built once, on first access, from the attached context; whatever that first access yields,
   * null included, is kept for the fragment's lifetime, and every request reads the session user,
   * device token and location from it.
   */
  val appData by lazy { context?.let { AppData(it) } }
  /**
   * SystemClock.elapsedRealtime() value of the last friend response that was let through;
   * respondToFriendRequest compares against it to drop taps within 3000 ms.
   */
  var lastClickTime: Long = 0

  companion object {
    @JvmStatic
    fun newInstance(): NotificationFragment = NotificationFragment().apply {
      arguments = Bundle().apply {

      }
    }
  }

  private var rootView: View? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.apply {

    }
  }

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    mContext = context
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflated without attaching to the container, since the fragment manager adds it; every later
    // view lookup goes through this stored root.
    rootView = inflater.inflate(R.layout.fragment_notification, container, false)
    return rootView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // First access creates the lazy NotificationsAdapter with the host activity and this fragment.
    rootView?.rvNotificationList?.adapter = adapter

    rootView?.rvNotificationList?.adapter = adapter
    // Initial load; pull-to-refresh reruns the same load.
    refreshData()
    rootView?.srlNotification?.setOnRefreshListener {
      refreshData()
    }

    // A notificationType containing "friend" in any case counts as a friend request; every other
    // type is a social-media share request.
    adapter.onAcceptDeclineClick = { notification: NotificationModel, isAccepted: Boolean ->
      if (notification.notificationType.contains("friend", true)) {
        respondToFriendRequest(notification, isAccepted)
      } else {
        if (isAccepted) {
          // The response passed in is not read: both the dialog and the URL sent come from the
          // session user in appData, matched on the exact lowercase socialMedia value, so
          // "Facebook" would send an empty URL.
          loadProfileAndExecute(appData?.session?.user?.userID ?: "", { userResponse: LoadProfileAPIResponse ->
            showConfirmation(
                notification = notification,
                onConfirmed = {
                  val url: String = when (notification.socialMedia) {
                    "facebook" -> appData?.session?.user?.fbURL
                    "twitter" -> appData?.session?.user?.twitterURL
                    "instagram" -> appData?.session?.user?.instagramURL
                    "contact" -> appData?.session?.user?.mobileNumber
                    else -> ""
                  } ?: ""
                  respondToSocialRequest(notification, isAccepted, url)
                },
                onCancelled = {
                  Toast.makeText(activity, "Please update profile with correct details", Toast.LENGTH_LONG).show()
                }
            )
          }, { error: Throwable ->
            if (error is UnknownHostException) {
              // Only a missing-host error gets a toast; other failures are printed inside
              // loadProfileAndExecute and otherwise dropped.
              Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
            }
          })
        } else {
          // Declining skips the profile load and dialog and sends an empty URL.
          respondToSocialRequest(notification, isAccepted, "")
        }
      }
    }

    // Friend notifications open the friend's profile; anything else is handled only when it no
    // longer needs an accept/decline answer.
    adapter.onItemClick = {
      if (it.notificationType.contains("friend", true))
        loadProfileAndExecute(it.friendUserID, { user ->
          showProfile(user.data.user)
        }, { error: Throwable ->
          if (error is UnknownHostException) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
          }
        })
      else if (!it.shouldShowAcceptDecline()) {
        if (it.notificationType.contains("friend", true))
          loadProfileAndExecute(it.friendUserID, { user ->
            showProfile(user.data.user)
          }, { error: Throwable ->
            if (error is UnknownHostException) {
              Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
            }
          })
        else
          when {
            // Social names are matched here ignoring case, and a notification whose socialMediaUrl
            // passes the WEB_URL pattern opens straight away without a network call.
            it.socialMedia.equals("facebook", true) or it.socialMedia.equals("twitter", true) or it.socialMedia.equals("instagram", true) -> {

              val socialMediaUrl = it.socialMediaUrl ?: ""
              if (socialMediaUrl.isNotBlank() && android.util.Patterns.WEB_URL.matcher(socialMediaUrl).matches()) {
                // Second argument is anko's newTask flag, so the browser starts in a new task.
                browse(socialMediaUrl, true)
              } else {
              // Fallback: fetch the friend's profile and pick the URL matching the lowercased
              // socialMedia name.
              loadProfileAndExecute(it.friendUserID, { user: LoadProfileAPIResponse ->
                when (it.socialMedia.toLowerCase()) {
                  "facebook" -> user.data.user.fbURL

                  "twitter" -> user.data.user.twitterURL
                  "instagram" -> user.data.user.instagramURL
                  else -> ""
                }.apply {

                  // Null, blank or non-URL values all end in the same toast.
                  if (this.isNullOrBlank() || !android.util.Patterns.WEB_URL.matcher(this).matches()) {
                    Toast.makeText(activity, "unable to open Social Media Page", Toast.LENGTH_LONG).show()
                  } else {
                    browse(this, true)
                  }
                }
              }, { error: Throwable ->
                if (error is UnknownHostException) {
                  Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
                }
              })
            }
          }

          // Name comes from the notification, number and email from the freshly loaded profile;
          // socialMedia values matching none of these branches do nothing on tap.
          it.socialMedia.equals("contact", true) -> {
            loadProfileAndExecute(it.friendUserID, { user ->
              val number = user.data.user.mobileNumber
              val email = user.data.user.email
              val name = it.friendName
              context?.addAsContact(name, number, email)
            }, { error: Throwable ->
              if (error is UnknownHostException) {
                Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show()
              }
            })
          }
        }
      }
    }
  }


  /**
   * Each time the screen returns, the HomeActivity header is set to the notifications title with a
   * back button and the notification bar is hidden; onDestroyView shows the bar again.
   */
  override fun onResume() {
    super.onResume()
    val ctx = mContext
    if (ctx is HomeActivity) {
      ctx.run {
        setHeaderTitle(resources.getText(R.string.title_notifications).toString())
        displayBack()
        hideNotificationLayout()
      }
    }
    // The cast throws if the host is not HomeActivity, and the empty catch lets the screen carry
    // on without the chat icon change.
    try {
      (activity as HomeActivity).hideChatIcon()
    } catch (e: Exception) {

    }
  }

  override fun onDestroyView() {
    val ctx = mContext
    if (ctx is HomeActivity) {
      ctx.showNotificationLayout()
    }
    super.onDestroyView()
  }

  /**
   * The userID argument is the profile to fetch and goes out as friend_user_id, while userId is
   * always the session user; add_friend=false keeps the request a plain lookup. The spinner goes
   * off before either callback runs, errors are printed before being passed on, and the device id
   * is Build.ID Base64-encoded with CRLF line endings, which include a trailing line break.
   */
  fun loadProfileAndExecute(userID: String, onSuccess: (response: LoadProfileAPIResponse) -> Unit, onError: (Throwable) -> Unit) {
    showLoader()
    APIClient.apiService
        .loadProfile(
            userId = appData?.session?.user?.userID ?: "",
            device_id = Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF),
            device_token = appData?.deviceToken ?: "",
            friend_user_id = userID,
            add_friend = false,
            friend_req_type = ""
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onError = { error: Throwable ->
              hideLoader()
              error.printStackTrace()
              onError(error)
            },
            onNext = { response: LoadProfileAPIResponse ->
              hideLoader()
              onSuccess(response)
            }
        )
  }

  /**
   * Falls back to the corrupted_qr_code toast when the user is null or the host is not
   * HomeActivity, and does nothing when the fragment has no context; a first name of X gives the
   * title "X's Profile".
   */
  fun showProfile(user: User?) {
    Log.d("showProfile", "Show profile called")
    context?.let {
      Log.d("showProfile", "context not null")
      if (user != null && it is HomeActivity) {
        Log.d("showProfile", "it is HomeActivity, user not null")
        it.showFriendProfileFrag(user, user.firstName + "'s Profile", false)
      } else {
        Log.d("showProfile", "long toast")
        Toast.makeText(activity, R.string.corrupted_qr_code, Toast.LENGTH_LONG).show()
      }
    }
    Log.d("showProfile", "out")
  }

  /**
   * Does not turn the spinner on itself, only off; the status flag and the shared URL go to the
   * server together. Codes "200" and "201" give the same toast, e.g. accepting twitter shows
   * "Accepted Request for twitter", any other code shows try_again, and the list reloads after
   * every response but not after an error.
   */
  fun respondToSocialRequest(notification: NotificationModel, isAccepted: Boolean, url: String) {
    APIClient.apiService
        .respondSocialRequest(
            userId = appData?.session?.user?.userID ?: "",
            device_id = Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF),
            device_token = appData?.deviceToken ?: "",
            latitude = appData?.latitude ?: "",
            longitude = appData?.longitude ?: "",
            friendUserId = notification.friendUserID,
            socialMedia = notification.socialMedia,
            status = isAccepted,
            social_media_url = url
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onError = {
              hideLoader()
              if (it is UnknownHostException)
                Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
              else
                Toast.makeText(activity, R.string.reach_server_try_again, Toast.LENGTH_LONG).show()
            },
            onNext = { response ->
              hideLoader()
              if (response.responsecode.equals("200", true)) {
                val text = (if (isAccepted) "Accepted" else "Declined") + " Request for " + notification.socialMedia
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show()

              } else if (response.responsecode.equals("201", true)) {
                val text = (if (isAccepted) "Accepted" else "Declined") + " Request for " + notification.socialMedia
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
              } else {
                Toast.makeText(activity, R.string.try_again, Toast.LENGTH_LONG).show()
              }
              refreshData()
            }
        )
  }

  /**
   * Message and value are picked by the exact socialMedia string, so an unknown type shows a blank
   * message and value; the submit and cancel callbacks are passed to the dialog unchanged.
   */
  fun showConfirmation(notification: NotificationModel, onConfirmed: () -> Unit, onCancelled: () -> Unit) {
    URLConfirmDialog(
        context = context,
        message = when(notification.socialMedia) {
          "facebook" -> "Your Facebook URL is:"
          "twitter" -> "Your Twitter URL is:"
          "instagram" -> "Your Instagram URL is:"
          "contact" -> "Your Contact Number is:"
          else -> ""
        },
        url = when(notification.socialMedia) {
          "facebook" -> appData?.session?.user?.fbURL
          "twitter" -> appData?.session?.user?.twitterURL
          "instagram" -> appData?.session?.user?.instagramURL
          "contact" -> appData?.session?.user?.mobileNumber
          else -> ""
        } ?: "",
        onSubmit = onConfirmed,
        onCancel = onCancelled
    ).show()
  }

  /**
   * The time is stored before the request starts, so a second tap is also dropped while the first
   * is in flight; e.g. taps at 10000 ms and 11500 ms send only one request.
   */
  fun respondToFriendRequest(notification: NotificationModel, isAccepted: Boolean) {
    // ignore repeated taps within 3 seconds
    if (SystemClock.elapsedRealtime() - lastClickTime >= 3000) {
      lastClickTime = SystemClock.elapsedRealtime()

      showLoader()
      APIClient.apiService
          .acceptDeclineFriendRequest(
              userId = appData?.session?.user?.userID ?: "",
              device_id = Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF),
              device_token = appData?.deviceToken ?: "",
              latitude = appData?.latitude ?: "",
              longitude = appData?.longitude ?: "",
              friendUserId = notification.friendUserID,
              status = isAccepted.toString()
          )
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeBy(
              onError = {
                hideLoader()
                Toast.makeText(activity, R.string.reach_server_try_again, Toast.LENGTH_LONG).show()
              },
              onNext = { response ->
                hideLoader()
                if (response.responsecode.equals("200", true)) {
                  // Only "200" is treated as success, and only an accept goes on to load and open
                  // the new friend's profile; other codes skip the toast and just reload the list.
                  Toast.makeText(activity, "Friend Request " + (if (isAccepted) "Accepted" else "Declined"), Toast.LENGTH_LONG).show()
                  if (isAccepted)
                    loadProfileAndExecute(notification.friendUserID, { user ->
                      showProfile(user?.data?.user)
                    }, {
                      it.printStackTrace()
                      Toast.makeText(activity, "Couldn't load user profile. Please try after some time.", Toast.LENGTH_LONG).show()
                    })
                }
                refreshData()
              }
          )
    }
  }

  /**
   * Lazy so it is created on first use in onViewCreated, when the fragment is attached to its
   * activity.
   */
  private val adapter by lazy { NotificationsAdapter(activity, this) }

  /**
   * Runs on Schedulers.single(), so overlapping refreshes are handled one after another on one
   * shared thread before results come back to the main thread.
   */
  fun refreshData() {
    showLoader()
    APIClient.apiService.loadNotifications(
        userId = appData?.session?.user?.userID ?: "",
        device_id = Base64.encodeToString(Build.ID.toByteArray(), Base64.CRLF),
        device_token = appData?.deviceToken ?: ""
    )
        .subscribeOn(Schedulers.single())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onError = {
              it.printStackTrace()
              hideLoader()
              try {
                // The try/catch keeps a response that arrives after the view is gone from crashing
                // the fragment.
                rootView?.srlNotification?.run {
                  isRefreshing = false
                }
                Toast.makeText(activity, R.string.try_again, Toast.LENGTH_LONG).show()
                showBlankView()
              } catch (ex: Exception) {
                ex.printStackTrace()
              }
            },
            onNext = { response: NotificationResponse ->
              hideLoader()
              try {
                rootView?.srlNotification?.run {
                  isRefreshing = false
                }
                // Any code other than "200" swaps the list for the empty-state view.
                if (response.responsecode != "200") {
                  showBlankView()
                } else {
                  // Results go into a new list assigned to the adapter, replacing everything shown
                  // before.
                  val list = ArrayList<NotificationModel>()
                  for (noti in response.notifications) {
                    if (noti.notificationType.contains("")) {
                      list.add(noti)
                    }
                  }
                  adapter.items = list
                  // An empty list does not call showBlankView, so the empty-state view changes
                  // only if an earlier load set it.
                  if (adapter.items.size > 0) hideBlankView()
                }
              }catch (ex: Exception){
                ex.printStackTrace()
                showBlankView()
              }
            }
        )
  }

  /**
   * The SwipeRefreshLayout spinner doubles as the loading indicator for every request; the call is
   * guarded since it can run when no view exists.
   */
  private fun showLoader() {
    try {
      rootView?.srlNotification?.run {
        isRefreshing = true
      }
    } catch (ex: Exception) {
      ex.printStackTrace()
    }
  }

  /**
   * Public, unlike showLoader, and called first in every response callback so the spinner stops on
   * both success and failure.
   */
  fun hideLoader() {
    try {
      rootView?.srlNotification?.run {
        isRefreshing = false
      }
    } catch (ex: Exception) {
      ex.printStackTrace()
    }
  }

  /**
   * Swaps the list container for blankLayout and fills in the no_notifications text; hideBlankView
   * reverses the swap.
   */
  private fun showBlankView() {
    rootView?.srlNotification?.remove()
    rootView?.blankLayout?.show()
    rootView?.blankLayout?.textView?.text = getString(R.string.no_notifications)
  }

  private fun hideBlankView() {
    rootView?.srlNotification?.show()
    rootView?.blankLayout?.remove()
  }

}
