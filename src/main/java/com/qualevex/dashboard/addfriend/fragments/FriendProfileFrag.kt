/*
 * Shows another user's profile (avatar, bio, stats, social links, six photo slots and
 * friend-request controls) and opens a chat with that user. onCreateView starts refreshData, whose
 * result replaces user and sixphotos (the setter redraws the slots) and then reruns initViews and
 * changeRequestIcon. onActivityCreated also runs initViews, using the user from the arguments.
 * onCreate registers chat listeners and starts the chat-user lookup that fills selectedQBUsers,
 * which the chat button later matches against the dialogs fetched in loadDialogsFromQb. Server
 * calls go through APIClient on Rx schedulers, and reloads tied to the view are held in
 * viewDisposables until onDestroyView.
 */
package com.qualevex.dashboard.addfriend.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.constraint.Group
import android.support.v4.app.Fragment
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alexvasilkov.gestures.animation.ViewPositionAnimator
import com.alexvasilkov.gestures.commons.circle.CircleGestureImageView
import com.alexvasilkov.gestures.commons.circle.CircleImageView
import com.alexvasilkov.gestures.transition.GestureTransitions
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator
import com.alexvasilkov.gestures.views.GestureImageView
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.dashboard.profile.SixPhoto
import com.qualevex.data.Gender
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.quickblox.ChatActivity
import com.qualevex.quickblox.ChatHelper
import com.qualevex.quickblox.QbDialogHolder
import com.qualevex.quickblox.managers.DialogsManager
import com.qualevex.quickblox.qb.QbChatDialogMessageListenerImp
import com.qualevex.ui.dialogs.ConfirmDialogFriendRequest
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.ui.dialogs.URLConfirmDialog
import com.qualevex.utils.CircleTransform
import com.qualevex.utils.NetworkUtil
import com.qualevex.utils.addAsContact
import com.qualevex.utils.hideKeyboard
import com.jakewharton.rxbinding2.view.RxView
import com.quickblox.chat.QBChatService
import com.quickblox.chat.QBIncomingMessagesManager
import com.quickblox.chat.QBSystemMessagesManager
import com.quickblox.chat.exception.QBChatException
import com.quickblox.chat.listeners.QBChatDialogMessageListener
import com.quickblox.chat.listeners.QBSystemMessageListener
import com.quickblox.chat.model.QBChatDialog
import com.quickblox.chat.model.QBChatMessage
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.core.request.QBRequestGetBuilder
import com.quickblox.sample.core.utils.SharedPrefsHelper
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.varunest.sparkbutton.SparkButton
import com.wang.avi.AVLoadingIndicatorView
import com.warkiz.widget.IndicatorSeekBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.support.v4.browse
import kotlin.text.Charsets

class FriendProfileFrag : Fragment() {

    private val TAG: String = FriendProfileFrag::class.java.simpleName
    internal var rootView: View? = null
    /**
     * Request code handed to each of the three ChatActivity.startForResult calls in this class,
     * whether the dialog was found among the fetched dialogs, in the dialog holder, or newly
     * created.
     */
    private val REQUEST_DIALOG_ID_FOR_UPDATE: Int = 165
    private var dialogsManager: DialogsManager? = null
    private var requestBuilder: QBRequestGetBuilder? = null
    /**
     * Set to an empty list in onCreate. loadUsersFromQb appends the friend's chat user and the
     * stored session chat user. loadDialogsFromQb needs at least two entries and reads indices 0
     * and 1 as the pair whose shared dialog it looks for.
     */
    lateinit var selectedQBUsers: ArrayList<QBUser>
    private var isProcessingResultInProgress: Boolean = false
    private var allDialogsMessagesListener: QBChatDialogMessageListener? = null
    /**
     * Backing store for user. A null here makes the next read of user fall back to the "user"
     * argument.
     */
    private var userField: User? = null

    /**
     * Lazy, so the first read decides the value for the fragment's lifetime: if that read happens
     * while context is null, appData stays null and the calls that use appData?. send empty
     * strings.
     */
    val appData: AppData? by lazy { context?.let { AppData(it) } }
    /**
     * Built on first showLoader or hideLoader with the activity attached at that moment; later
     * calls reuse that dialog.
     */
    val loader: LoaderDialog by lazy { LoaderDialog(activity) }

    /**
     * Public view of the photo list. Assigning null is ignored and keeps the previous list and
     * slots on screen; a non-null list is stored and drawn at once through SetSixPhotos, so the
     * fragment's view must exist when it is set.
     */
    var sixphotos: ArrayList<SixPhoto>?
        get() = sixphotosField
        set(sixphotoslist) {
            if (sixphotoslist != null) {
                sixphotosField = sixphotoslist
                SetSixPhotos(sixphotosField!!)
            }
        }
    /**
     * Reading this while it is null starts a profile reload. The read itself still returns null,
     * and the field is filled only when that reload's onNext assigns sixphotos.
     */
    private var sixphotosField: ArrayList<SixPhoto>? = null
        get() {
            if (field == null) {
                refreshData()
            }
            return field
        }

    /**
     * On first read the user comes from the "user" argument cast to User, so the fragment must be
     * created with that argument. After refreshData assigns a server copy, reads return that copy
     * instead.
     */
    var user: User?
        get() {
            if (userField == null) {
                userField = arguments?.getSerializable("user") as User
            }
            return userField
        }
        set(value) {
            userField = value
        }

    /**
     * Both are set in onAttach. mContext gates the block, unfriend, favourite and seen calls, and
     * mInter drives the drawer in onResume.
     */
    private var mContext: Context? = null
    private var mInter: DashboardViewInter? = null

    /**
     * The managers are kept so that onDestroy removes the listeners from the same managers they
     * were added to. They stay null when onCreate found no connection, and onDestroy's safe calls
     * then do nothing.
     */
    private var incomingMessagesManager: QBIncomingMessagesManager? = null
    private var systemMessagesManager: QBSystemMessagesManager? = null
    private var systemMessagesListener: SystemMessagesListener? = null
    private var tapTimerThread: Thread? = null
    /**
     * The red-dot polling thread from RunTimer. Each initViews run replaces it after interrupting
     * the one before.
     */
    private var redDotTimerThread: Thread? = null
    // Profile reloads and the photo calls that lead to one, still running when the view goes;
    // cleared in onDestroyView.
    private val viewDisposables = CompositeDisposable()

    /**
     * Avatar viewer animator. It is set only when the user has an image URL, and the iv_cancel tap
     * unwraps it with !!.
     */
    private var imageAnimator: ViewsTransitionAnimator<*>? = null
    /**
     * Center-photo viewer animator. initViews and SetPicToCenterImage both rebuild it, and the
     * newest one is the one opened and closed by taps.
     */
    private var imageAnimator_sixmain: ViewsTransitionAnimator<*>? = null

    /**
     * Copied from user.name in initViews and passed to ChatActivity.startForResult in every chat
     * path.
     */
    private var userName: String = ""

    /**
     * Mirrors the avatar viewer's animation position (0 closed, 1 fully open) onto its overlay.
     * The background and close button fade with position: at 0.4 both are visible with alpha 0.4,
     * and at 0 the background is hidden.
     */
    private fun applyFullImageState(position: Float, isLeaving: Boolean) {
        rootView?.findViewById<View>(R.id.demo_full_background)!!.visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        rootView?.findViewById<View>(R.id.demo_full_background)!!.alpha = position
        rootView?.findViewById<ImageView>(R.id.iv_cancel)!!.visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.iv_cancel)!!.alpha = position

        // Overrides the iv_cancel visibility set two lines up. The net rule is that the close
        // button and full image are hidden only when position is 0 while leaving; at 0 while
        // entering they stay visible at alpha 0.
        rootView?.findViewById<ImageView>(R.id.iv_cancel)!!.visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE
        rootView?.findViewById<GestureImageView>(R.id.demo_full_image)!!.visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Same overlay logic as applyFullImageState, but for the center six-photo viewer and its own
     * background, close button and full image.
     */
    private fun applyFullImageState_sixphotos(position: Float, isLeaving: Boolean) {
        rootView?.findViewById<View>(R.id.demo_full_background_six_user)!!.visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        rootView?.findViewById<View>(R.id.demo_full_background_six_user)!!.alpha = position
        rootView?.findViewById<ImageView>(R.id.iv_cancel_six_user)!!.visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        rootView?.findViewById<ImageView>(R.id.iv_cancel_six_user)!!.alpha = position

        rootView?.findViewById<ImageView>(R.id.iv_cancel_six_user)!!.visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE
        rootView?.findViewById<CircleGestureImageView>(R.id.demo_full_image_six_user)!!.visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Binds the current user to every view and wires the taps. It runs from onActivityCreated and
     * again after each successful refreshData, so everything here must tolerate repeat runs: click
     * listeners are replaced, while each run adds new RxView click subscriptions. It needs
     * getView() to be non-null.
     */
    private fun initViews() {

        // Starts a new background thread each time initViews runs, interrupting the one started
        // before; onDestroy interrupts the last.
        RunTimer()


        // Rebuilt on every run. The rule "type" eq "3" is the filter that loadDialogsFromQb passes
        // to ChatHelper.getDialogs.
        requestBuilder = QBRequestGetBuilder()
        requestBuilder!!.addRule("type", "eq", "3")

        // A null or blank imgURL loads the bundled placeholder asset instead, and the drawable
        // placeholder shows while the network image loads.
        rootView?.findViewById<CircleImageView>(R.id.ivFriendProfileImage)?.let { image ->
            Picasso.get()
                    .load(if (user?.imgURL.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else user?.imgURL)
                    .transform(CircleTransform())
                    .placeholder(R.drawable.ic_placeholder_icon)
                    .into(image)


        }


        // The full-screen avatar viewer is wired only when an image URL exists; without one, no
        // animator is built and the avatar gets no tap handler here.
        if (!(user?.imgURL.isNullOrBlank())) {
            var view = getView()!!.findViewById<GestureImageView>(R.id.demo_full_image)
            val imageView = rootView?.findViewById<CircleImageView>(R.id.ivFriendProfileImage)
            // Links the small circular avatar to the full-screen gesture view, so the animation
            // grows from the thumbnail's on-screen bounds.
            imageAnimator = GestureTransitions.from<Any>(imageView!!).into(view)
            imageAnimator!!.addPositionUpdateListener(object : ViewPositionAnimator.PositionUpdateListener {
                override fun onPositionUpdate(f: Float, z: Boolean) {
                    applyFullImageState(f, z)
                }
            })

            rootView?.findViewById<CircleImageView>(R.id.ivFriendProfileImage)?.setOnClickListener {


                var animator = this.imageAnimator!!
                // enterSingle(true) animates open from the thumbnail; the position updates it
                // emits reach applyFullImageState.
                animator!!.enterSingle(true)
            }
        }

        // The close button reverses the same animator that the avatar tap opened.
        rootView?.findViewById<ImageView>(R.id.iv_cancel)?.setOnClickListener {

            var animator = this.imageAnimator!!
            animator!!.exit(true)

        }


        // A connectivity status of 0 shows the no-internet toast. Otherwise dialogs are fetched
        // with clearDialogHolder true, so the dialog holder is emptied and refilled; the first
        // argument only records whether cached dialogs existed.
        rootView?.findViewById<ImageView>(R.id.ivChat)?.setOnClickListener(View.OnClickListener {
            if (NetworkUtil.getConnectivityStatus(context) == 0) {
                val toast = Toast.makeText(this.activity, R.string.no_internet, Toast.LENGTH_LONG)
                toast.show()
            } else
                run {

                    if (QbDialogHolder.getInstance().dialogs.size > 0) {
                        loadDialogsFromQb(true, true)
                    } else {
                        loadDialogsFromQb(false, true)
                    }

                }
        })

        rootView?.findViewById<TextView>(R.id.tvFriendName)?.text = user?.userName
        // A null bio throws here, so the server and the argument must supply a bio (empty
        // allowed). An empty bio hides the bio view instead of showing a blank line.
        if (user?.bio == null) {
            throw NullPointerException()
        } else {
            if (user?.bio!!.isNotEmpty()) {
                rootView?.findViewById<TextView>(R.id.tvFriendBio)?.visibility = View.VISIBLE

                rootView?.findViewById<TextView>(R.id.tvFriendBio)?.text = user?.bio
            } else {
                rootView?.findViewById<TextView>(R.id.tvFriendBio)?.visibility = View.GONE
            }
        }
        // Rank, points and worth are shown exactly as the strings the user carries.
        rootView?.findViewById<TextView>(R.id.tvFameRankVal)?.text = user?.rank
        rootView?.findViewById<TextView>(R.id.tvPointsVal)?.text = user?.points
        rootView?.findViewById<TextView>(R.id.tvWorthVal)?.text = user?.worth
        rootView?.findViewById<TextView>(R.id.tvWorthVal)?.text = user?.worth
        rootView?.findViewById<TextView>(R.id.tvAddFriendInstruction)?.text = resources.getString(R.string.add_to_social_media, user?.name)
        // Approachability arrives as text. "7.5" sets progress 7.5, while null or non-numeric text
        // such as "high" falls back to 0.
        rootView?.findViewById<IndicatorSeekBar>(R.id.sbApproachability)?.let { seekArc ->
            val approachability = user?.approachability
            val approachValue: Float = approachability?.toFloatOrNull() ?: 0f
            seekArc.setProgress(approachValue)
        }
        // A discloseGender of "0" (any case) hides the gender background. Otherwise Gender.MALE
        // gets the blue box, and any other gender, including null, gets the other box.
        val genderHidden = user?.discloseGender
        if (genderHidden != null && genderHidden.equals("0", ignoreCase = true)) {
            rootView?.findViewById<ImageView>(R.id.ivFriendProfileCircleBg)?.visibility = View.GONE
        } else {
            if (user?.gender == Gender.MALE) {
                rootView?.findViewById<ImageView>(R.id.ivFriendProfileCircleBg)?.setImageResource(R.drawable.ic_profile_blue_box)
            } else {
                rootView?.findViewById<ImageView>(R.id.ivFriendProfileCircleBg)?.setImageResource(R.drawable.ic_profile_box_4)

            }
        }

        // A social icon becomes selected and clickable only when its URL is non-blank and isFriend
        // is true. The 100 ms debounce turns a burst of taps into one action fired 100 ms after
        // the last tap; failing either test shows the deselected icon.
        if (user?.fbURL.isNullOrBlank().not() && user?.isFriend == true) {
            rootView?.findViewById<ImageView>(R.id.ivFb)?.setImageResource(R.drawable.ic_faceboo_select)
            rootView?.findViewById<ImageView>(R.id.ivFb)?.let { x ->
                RxView.clicks(x).map { Unit }
                        .debounce(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            performSocialMediaAction("facebook")
                        }
            }
        } else {
            rootView?.findViewById<ImageView>(R.id.ivFb)?.setImageResource(R.drawable.ic_facebook_deselect)
        }

        if (user?.instagramURL.isNullOrBlank().not() && user?.isFriend == true) {
            rootView?.findViewById<ImageView>(R.id.ivInsta)?.setImageResource(R.drawable.ic_instagram_select)
            rootView?.findViewById<ImageView>(R.id.ivInsta)?.let { x ->
                RxView.clicks(x).map { Unit }
                        .debounce(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            performSocialMediaAction("instagram")
                        }
            }
        } else {
            rootView?.findViewById<ImageView>(R.id.ivInsta)?.setImageResource(R.drawable.ic_instagram_deselect)
        }

        if (user?.twitterURL.isNullOrBlank().not() && user?.isFriend == true) {
            rootView?.findViewById<ImageView>(R.id.ivTwitter)?.setImageResource(R.drawable.ic_twitter_select)
            rootView?.findViewById<ImageView>(R.id.ivTwitter)?.let { x ->
                RxView.clicks(x).map { Unit }
                        .debounce(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            performSocialMediaAction("twitter")
                        }
            }
        } else {
            rootView?.findViewById<ImageView>(R.id.ivTwitter)?.setImageResource(R.drawable.ic_twitter_deselect)
        }

        // The contact icon also needs shareMobile to parse as true: "true" or "TRUE" qualifies,
        // while "1" or null does not.
        if (!(user?.mobileNumber.isNullOrBlank()) && user?.isFriend == true && true == user?.shareMobile?.toBoolean()) {
            rootView?.findViewById<ImageView>(R.id.ivContact)?.setImageResource(R.drawable.ic_contact_select)
            rootView?.findViewById<ImageView>(R.id.ivContact)?.let { x ->
                RxView.clicks(x).map { Unit }
                        .debounce(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            performSocialMediaAction("contact")
                        }
            }
        } else {
            rootView?.findViewById<ImageView>(R.id.ivContact)?.setImageResource(R.drawable.ic_contact_deselect)
        }


        // A null name throws here, so a user without a name stops initViews before the request
        // controls below are set.
        userName = user?.name?: throw NullPointerException()

        // "received" is matched ignoring case here. Only then do the accept and decline buttons
        // show, with instruction text naming the requester; any other status hides them and
        // restores the add-to-social-media text.
        if (user?.friendRequestStatus.equals("received", true)) {
            rootView?.findViewById<Group>(R.id.groupAcceptDecline)?.visibility = View.VISIBLE

            rootView?.findViewById<TextView>(R.id.tvAddFriendInstruction)?.text = resources.getString(R.string.friend_request_instructions, user?.name)

            // Accept sends true and Decline sends false through respondToFriendRequest, which
            // reloads the profile afterwards, so the group hides once the status changes.
            rootView?.findViewById<Button>(R.id.btnAccept)?.let { button ->
                RxView.clicks(button).map { Unit }.subscribe {
                    respondToFriendRequest(true)
                }

            }

            rootView?.findViewById<Button>(R.id.btnDecline)?.let { button ->
                RxView.clicks(button).map { Unit }.subscribe {
                    respondToFriendRequest(false)
                }
            }

        } else {
            rootView?.findViewById<Group>(R.id.groupAcceptDecline)?.visibility = View.GONE

            rootView?.findViewById<TextView>(R.id.tvAddFriendInstruction)?.text = resources.getString(R.string.add_to_social_media, user?.name)

        }

        // A thumbnail tap shows that photo in the centre; a second tap on it toggles its favourite.
        view!!.findViewById<CircleImageView>(R.id.ivProfileImageFirst).setOnClickListener(FirstPhotoClickListener(this))
        view!!.findViewById<CircleImageView>(R.id.ivProfileImageSecond).setOnClickListener(SecondPhotoClickListener(this))
        view!!.findViewById<CircleImageView>(R.id.ivProfileImageThird).setOnClickListener(ThirdPhotoClickListener(this))
        view!!.findViewById<CircleImageView>(R.id.ivProfileImageForth).setOnClickListener(FourthPhotoClickListener(this))
        view!!.findViewById<CircleImageView>(R.id.ivProfileImageFifth).setOnClickListener(FifthPhotoClickListener(this))
        view!!.findViewById<CircleImageView>(R.id.ivProfileImageSixth).setOnClickListener(SixthPhotoClickListener(this))

        // The center viewer is built even before any photo is picked, so its close button works
        // from the first run.
        val imageView = rootView?.findViewById<CircleImageView>(R.id.ivCenterProfileImage)

        val view = rootView?.findViewById<CircleGestureImageView>(R.id.demo_full_image_six_user)
        imageAnimator_sixmain = GestureTransitions.from<Any>(imageView!!).into(view!!)
        imageAnimator_sixmain!!.addPositionUpdateListener(object : ViewPositionAnimator.PositionUpdateListener {
            override fun onPositionUpdate(f: Float, z: Boolean) {
                applyFullImageState_sixphotos(f, z)
            }
        })
        // The center photo opens full screen only when sixphotos_image_id is non-blank; it starts
        // empty, so taps before a photo is chosen do nothing.
        rootView?.findViewById<CircleImageView>(R.id.ivCenterProfileImage)?.setOnClickListener {
            if (sixphotos_image_id.isNotBlank()) {
                var animator = this.imageAnimator_sixmain!!
                animator!!.enterSingle(true)
            }

        }

        // Closing is wrapped so that a failure from the animator only prints its stack trace.
        rootView?.findViewById<ImageView>(R.id.iv_cancel_six_user)?.setOnClickListener {
            try {

                var animator = this.imageAnimator_sixmain!!
                animator!!.exit(true)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()

            }

        }

        // These status checks are case-sensitive, unlike the "received" test above. "pending"
        // shows the awaiting icon, whose tap only toasts; "approved" or "received" hide the
        // button; anything else, including null, shows the add-friend button.
        if (user == null) {
            throw  NullPointerException()
        } else if (user?.friendRequestStatus == "pending") {
            rootView?.findViewById<ImageView>(R.id.ivSendFriendRequest)?.visibility = View.VISIBLE
            rootView?.findViewById<ImageView>(R.id.ivSendFriendRequest)?.setImageResource(R.drawable.ic_awaiting_user_request)
            rootView?.findViewById<ImageView>(R.id.ivSendFriendRequest)?.setOnClickListener {
                val toast = Toast.makeText(activity, R.string.freind_request_send, Toast.LENGTH_LONG)
                toast.show()

            }

        } else if (user?.friendRequestStatus == "approved" || user?.friendRequestStatus == "received") {
            rootView?.findViewById<ImageView>(R.id.ivSendFriendRequest)?.visibility = View.GONE
        } else {
            rootView?.findViewById<ImageView>(R.id.ivSendFriendRequest)?.visibility = View.VISIBLE
            rootView?.findViewById<ImageView>(R.id.ivSendFriendRequest)?.setImageResource(R.drawable.ic_ad_user_01)
            // Sends the friend request, after the user confirms, with the session user's id.
            rootView?.findViewById<ImageView>(R.id.ivSendFriendRequest)?.setOnClickListener(FriendRequestClickListener(this))
        }
    }

    /**
     * Public profile load with the addFriend flag and the source "NONQR", run on the single-thread
     * scheduler. A "200" response carrying a user toasts success and reloads the profile through
     * refreshData; any other code shows the retry toast. The subscription is not added to
     * viewDisposables.
     */
    fun loadProfile(userId: String, deviceId: String, deviceToken: String, friendUserId: String, addFriend: Boolean) {

        showLoader()
        APIClient
                .apiService
                .loadProfile(userId, deviceId, deviceToken, friendUserId, addFriend, "NONQR")
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoader()

                    // A null response becomes the empty code and goes to the retry toast branch.
                    val responseCode = it?.responsecode ?: ""
                    when (responseCode) {
                        "200" -> {
                            // A "200" without a user does nothing more: no toast and no reload,
                            // with the loader already hidden.
                            val retrievedUser = it?.data?.user
                            retrievedUser?.let {
                                val toast = Toast.makeText(
                                        activity,
                                        R.string.request_send_successfully, Toast.LENGTH_LONG
                                )
                                toast.show()
                                refreshData()
                            }
                        }
                        else -> {
                            hideLoader()

                            val toast = Toast.makeText(activity, R.string.try_again, Toast.LENGTH_LONG)
                            toast.show()

                        }
                    }
                }, {
                    it.printStackTrace()
                    // UnknownHostException gets the no-internet toast; other errors the retry
                    // toast.
                    hideLoader()
                    if (it is UnknownHostException) {

                        val toast = Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG)
                        toast.show()
                    } else {
                        val toast = Toast.makeText(activity, R.string.reach_server_try_again, Toast.LENGTH_LONG)
                        toast.show()
                    }
                })


    }

    /**
     * Runs after initViews in refreshData, so for "pending" it replaces the icon initViews chose
     * with the ic_awaiting_user drawable. Matches are exact and case-sensitive; a null status
     * matches none of them and leaves the button as initViews set it.
     */
    private fun changeRequestIcon(user: User) {

        if (user!!.friendRequestStatus.equals("none")) {
            rootView?.findViewById<ImageView>(R.id.ivSendFriendRequest)?.visibility = View.VISIBLE
            rootView?.findViewById<ImageView>(R.id.ivSendFriendRequest)?.setImageResource(R.drawable.ic_ad_user_01)
        } else if (user?.friendRequestStatus.equals("approved") || user?.friendRequestStatus.equals("received"))

            rootView?.findViewById<ImageView>(R.id.ivSendFriendRequest)?.visibility = View.GONE
        else if (user?.friendRequestStatus.equals("pending")) {
            rootView?.findViewById<ImageView>(R.id.ivSendFriendRequest)?.visibility = View.VISIBLE

            rootView?.findViewById<ImageView>(R.id.ivSendFriendRequest)?.setImageResource(R.drawable.ic_awaiting_user)


        }


    }

    /**
     * Marks the chosen thumbnail with a bold ring and gives the other five thin rings. For
     * example, ivProfileImageThird makes only the third ring bold, and an id matching none of the
     * six thumbnails makes all six thin.
     */
    fun SmallCircleBgSet(layout_id: Int) {


        if (R.id.ivProfileImageFirst == layout_id) {
            rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)?.setImageResource(R.drawable.ic_bold_rounded)
            rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
        } else if (R.id.ivProfileImageSecond == layout_id) {
            rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)?.setImageResource(R.drawable.ic_bold_rounded)
            rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
        } else if (R.id.ivProfileImageThird == layout_id) {
            rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)?.setImageResource(R.drawable.ic_bold_rounded)

            rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)


        } else if (R.id.ivProfileImageForth == layout_id) {
            rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)?.setImageResource(R.drawable.ic_bold_rounded)
            rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
        } else if (R.id.ivProfileImageFifth == layout_id) {
            rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)?.setImageResource(R.drawable.ic_bold_rounded)
            rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
        } else if (R.id.ivProfileImageSixth == layout_id) {
            rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)?.setImageResource(R.drawable.ic_bold_rounded)
            rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
        } else {
            rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
            rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)?.setImageResource(R.drawable.ic_thin_rounded)
        }
    }

    /**
     * Each holds the list index of the photo drawn in that slot, set by SetSixPhotos. A slot with
     * no photo keeps its previous index, or 0 if none was ever drawn.
     */
    internal var sixphotos_one_position: Int = 0
    internal var sixphotos_two_position: Int = 0
    internal var sixphotos_three_position: Int = 0
    internal var sixphotos_four_position: Int = 0
    internal var sixphotos_five_position: Int = 0
    internal var sixphotos_six_position: Int = 0

    /**
     * First resets all six hearts to unselected, then places each entry by its photo_position "1"
     * to "6"; entries with any other position are skipped. Only the hearts are reset, so a slot
     * absent from the list keeps its old image, count and red dot. If two entries share a
     * position, the later one's index wins.
     */
    fun SetSixPhotos(sixphotos: ArrayList<SixPhoto>) {
        rootView?.findViewById<ImageView>(R.id.ivfirsthearticon)!!.setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView?.findViewById<ImageView>(R.id.ivsecondhearticon)!!.setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView?.findViewById<ImageView>(R.id.ivthirdhearticon)!!.setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView?.findViewById<ImageView>(R.id.ivfourthhearticon)!!.setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView?.findViewById<ImageView>(R.id.ivfifthhearticon)!!.setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView?.findViewById<ImageView>(R.id.ivsixthhearticon)!!.setImageResource(R.drawable.ic_small_favorite_deselect)
        for (i in 0 until sixphotos.size) {
            if (sixphotos.get(i).photo_position.equals("1")) {
                // Each slot's spinner shows until Picasso reports success. The onError callbacks
                // are empty, so the spinner of a failed load stays visible.
                rootView?.findViewById<AVLoadingIndicatorView>(R.id.avi_first_img)!!.smoothToShow()
                Picasso.get()
                        .load(if (sixphotos[i].img_url.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else sixphotos[i].img_url)
                        .transform(CircleTransform())
                        .into(view!!.findViewById(R.id.ivProfileImageFirst), object : Callback {
                            override fun onSuccess() {
                                rootView?.findViewById<AVLoadingIndicatorView>(R.id.avi_first_img)!!.smoothToHide()
                            }

                            override fun onError(e: Exception?) {

                            }
                        })

                // Records where slot 1's photo sits in the list. For example, with entries at
                // positions "3","1", slot 1 gets index 1.
                sixphotos_one_position = i

                view!!.findViewById<TextView>(R.id.tvfirstpicfav).text = sixphotos[i].fav_count

                // A red dot marks a photo not yet seen: only isSeen exactly "0" shows it, and any
                // other value, including null, hides it.
                if (sixphotos[i].isSeen.equals("0")) {

                    view!!.findViewById<ImageView>(R.id.ivfirstreddotBg).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<ImageView>(R.id.ivfirstreddotBg).visibility = View.GONE

                }

                // The heart stays unselected only for is_fav "0" (any case); any other value,
                // including null, selects it.
                if (sixphotos[i].is_fav.equals("0", true)) {
                    rootView?.findViewById<ImageView>(R.id.ivfirsthearticon)!!.setImageResource(R.drawable.ic_small_favorite_deselect)
                } else {
                    rootView?.findViewById<ImageView>(R.id.ivfirsthearticon)!!.setImageResource(R.drawable.ic_small_favorite_select)
                }

            }
            if (sixphotos.get(i).photo_position.equals("2")) {
                rootView?.findViewById<AVLoadingIndicatorView>(R.id.avi_second_img)!!.smoothToShow()
                Picasso.get()
                        .load(if (sixphotos[i].img_url.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else sixphotos[i].img_url)
                        .transform(CircleTransform())
                        .into(view!!.findViewById(R.id.ivProfileImageSecond), object : Callback {
                            override fun onSuccess() {
                                rootView?.findViewById<AVLoadingIndicatorView>(R.id.avi_second_img)!!.smoothToHide()
                            }

                            override fun onError(e: Exception?) {

                            }
                        })

                sixphotos_two_position = i

                view!!.findViewById<TextView>(R.id.tvsecondpicfav).text = sixphotos[i].fav_count
                if (sixphotos[i].isSeen.equals("0")) {
                    view!!.findViewById<ImageView>(R.id.ivsecondreddotBg).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<ImageView>(R.id.ivsecondreddotBg).visibility = View.GONE
                }
                if (sixphotos[i].is_fav.equals("0", true)) {
                    rootView?.findViewById<ImageView>(R.id.ivsecondhearticon)!!.setImageResource(R.drawable.ic_small_favorite_deselect)
                } else {
                    rootView?.findViewById<ImageView>(R.id.ivsecondhearticon)!!.setImageResource(R.drawable.ic_small_favorite_select)
                }
            }
            if (sixphotos.get(i).photo_position.equals("3")) {
                rootView?.findViewById<AVLoadingIndicatorView>(R.id.avi_third_img)!!.smoothToShow()
                Picasso.get()
                        .load(if (sixphotos[i].img_url.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else sixphotos[i].img_url)
                        .transform(CircleTransform())
                        .into(view!!.findViewById(R.id.ivProfileImageThird), object : Callback {
                            override fun onSuccess() {
                                rootView?.findViewById<AVLoadingIndicatorView>(R.id.avi_third_img)!!.smoothToHide()
                            }

                            override fun onError(e: Exception?) {

                            }
                        })

                sixphotos_three_position = i
                view!!.findViewById<TextView>(R.id.tvthirdpicfav).text = sixphotos[i].fav_count

                if (sixphotos[i].isSeen.equals("0")) {
                    view!!.findViewById<ImageView>(R.id.ivthirdreddotBg).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<ImageView>(R.id.ivthirdreddotBg).visibility = View.GONE

                }
                if (sixphotos[i].is_fav.equals("0", true)) {
                    rootView?.findViewById<ImageView>(R.id.ivthirdhearticon)!!.setImageResource(R.drawable.ic_small_favorite_deselect)
                } else {
                    rootView?.findViewById<ImageView>(R.id.ivthirdhearticon)!!.setImageResource(R.drawable.ic_small_favorite_select)
                }
            }
            if (sixphotos.get(i).photo_position.equals("4")) {
                rootView?.findViewById<AVLoadingIndicatorView>(R.id.avi_forth_img)!!.smoothToShow()
                Picasso.get()
                        .load(if (sixphotos[i].img_url.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else sixphotos[i].img_url)
                        .transform(CircleTransform())
                        .into(view!!.findViewById(R.id.ivProfileImageForth), object : Callback {
                            override fun onSuccess() {
                                rootView?.findViewById<AVLoadingIndicatorView>(R.id.avi_forth_img)!!.smoothToHide()
                            }

                            override fun onError(e: Exception?) {

                            }
                        })
                sixphotos_four_position = i

                view!!.findViewById<TextView>(R.id.tvfourthpicfav).text = sixphotos[i].fav_count

                if (sixphotos[i].isSeen.equals("0")) {
                    view!!.findViewById<ImageView>(R.id.ivfourthreddotBg).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<ImageView>(R.id.ivfourthreddotBg).visibility = View.GONE
                }
                if (sixphotos[i].is_fav.equals("0", true)) {
                    rootView?.findViewById<ImageView>(R.id.ivfourthhearticon)!!.setImageResource(R.drawable.ic_small_favorite_deselect)
                } else {
                    rootView?.findViewById<ImageView>(R.id.ivfourthhearticon)!!.setImageResource(R.drawable.ic_small_favorite_select)
                }
            }
            if (sixphotos.get(i).photo_position.equals("5")) {
                rootView?.findViewById<AVLoadingIndicatorView>(R.id.avi_fifth_img)!!.smoothToShow()
                Picasso.get()
                        .load(if (sixphotos[i].img_url.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else sixphotos[i].img_url)
                        .transform(CircleTransform())
                        .into(view!!.findViewById(R.id.ivProfileImageFifth), object : Callback {
                            override fun onSuccess() {
                                rootView?.findViewById<AVLoadingIndicatorView>(R.id.avi_fifth_img)!!.smoothToHide()
                            }

                            override fun onError(e: Exception?) {

                            }
                        })
                sixphotos_five_position = i
                view!!.findViewById<TextView>(R.id.tvfifthpicfav).text = sixphotos[i].fav_count

                if (sixphotos[i].isSeen.equals("0")) {
                    view!!.findViewById<ImageView>(R.id.ivfifthreddotBg).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<ImageView>(R.id.ivfifthreddotBg).visibility = View.GONE
                }

                if (sixphotos[i].is_fav.equals("0", true)) {
                    rootView?.findViewById<ImageView>(R.id.ivfifthhearticon)!!.setImageResource(R.drawable.ic_small_favorite_deselect)
                } else {
                    rootView?.findViewById<ImageView>(R.id.ivfifthhearticon)!!.setImageResource(R.drawable.ic_small_favorite_select)
                }
            }
            if (sixphotos.get(i).photo_position.equals("6")) {
                rootView?.findViewById<AVLoadingIndicatorView>(R.id.avi_sixth_img)!!.smoothToShow()
                Picasso.get()
                        .load(if (sixphotos[i].img_url.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else sixphotos[i].img_url)
                        .transform(CircleTransform())
                        .into(view!!.findViewById(R.id.ivProfileImageSixth), object : Callback {
                            override fun onSuccess() {
                                rootView?.findViewById<AVLoadingIndicatorView>(R.id.avi_sixth_img)!!.smoothToHide()
                            }

                            override fun onError(e: Exception?) {

                            }
                        })

                sixphotos_six_position = i
                view!!.findViewById<TextView>(R.id.tvsixthpicfav).text = sixphotos[i].fav_count

                if (sixphotos[i].isSeen.equals("0")) {
                    view!!.findViewById<ImageView>(R.id.ivsixthreddotBg).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<ImageView>(R.id.ivsixthreddotBg).visibility = View.GONE
                }
                if (sixphotos[i].is_fav.equals("0", true)) {
                    rootView?.findViewById<ImageView>(R.id.ivsixthhearticon)!!.setImageResource(R.drawable.ic_small_favorite_deselect)
                } else {
                    rootView?.findViewById<ImageView>(R.id.ivsixthhearticon)!!.setImageResource(R.drawable.ic_small_favorite_select)
                }
            }
        }
    }

    /**
     * The host activity must implement DashboardViewInter; otherwise the cast throws when the
     * fragment attaches.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        mContext = activity
        mInter = activity as DashboardViewInter
    }

    /**
     * Builds the dialog manager and both listener objects before anything can register them, then
     * starts the tap-reset thread. Chat listeners are registered and the chat-user task started
     * only when online, under a loader that the lookup later hides.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
        // Setting dialog managers
        dialogsManager = DialogsManager()

        this.allDialogsMessagesListener = AllDialogsMessageListener()
        this.systemMessagesListener = SystemMessagesListener()
        // Resets the photo tap counters every 3 s, so two taps count as a double tap only within one window.
        tapTimerThread = Thread(RunTimerTask(this)).apply { start() }

        selectedQBUsers = ArrayList<QBUser>()
        if (NetworkUtil.getConnectivityStatus(context) == 0) {
            val toast = Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG)
            toast.show()
        } else
            run {
                showLoader()
                registerQbChatListeners()
                CallQuickBloxAsync()
            }
    }

    /**
     * Finds the friend's chat account by external id, the profile's userID. On success it builds
     * the user pair for the chat button and hides that button on the viewer's own profile. On
     * error it hides the chat button and the loader.
     */
    fun loadUsersFromQb() {
        val logins = java.util.ArrayList<String>()
        logins.add("qualevex")
        QBUsers.getUserByExternalId(user?.userID).performAsync(object : QBEntityCallback<QBUser> {
            override fun onSuccess(qbUser: QBUser, bundle: Bundle) {
                selectedQBUsers.add(qbUser)
                try {
                    // getQbUserString yields the stored chat user of the session, or null, which
                    // is skipped. Reversing puts that user first, so [friend, self] becomes [self,
                    // friend]; the dialog search only needs both ids at indices 0 and 1.
                    if (SharedPrefsHelper.getInstance().getQbUserString() != null)
                        selectedQBUsers.add(SharedPrefsHelper.getInstance().getQbUserString())
                    Collections.reverse(selectedQBUsers)
                } catch (e: Exception) {

                }


                try {
                    // When the session has no user id, the !! throws into the empty catch and the
                    // chat button keeps whatever visibility it had.
                    if (appData!!.session?.user?.userID!!.equals(user?.userID)) {
                        rootView?.findViewById<ImageView>(R.id.ivChat)?.visibility = View.GONE
                    } else {
                        rootView?.findViewById<ImageView>(R.id.ivChat)?.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                }


            }

            override fun onError(e: QBResponseException) {
                try {
                    view!!.findViewById<ImageView>(R.id.ivChat).visibility = View.GONE
                } catch (e1: Exception) {
                }
                hideLoader()

            }
        })
    }

    @SuppressLint("StaticFieldLeak")
    fun CallQuickBloxAsync() {
        // Looks the chat users up on the main thread; the loader shown in onCreate is hidden once the lookup starts.
        CallQuickBloxTask(this).execute()
    }

    /**
     * Re-enables the drawer and hides the keyboard; any failure there is only printed. When hosted
     * by HomeActivity it sets the header from the first name, for example "Friend's Profile" when
     * firstName is null, and shows the back button and chat icon.
     */
    override fun onResume() {
        super.onResume()

        mInter?.toggleDrawerGesture(true)
        mInter?.toggleDrawerView(true)
        try {
            activity?.currentFocus?.hideKeyboard()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mContext?.let {
            if (it is HomeActivity) {
                it.apply {
                    setHeaderTitle("${this@FriendProfileFrag.user?.firstName ?: "Friend"}'s Profile")
                    displayBack(true)
                    showChatIcon()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes pending reloads and photo calls so their onNext cannot run initViews or
        // SetSixPhotos against a view that is gone.
        viewDisposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends both timer threads and takes the chat listeners off the shared chat service.
        tapTimerThread?.interrupt()
        redDotTimerThread?.interrupt()
        incomingMessagesManager?.removeDialogMessageListrener(allDialogsMessagesListener)
        systemMessagesManager?.removeSystemMessageListener(systemMessagesListener)
    }

    /**
     * Unfriend is offered only when isFriend is true; a null value hides it. refreshData toggles
     * setHasOptionsMenu so that this runs again with the reloaded user.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_friend_profile, menu)
        menu?.let {
            it.findItem(R.id.action_unfriend)?.let {
                it.isVisible = user?.isFriend ?: false
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Both block actions ask for confirmation first, while unfriend calls the server right away.
     * Handled items return true, and any other item returns false so the host can handle it.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_block -> showConfirmation("QualeVex", "Are you sure you want to block ${user?.name ?: "this user"}?", ::blockUser, NoOpAction)
            // The temporary block always asks for one day: blockForTime receives "1" and "d",
            // which it sends as "1d".
            R.id.action_block_time -> showConfirmation("QualeVex", "Are you sure you want to block temporarily ${user?.name
                    ?: "this user"} for 1 Day?",
                    { blockForTime("1", "d") }, NoOpAction)
            R.id.action_unfriend -> {
                mContext?.let {
                    val appData = AppData(it)
                    showLoader()
                    APIClient
                            .apiService
                            .unfriend(
                                    appData.session?.user?.userID ?: "",
                                    Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                                    appData.deviceToken,
                                    user?.userID ?: ""
                            )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                    onNext = UnfriendResponseHandler(it, this@FriendProfileFrag),
                                    onError = {
                                        hideLoader()
                                        if (it is UnknownHostException) {
                                            val toast = Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG)
                                            toast.show()
                                        } else {

                                            val toast = Toast.makeText(activity, R.string.unable_to_unfriend, Toast.LENGTH_LONG)
                                            toast.show()
                                        }
                                    })

                }
            }
            else -> return false
        }

        return true
    }

    /**
     * Joins amount and unit into one duration string, for example "1" and "d" become "1d". The
     * result goes to BlockForTimeHandler with both parts; failures show the no-internet toast or
     * the unable-to-block toast.
     */
    private fun blockForTime(timeAmmount: String, timeUnit: String) {
        mContext?.let {
            val appData = AppData(it)
            showLoader()
            APIClient
                    .apiService
                    .blockForTime(
                            appData.session?.user?.userID ?: "",
                            Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                            appData.deviceToken,
                            user?.userID ?: "",
                            "$timeAmmount$timeUnit"
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onNext = BlockForTimeHandler(it, this, timeAmmount, timeUnit),
                            onError = {
                                hideLoader()
                                if (it is UnknownHostException) {
                                    val toast = Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG)
                                    toast.show()
                                } else {
                                    val toast = Toast.makeText(activity, R.string.unable_to_block, Toast.LENGTH_LONG)
                                    toast.show()
                                }
                            })
        }
    }

    /**
     * Sends blockunblock with true for the viewed user. The result goes to BlockUserHandler, and
     * failures hide the loader and toast as in blockForTime.
     */
    private fun blockUser() {
        mContext?.let {
            val appData = AppData(it)
            showLoader()
            APIClient
                    .apiService
                    .blockunblock(
                            appData.session?.user?.userID ?: "",
                            Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                            appData.deviceToken,
                            user?.userID ?: "",
                            true
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onNext = BlockUserHandler(it, this),
                            onError = {
                                hideLoader()
                                if (it is UnknownHostException) {
                                    val toast = Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG)
                                    toast.show()
                                } else {
                                    val toast = Toast.makeText(activity, R.string.unable_to_block, Toast.LENGTH_LONG)
                                    toast.show()
                                }
                            })
        }
    }

    /**
     * Used by the block menu items. The fourth dialog argument is always empty here, and the two
     * lambdas run on confirm and on cancel.
     */
    private fun showConfirmation(title: String, message: String, onConfirmed: () -> Unit, onCancelled: () -> Unit) {
        URLConfirmDialog(context, message, title, "", onConfirmed, onCancelled).show()
    }

    /**
     * Public counterpart built on ConfirmDialogFriendRequest, taking the same arguments as
     * showConfirmation.
     */
    fun showDialogSendRequest(title: String, message: String, onConfirmed: () -> Unit, onCancelled: () -> Unit) {
        ConfirmDialogFriendRequest(context, message, title, "", onConfirmed, onCancelled).show()

    }

    /**
     * Starts the profile reload as soon as the layout exists. Initial binding still happens in
     * onActivityCreated with the argument user, and initViews runs again when the reload lands.
     */
    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_friend_profile_new, container, false)

        rootView?.findViewById<TextView>(R.id.tv_tap_view_text)?.visibility = View.VISIBLE


        refreshData()
        return rootView
    }

    internal var onclick_count_first: Int = 0
    internal var onclick_count_second: Int = 0
    internal var onclick_count_third: Int = 0
    internal var onclick_count_fourth: Int = 0
    internal var onclick_count_fifth: Int = 0
    internal var onclick_count_sixth: Int = 0

    internal var sixphotos_photo_position: Int = 0
    private var sixphotos_center_photo: String = ""
    internal var sixphotos_image_id: String = ""
    private var Camera_flag: String = ""
    /**
     * Clears both the center image and the full-screen image before loading, so the previous photo
     * is not shown while Picasso fetches the new one. A blank URL loads the placeholder asset, but
     * the stored center value stays blank, so RunTimer's red-dot clearing fires only when a caller
     * passes the asset path itself.
     */
    fun SetPicToCenterImage(ImageUrl: String, Image_ID: String) {

        view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).setImageDrawable(null)

        view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).destroyDrawingCache()

        view!!.findViewById<CircleGestureImageView>(R.id.demo_full_image_six_user).setImageDrawable(null)

        view!!.findViewById<CircleGestureImageView>(R.id.demo_full_image_six_user).destroyDrawingCache()


        Picasso.get()
                .load(if (ImageUrl.isBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else ImageUrl)
                .transform(CircleTransform())
                .placeholder(R.drawable.ic_placeholder_icon)
                .into(view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))
        this.sixphotos_center_photo = ImageUrl
        var imageView = rootView?.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
        // Rebuilds the center viewer from the current center image and re-adds the overlay
        // listener, since a new animator carries no listeners.
        imageAnimator_sixmain = GestureTransitions.from<Any>(imageView!!).into(rootView?.findViewById<CircleGestureImageView>(R.id.demo_full_image_six_user)!!)
        imageAnimator_sixmain!!.addPositionUpdateListener(object : ViewPositionAnimator.PositionUpdateListener {
            override fun onPositionUpdate(f: Float, z: Boolean) {
                applyFullImageState_sixphotos(f, z)
            }
        })

    }

    /**
     * Hides the heart button, then sends isfav unchanged for the photo in sixphotos_image_id on
     * behalf of the session user. A success reloads the profile, which redraws hearts and counts;
     * the call is tied to the view through viewDisposables.
     */
    fun FavSixphotoPic(isfav: String) {
        rootView?.findViewById<SparkButton>(R.id.heart_button)?.visibility = View.GONE

        mContext?.let {
            val appData = AppData(it)

            APIClient
                    .apiService
                    .addFavSixPicture(
                            appData.session?.user?.userID ?: "",
                            Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                            appData.deviceToken,
                            this.sixphotos_image_id,
                            user?.userID ?: "",
                            isfav
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = FavSixphotoErrorHandler,
                            onNext = {
                                refreshData()
                            }).addTo(viewDisposables)
        }
    }


    /**
     * Marks the photo in sixphotos_image_id as seen, sending only the device id, token and image
     * id. A success reloads the profile so SetSixPhotos redraws that slot's red dot from the new
     * isSeen.
     */
    fun SeenSixphotoPic() {

        mContext?.let {
            val appData = AppData(it)

            APIClient
                    .apiService
                    .seenSixPicture(
                            Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                            appData.deviceToken,
                            sixphotos_image_id //image_id

                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = SeenSixphotoErrorHandler,
                            onNext = {
                                refreshData()
                            }).addTo(viewDisposables)
        }
    }

    /**
     * "contact" saves the user's name (empty if null), phone and email as a device contact. The
     * three networks open their URL (empty if null) in a browser as a new task, and any other
     * string does nothing.
     */
    private fun performSocialMediaAction(socialMedia: String) {
        when (socialMedia) {
            "contact" -> {
                val name = user?.name ?: ""
                val phone = user?.mobileNumber
                val email = user?.email
                context?.addAsContact(name, phone, email)
            }


            "facebook" -> browse(user?.fbURL ?: "", true)
            "instagram" -> browse(user?.instagramURL ?: "", true)
            "twitter" -> browse(user?.twitterURL ?: "", true)

        }
    }

    private fun sendSocialRequest(socialMedia: String) {
        context?.let {
            showLoader()
            val appData = AppData(it)
            APIClient
                    .apiService
                    .sendSocialRequest(
                            appData.session?.user?.userID ?: "",
                            Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                            appData.deviceToken,
                            appData.latitude,
                            appData.longitude,
                            user?.userID ?: "",
                            socialMedia
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                hideLoader()
                                if (it is UnknownHostException) {

                                    val toast = Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG)
                                    toast.show()
                                } else {

                                    val toast = Toast.makeText(activity, R.string.reach_server_try_again, Toast.LENGTH_LONG)
                                    toast.show()
                                }
                            },
                            onNext = {
                                hideLoader()
                                if (it.responsecode.equals("200", true)) {

                                    val toast = Toast.makeText(activity, "Sent Request for $socialMedia", Toast.LENGTH_LONG)
                                    toast.show()
                                } else if (it.responsecode.equals("201", true)) {

                                    val toast = Toast.makeText(activity, "Sent Request for $socialMedia", Toast.LENGTH_LONG)
                                    toast.show()
                                } else {

                                    val toast = Toast.makeText(activity, R.string.try_again, Toast.LENGTH_LONG)
                                    toast.show()
                                }
                            })
        }
    }

    /**
     * Sends the answer as "true" or "false". Only a "200" response toasts, but any response
     * reloads the profile, so the accept and decline controls follow the server's new status; a
     * failure toasts without reloading.
     */
    private fun respondToFriendRequest(status: Boolean) {
        showLoader()

        APIClient
                .apiService
                .acceptDeclineFriendRequest(
                        appData?.session?.user?.userID ?: "",
                        Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                        appData?.deviceToken ?: "",
                        appData?.latitude ?: "",
                        appData?.longitude ?: "",
                        user?.userID ?: "",
                        status.toString()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            hideLoader()

                            val toast = Toast.makeText(activity, R.string.reach_server_try_again, Toast.LENGTH_LONG)
                            toast.show()
                        },
                        onNext = {
                            hideLoader()
                            if (it.responsecode.equals("200", true)) {

                                val toast = Toast.makeText(activity, "Friend Request ${if (status) "Accepted" else "Declined"}", Toast.LENGTH_LONG)
                                toast.show()
                            }
                            refreshData()
                        })
    }

    /**
     * Reloads the profile with addFriend false and an empty source, and ignores errors, so the
     * screen keeps its last content. The onNext order matters: the menu is dropped first, the new
     * user and photos are stored, views are rebound, the menu is rebuilt for the new isFriend, and
     * the request icon is finally overridden.
     */
    private fun refreshData() {
        APIClient
                .apiService
                .loadProfile(
                        appData?.session?.user?.userID ?: "",
                        Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                        appData?.deviceToken ?: "",
                        user?.userID ?: "",
                        false,
                        ""
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                        },
                        onNext = {
                            setHasOptionsMenu(false)
                            user = it.data.user
                            sixphotos = it.data.six_photo
                            // show friend profile fragment on UI
                            initViews()
                            setHasOptionsMenu(true)
                            changeRequestIcon(user!!)
                        }).addTo(viewDisposables)
    }

    private fun showLoader() {
        loader.show()

    }

    fun hideLoader() {
        loader.hide()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initViews needs getView(), which exists from this callback on.
        initViews()
    }

    private fun registerQbChatListeners() {
        // Both managers come from the shared chat service and are kept in fields so onDestroy can
        // detach from the same objects.
        incomingMessagesManager = QBChatService.getInstance().incomingMessagesManager
        systemMessagesManager = QBChatService.getInstance().systemMessagesManager

        if (incomingMessagesManager != null) {
            incomingMessagesManager!!.addDialogMessageListener(if (allDialogsMessagesListener != null) allDialogsMessagesListener else AllDialogsMessageListener())
        }

        if (systemMessagesManager != null) {
            // onCreate assigns systemMessagesListener before this point, so onDestroy removes the
            // same instance.
            systemMessagesManager!!.addSystemMessageListener(if (systemMessagesListener != null) systemMessagesListener else SystemMessagesListener())
        }
    }

    /**
     * Fetches the user's dialogs with requestBuilder and opens a chat. A fetched dialog containing
     * both users is opened directly; with no match, or no dialogs at all,
     * passResultToCallerActivity reuses or creates one. With fewer than two chat users the user is
     * asked to retry.
     */
    private fun loadDialogsFromQb(silentUpdate: Boolean, clearDialogHolder: Boolean) {
        isProcessingResultInProgress = true
        showLoader()

        ChatHelper.getInstance().getDialogs(requestBuilder, object : QBEntityCallback<ArrayList<QBChatDialog>> {
            override fun onSuccess(dialogs: ArrayList<QBChatDialog>, bundle: Bundle) {
                isProcessingResultInProgress = false

                // save updated dialogs into cache
                if (clearDialogHolder) {
                    // Clearing before adding leaves the holder with exactly this query's dialogs,
                    // which passResultToCallerActivity then searches.
                    QbDialogHolder.getInstance().clear()
                }
                QbDialogHolder.getInstance().addDialogs(dialogs)


                if (isAdded && dialogs.size > 0) {
                    if (isAdded && selectedQBUsers!!.size >= 2) {
                        ///Check if dialog exists or not
                        var existingDialog: QBChatDialog? = null

                        // Stops at the first dialog whose occupants include both ids, including
                        // dialogs with extra occupants. For example, occupants [5, 9, 12] match
                        // the pair 5 and 9.
                        for (dialog in dialogs) {
                            if (existingDialog != null)
                                break

                            try {
                                // A dialog whose occupant lookup throws is printed and skipped,
                                // and the search continues with the next one.
                                if (dialog.occupants.contains(selectedQBUsers[0].id) && dialog.occupants.contains(selectedQBUsers[1].id)) {

                                    existingDialog = dialog
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        if (existingDialog != null) {
                            // Passes the friend's name, the session user's name and id, the
                            // friend's image URL, the friend's id and the session user's image
                            // URL, with blank URLs sent as "".
                            ChatActivity.startForResult(activity, REQUEST_DIALOG_ID_FOR_UPDATE, existingDialog, userName, appData!!.session?.user?.name, appData!!.session?.user?.userID, if (user?.imgURL.isNullOrBlank()) "" else user?.imgURL ?: "", user?.userID, if (appData!!.session?.user?.imgURL.isNullOrBlank()) "" else appData!!.session?.user?.imgURL, "")

                            hideLoader()
                        } else
                            passResultToCallerActivity()
                    } else {
                        if (isAdded)
                            hideLoader()

                        val toast = Toast.makeText(activity, "Please try Again", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } else {

                    passResultToCallerActivity()
                }
                hideLoader()
            }

            override fun onError(responseException: QBResponseException) {
                isProcessingResultInProgress = false
                hideLoader()
                val toast = Toast.makeText(activity, R.string.error_msg_went_wrong, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    /**
     * Takes the current user out of selectedQBUsers itself, not a copy, when a private dialog
     * exists, then opens that dialog with the first remaining user. With no private dialog and a
     * non-empty list, it creates a new dialog. Nothing happens once the fragment is detached.
     */
    private fun passResultToCallerActivity() {
        if (isAdded) {
            if (isPrivateDialogExist(selectedQBUsers!!)) {
                //Take selected Private dialog
                selectedQBUsers!!.remove(ChatHelper.getCurrentUser())
                val existingPrivateDialog = QbDialogHolder.getInstance().getPrivateDialogWithUser(selectedQBUsers!![0])

                isProcessingResultInProgress = false
                ChatActivity.startForResult(activity, REQUEST_DIALOG_ID_FOR_UPDATE, existingPrivateDialog, userName, appData!!.session?.user?.name, appData!!.session?.user?.userID, if (user?.imgURL.isNullOrBlank()) "" else user?.imgURL ?: "", user?.userID, if (appData!!.session?.user?.imgURL.isNullOrBlank()) "" else appData!!.session?.user?.imgURL, "")
            } else if (selectedQBUsers!!.size > 0) {
                showLoader()
                createDialog(selectedQBUsers!!)
            }
        }
        hideLoader()
    }

    /**
     * On success it tells the other occupants about the new dialog through the system messages
     * manager, then opens the chat. A failure toasts only while the fragment is added, and
     * exceptions thrown before any callback are swallowed.
     */
    private fun createDialog(selectedUsers: ArrayList<QBUser>) {
        try {
            ChatHelper.getInstance().createDialogWithSelectedUsers(selectedUsers, object : QBEntityCallback<QBChatDialog> {
                override fun onSuccess(dialog: QBChatDialog, args: Bundle) {

                    isProcessingResultInProgress = false
                    dialogsManager?.sendSystemMessageAboutCreatingDialog(systemMessagesManager, dialog)
                    hideLoader()

                    ChatActivity.startForResult(activity, REQUEST_DIALOG_ID_FOR_UPDATE, dialog, userName, appData!!.session?.user?.name, appData!!.session?.user?.userID, if (user?.imgURL.isNullOrBlank()) "" else user?.imgURL ?: "", user?.userID, if (appData!!.session?.user?.imgURL.isNullOrBlank()) "" else appData!!.session?.user?.imgURL, "")
                }

                override fun onError(responseException: QBResponseException) {
                    isProcessingResultInProgress = false
                    hideLoader()
                    if (isAdded) {
                        val toast = Toast.makeText(activity, R.string.nouser_for_chat, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            })
        } catch (e1: Exception) {
        }

    }

    /**
     * Works on a copy so the caller's list is untouched. [self, friend] leaves [friend], size 1,
     * which then needs a private dialog in the holder; if the current user is not found in the
     * list, two entries remain and the answer is false.
     */
    private fun isPrivateDialogExist(allSelectedUsers: ArrayList<QBUser>): Boolean {
        val selectedUsers = ArrayList<QBUser>()
        selectedUsers.addAll(allSelectedUsers)
        selectedUsers.remove(ChatHelper.getCurrentUser())
        return selectedUsers.size == 1 && QbDialogHolder.getInstance().hasPrivateDialogWithUser(selectedUsers[0])
    }

    // Listeners
    private inner class AllDialogsMessageListener : QbChatDialogMessageListenerImp() {
        override fun processMessage(dialogId: String, qbChatMessage: QBChatMessage, senderId: Int?) {
            // Messages sent by the current user are skipped; others go to dialogsManager.
            if (senderId != ChatHelper.getCurrentUser().id) {
                dialogsManager?.onGlobalMessageReceived(dialogId, qbChatMessage)
            }
        }
    }

    /**
     * Every 2000 ms the thread removes any queued copy of the runnable and posts a new one 10 ms
     * later on mHandler1, so at most one is pending. On the handler's thread it hides all six red
     * dots while the center photo is the placeholder asset path. Failures, including missing views
     * once the view is gone, are swallowed.
     */
    private fun RunTimer() {
        val setGoneVisiblity = Runnable {
            try {
                if (isAdded) {
                    if (sixphotos_center_photo.equals("file:///android_asset/images/ic_placeholder_icon.png")) {
                        rootView?.findViewById<ImageView>(R.id.ivfirstreddotBg)!!.visibility = View.GONE
                        rootView?.findViewById<ImageView>(R.id.ivsecondreddotBg)!!.visibility = View.GONE
                        rootView?.findViewById<ImageView>(R.id.ivthirdreddotBg)!!.visibility = View.GONE
                        rootView?.findViewById<ImageView>(R.id.ivfourthreddotBg)!!.visibility = View.GONE
                        rootView?.findViewById<ImageView>(R.id.ivfifthreddotBg)!!.visibility = View.GONE
                        rootView?.findViewById<ImageView>(R.id.ivsixthreddotBg)!!.visibility = View.GONE
                    }
                }
            } catch (e: java.lang.Exception) {

            }
        }
        val t = Thread(Runnable {
            while (true) {
                try {
                    mHandler1.removeCallbacks(setGoneVisiblity)
                    mHandler1.postDelayed(setGoneVisiblity, 10)

                    // An interrupt ends the loop; any other exception is swallowed.
                    Thread.sleep(intervalTime.toLong())
                } catch (e: InterruptedException) {
                    return@Runnable
                } catch (e: Exception) {
                }

            }
        })
        // Stopping the previous thread first keeps one polling thread per fragment even though
        // initViews calls this on every reload.
        redDotTimerThread?.interrupt()
        redDotTimerThread = t
        t.start()
    }

    /**
     * Polling period in milliseconds for the red-dot thread.
     */
    val intervalTime = 2000

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment; RunTimer's view updates run there.
     */
    internal var mHandler1 = Handler()

    // System messages listener
    inner class SystemMessagesListener : QBSystemMessageListener {
        // Forwards each system message to dialogsManager, including the dialog-created notices
        // that createDialog sends; errors reported by the chat service are ignored.
        override fun processMessage(qbChatMessage: QBChatMessage) {
            dialogsManager?.onSystemMessageReceived(qbChatMessage)
        }

        override fun processError(e: QBChatException?, qbChatMessage: QBChatMessage?) {}
    }
}
