/*
 * Runs the profile screen. It shows the signed-in user's picture, name, bio, rank, points, worth
 * and boost states, plus a six-slot photo gallery with a centre preview. It also handles rewarded
 * video ads, a one-item fame-rank purchase through Play Billing, and an approachability slider.
 * Data arrives from loadOrRefreshData's request. Assigning the user property calls refreshData,
 * and assigning sixphotos calls SetSixPhotos. Shared fields link the steps: Camera_flag from the
 * camera buttons selects the onActivityResult branch, slot taps set the position and image id sent
 * on upload, and the ad buttons set Ads_flag and is_package for WatchAdscomplete. onAttach must
 * run before onCreateView, which starts billing, and initViews runs in onActivityCreated.
 */
package com.qualevex.dashboard.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.text.Html
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.alexvasilkov.gestures.commons.circle.CircleGestureImageView
import com.alexvasilkov.gestures.commons.circle.CircleImageView
import com.alexvasilkov.gestures.transition.GestureTransitions
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.gson.Gson
import com.qualevex.R
import com.qualevex.addbusiness.AddBusinessActivity
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.data.Gender
import com.qualevex.data.User
import com.qualevex.data.models.ProductBuyModel
import com.qualevex.data.store.AppData
import com.qualevex.quickblox.models.QuickbloxUserCustomData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.CircleTransform
import com.qualevex.utils.changes
import com.qualevex.utils.hideKeyboard
import com.qualevex.utils.resize
import com.qualevex.utils.toBase64
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.wang.avi.AVLoadingIndicatorView
import com.warkiz.widget.IndicatorSeekBar
import com.wooplr.spotlight.SpotlightView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Serves three roles at once. It is the screen, the listener for the single rewarded video ad
 * instance, and the listener that Play Billing calls with purchase results. The ad and billing
 * callbacks therefore land directly on this fragment.
 */
class ProfileFragment : Fragment(), RewardedVideoAdListener, PurchasesUpdatedListener {

    /**
     * Built in initBillclient, which runs from onCreateView. queryForSkuDetailsList uses it, so
     * that method must not run before the view is created.
     */
    lateinit var billingClient: BillingClient

    /**
     * Filled by queryForSkuDetailsList with only the entries whose sku is "hf_1_00".
     * onPurchasesUpdated looks up each purchase here, so the list stays empty until the Play query
     * answers.
     */
    var skuDetailList:List<SkuDetails> = listOf()

    /**
     * Set in onAttach. Most network methods wrap their work in mContext?.let, so they do nothing
     * before the fragment is attached.
     */
    private var mContext: Context? = null

    /**
     * Holds the inflated layout returned by onCreateView, which is the same object the Fragment's
     * view property returns afterwards. Lookups through rootView?. skip quietly when it is null,
     * while lookups through view!! or rootView!! throw.
     */
    var rootView: View? = null
    /**
     * Holds the host cast to DashboardViewInter in onAttach. onResume uses it to re-enable the
     * drawer gesture and view.
     */
    private var mInter: DashboardViewInter? = null

    /**
     * Animates between the centre six-photo circle and its full-screen gesture view.
     * SetPicToCenterImage replaces it each time a new centre picture is set.
     */
    private var imageAnimator_sixmain: ViewsTransitionAnimator<*>? = null
    /**
     * Animates between the small profile circle and the full-screen profile image. It is built
     * once in initViews.
     */
    private var imageAnimator: ViewsTransitionAnimator<*>? = null
    /**
     * Holds the last cropped profile picture at 400x400. While it is non-null, refreshData shows
     * this bitmap and ignores the server image URL, so the edit stays visible after later reloads.
     */
    private var editedBmp: Bitmap? = null
    /**
     * Holds the last cropped gallery picture. onActivityResult sets it and draws it into the
     * centre circle.
     */
    private var sixphotos_editedBmp: Bitmap? = null
    private var sixphotos_one: String = ""
    private var sixphotos_two: String = ""
    private var sixphotos_three: String = ""
    private var sixphotos_four: String = ""
    private var sixphotos_five: String = ""
    private var sixphotos_six: String = ""
    /**
     * Holds the URL last shown in the centre circle. A tap on that circle opens the full-screen
     * view only when this is non-blank.
     */
    private var sixphotos_center_photo: String = ""
    /**
     * Each of these index fields records the index in the sixphotos list of the entry whose
     * photo_position names that slot. SetSixPhotos writes them and the slot click handlers read
     * them. They start at 0, so a handler checks the entry's photo_position before trusting the
     * index.
     */
    private var sixphotos_five_position: Int = 0
    private var sixphotos_four_position: Int = 0
    private var sixphotos_one_position: Int = 0
    /**
     * Holds the slot number from 1 to 6 that the user last tapped. editSixphotoPic sends it as
     * text so the server knows which slot the new picture fills.
     */
    private var sixphotos_photo_position: Int = 0
    private var sixphotos_six_position: Int = 0
    private var sixphotos_three_position: Int = 0
    private var sixphotos_two_position: Int = 0
    /**
     * Holds the image id of the photo in the centre circle. It is reset when the tapped slot has
     * no matching photo, and it is sent with a gallery upload.
     */
    private var sixphotos_image_id: String = ""
    /**
     * Set to "profile_pic" or "sixphoto_pic" just before the crop screen opens. onActivityResult
     * reads it to decide which image the crop result replaces.
     */
    private var Camera_flag: String = ""
    /**
     * Set by the ad buttons. onRewarded compares it to "points" ignoring case and sends ad type
     * "0" for a match and "1" for anything else, including "famerank".
     */
    private var Ads_flag: String = ""
    /**
     * Set to "1" or "0" by whichever ad button was tapped, then sent to the server in
     * WatchAdscomplete. A 200 response sets it back to "0".
     */
    private var is_package: String = ""

  /**
   * Created on first use with context!!, so showing or hiding the loader before the fragment is
   * attached throws. The same dialog instance then serves every request.
   */
  val loader: LoaderDialog by lazy { LoaderDialog(context!!) }

    /**
     * Switches all three ad buttons to "Watch". Their click handlers test for the text "Retry" to
     * choose between reloading and showing an ad, so this label doubles as the load state.
     */
    override fun onRewardedVideoAdLoaded() {
        rootView?.findViewById<TextView>(R.id.tv_watch_ads_for_fame_rank)?.text = "Watch"
        rootView?.findViewById<TextView>(R.id.tv_watch_ads_for_double_point)?.text = "Watch"
        rootView?.findViewById<TextView>(R.id.tv_watch_ads_for_fame_rank1)?.text = "Watch"
    }

    override fun onRewardedVideoAdClosed () {
    }

    /**
     * Called when a reward is earned and reports it to the server. For example, after the
     * double-points button sets Ads_flag to "points", this sends ad type "0".
     */
    override fun onRewarded(reward: RewardItem?) {
        WatchAdscomplete(if(Ads_flag.equals("points",true)) "0" else "1")
    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    /**
     * Switches all three ad buttons to "Retry", so the next tap on any of them starts a new load
     * instead of trying to show an ad.
     */
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        rootView?.findViewById<TextView>(R.id.tv_watch_ads_for_fame_rank)?.text = "Retry"
        rootView?.findViewById<TextView>(R.id.tv_watch_ads_for_double_point)?.text = "Retry"
        rootView?.findViewById<TextView>(R.id.tv_watch_ads_for_fame_rank1)?.text = "Retry"
    }

    override fun onRewardedVideoAdOpened() {
    }

    override fun onRewardedVideoStarted() {
    }

    private lateinit var mRewardedVideoAd: RewardedVideoAd
    /**
     * Inflates the layout, then takes the shared rewarded video instance for the host activity and
     * registers this fragment as its listener. It also starts the billing connection, so SKU
     * loading begins before the views are wired in onActivityCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false)
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity)
        mRewardedVideoAd.rewardedVideoAdListener = this;

        initBillclient()
        return rootView
    }





    /**
     * Loads only when no ad is already loaded, so the repeated calls from onResume and from Retry
     * taps do not replace a ready ad. The ad unit id comes from string resources.
     */
    private fun loadRewardedVideoAd() {
        if(!mRewardedVideoAd.isLoaded) {
            mRewardedVideoAd!!.loadAd(
                resources.getString(R.string.admob_live_reward_video_ad_unit_id),
                    AdRequest.Builder().build()
            )
        }
        }

    /**
     * Shows the ad only if one is loaded. A tap on "Watch" before loading finishes does nothing.
     */
    private fun showRewardedVideo(){
        if (mRewardedVideoAd!!.isLoaded) {
            mRewardedVideoAd!!.show()
        }
    }

    // Reading a missing user triggers a load; setting one refreshes the screen when it is shown
    var user: User? = null
        get() {
            // The getter still returns null on this call. The loaded profile can only show up
            // through a later assignment, and every read made while the field is null starts
            // another forced request.
            if (field == null) {
                loadOrRefreshData()
            }
            return field
        }
        set(value) {
            // Assigning null is ignored, so once set the user cannot be cleared through this
            // property. The views update only when the fragment is added, attached and visible;
            // otherwise the value is stored and the screen keeps its old content.
            if (value != null) {
                field = value
                if (isAdded && !isDetached && isVisible) {
                    refreshData(value)
                }
            }
        }

    // Reading missing photos triggers a load; setting them fills the six-pack views
    var sixphotos: ArrayList<SixPhoto>? = null
        get() {
            // Same lazy pattern as user: each read of a null list calls loadOrRefreshData and
            // returns null at once.
            if (field == null) {
                loadOrRefreshData()
            }
            return field
        }
        set(sixphotoslist) {
            // Null is ignored. A non-null list is drawn immediately, without the visibility check
            // the user setter makes, and SetSixPhotos dereferences rootView!!, so assigning before
            // onCreateView throws.
            if (sixphotoslist != null) {
                field = sixphotoslist
                SetSixPhotos(sixphotoslist)
            }
        }

    /**
     * Copies fields of the given user into the header views. Every lookup goes through rootView?.,
     * so a missing view is skipped and does not stop the rest.
     */
    private fun refreshData(user: User) {
        user.run {

            // Without a local edit, Picasso loads the server URL into a circle crop, or the
            // bundled placeholder asset when the URL is blank or null.
            if (editedBmp == null) {
                rootView?.findViewById<CircleImageView>(R.id.ivProfileImage)?.let { view ->
                    Picasso.get()
                        .load(if (imgURL.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else {
                            imgURL
                        })
                        .transform(CircleTransform())
                        .placeholder(R.drawable.ic_placeholder_icon)
                        .into(view)
                }
            } else {
                rootView?.findViewById<CircleImageView>(R.id.ivProfileImage)?.let { view ->
                    view.setImageBitmap(editedBmp)
                }
            }

            rootView?.findViewById<TextView>(R.id.tvFriendName)?.let { view ->
                view.text = userName
            }

            // Shows and fills the bio when it has text and hides the view when it is empty. The
            // bio!! dereference throws if the user has no bio at all.
            if (bio!!.isNotEmpty()) {
                rootView?.findViewById<TextView>(R.id.tvFriendBio)?.let { view ->
                    view.visibility = TextView.VISIBLE
                }
                rootView?.findViewById<TextView>(R.id.tvFriendBio)?.let { view ->
                    view.text = bio
                }
            } else {
                rootView?.findViewById<TextView>(R.id.tvFriendBio)?.let { view ->
                    view.visibility = TextView.GONE
                }
            }

            rootView?.findViewById<TextView>(R.id.tvFameRankVal)?.let { view ->
                view.text = rank
            }

            rootView?.findViewById<TextView>(R.id.tvPointsVal)?.let { view ->
                view.text = points
            }

            rootView?.findViewById<TextView>(R.id.tvWorthVal)?.let { view ->
                view.text = worth
            }

            rootView?.findViewById<TextView>(R.id.tvWorthVal)?.let { view ->
                view.text = worth
            }

            // Shows how many points remain to the next multiple of 1000 and the next rank. For
            // example, points "2350" and rank "3" give "650 points needed for rank 4". A
            // non-numeric rank counts as 0, giving rank 1, while non-numeric points make toInt
            // throw.
            rootView?.findViewById<TextView>(R.id.txtPointsUpdate)?.let { view ->
                view.text =
                    Html.fromHtml(
                        "<b>" + (1000 - points.toInt() % 1000) + "</b> points needed for rank <b>" + ((rank?.toIntOrNull()
                            ?: 0) + 1) + "</b>"
                    )

            }

            // Gender picks the ring image behind the profile picture: one drawable for MALE,
            // another for FEMALE, and the ring is hidden for any other value.
            if (gender == Gender.MALE) {
                rootView?.findViewById<ImageView>(R.id.ivProfileCircleBg)?.let { view ->
                    view.visibility = ImageView.VISIBLE
                }
                rootView?.findViewById<ImageView>(R.id.ivProfileCircleBg)?.let { view ->
                    view.setImageResource(R.drawable.ic_profile_blue_box)
                }
            } else if (gender == Gender.FEMALE) {
                rootView?.findViewById<ImageView>(R.id.ivProfileCircleBg)?.let { view ->
                    view.visibility = ImageView.VISIBLE
                }
                rootView?.findViewById<ImageView>(R.id.ivProfileCircleBg)?.let { view ->
                    view.setImageResource(R.drawable.ic_profile_box_4)
                }
            } else {
                rootView?.findViewById<ImageView>(R.id.ivProfileCircleBg)?.let { view ->
                    view.visibility = ImageView.GONE
                }
            }

            // Parses the stored approachability string as a float and uses 0 when it is missing or
            // not a number.
            rootView?.findViewById<IndicatorSeekBar>(R.id.sbApproachability)
                ?.let { it.setProgress(approachability?.toFloatOrNull() ?: 0f) }

            // The double-points switch is on only when activatedDoublePoints exists and its
            // isActivated is the string "true". In every other case the switch is off and the
            // duration reads "Not Activated".
            if (activatedDoublePoints != null) {
                if (activatedDoublePoints!!.isActivated == "true") {
                    rootView?.findViewById<TextView>(R.id.tvDPDuration)?.let { view ->
                        view.text = (if (activatedDoublePoints?.validHours?.contains("m") == true) {
                            activatedDoublePoints?.validHours?.substringBefore(
                                "m"
                            )?.plus(" minutes")
                        } else {
                            activatedDoublePoints?.validHours?.substringBefore(
                                "h"
                            )?.plus(" hours")
                        })
                    }

                    rootView?.findViewById<Switch>(R.id.switchDouble)?.let { view ->
                        view.isChecked = true
                    }

                    rootView?.findViewById<TextView>(R.id.doublepoints)?.let { view ->
                        view.text = getString(R.string.double_points)
                    }

                } else {
                    rootView?.findViewById<Switch>(R.id.switchDouble)?.let { view ->
                        view.isChecked = false
                    }
                    rootView?.findViewById<TextView>(R.id.tvDPDuration)?.let { view ->
                        view.text = "Not Activated"
                    }
                    rootView?.findViewById<TextView>(R.id.doublepoints)?.let { view ->
                        view.text = getString(R.string.double_points)
                    }

                }
            } else {
                rootView?.findViewById<Switch>(R.id.switchDouble)?.let { view ->
                    view.isChecked = false
                }
                rootView?.findViewById<TextView>(R.id.tvDPDuration)?.let { view ->
                    view.text = "Not Activated"
                }
                rootView?.findViewById<TextView>(R.id.doublepoints)?.let { view ->
                    view.text = getString(R.string.double_points)
                }
            }

            if (activatedHigherFame != null) {
                if (activatedHigherFame!!.isActivated == "true") {
                    // Prefixes the duration with the rank count when ranksAdded is not blank. For
                    // example, ranksAdded "3" with validHours "24h" gives "3 ranks 24 hours", and
                    // a blank ranksAdded gives just "24 hours".
                    rootView?.findViewById<TextView>(R.id.tvFameDuration)?.let { view ->
                        view.text = (if (activatedHigherFame?.ranksAdded.isNullOrBlank()) {
                            ""
                        } else {
                            "${activatedHigherFame?.ranksAdded} ranks "
                        } + (if (activatedHigherFame?.validHours?.contains(
                                "m"
                            ) == true
                        )
                            activatedHigherFame?.validHours?.substringBefore(
                                "m"
                            )?.plus(" minutes")
                        else {
                            activatedHigherFame?.validHours?.substringBefore(
                                "h"
                            )?.plus(" hours")
                        }))
                    }

                    rootView?.findViewById<Switch>(R.id.switchFame)?.let { view ->
                        view.isChecked = true
                    }

                    rootView?.findViewById<TextView>(R.id.fame)?.let { view ->
                        view.text = getString(R.string.higher_fame)
                    }

                } else {
                    rootView?.findViewById<Switch>(R.id.switchFame)?.let { view ->
                        view.isChecked = false
                    }
                    rootView?.findViewById<TextView>(R.id.tvFameDuration)?.let { view ->
                        view.text = "Not Activated"
                    }
                    rootView?.findViewById<TextView>(R.id.fame)?.let { view ->
                        view.text = getString(R.string.higher_fame)
                    }

                }
            } else {
                rootView?.findViewById<Switch>(R.id.switchFame)?.let { view ->
                    view.isChecked = false
                }
                rootView?.findViewById<TextView>(R.id.tvFameDuration)?.let { view ->
                    view.text = "Not Activated"
                }
                rootView?.findViewById<TextView>(R.id.fame)?.let { view ->
                    view.text = getString(R.string.higher_fame)
                }
            }

            rootView?.findViewById<TextView>(R.id.tvSocialboosts)?.let { view ->
                view.text = getString(R.string.social_boosts)
            }

        }
    }

    // Resets the six heart icons, then loads each photo into the slot given by its photo_position
    // and shows its favourite count.
    fun SetSixPhotos(sixphotos:ArrayList<SixPhoto>) {

        // Clears all six hearts first, so a slot with no entry in the new list does not keep a
        // filled heart from an earlier list.
        rootView!!.findViewById<ImageView>(R.id.ivfirsthearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView!!.findViewById<ImageView>(R.id.ivsecondhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView!!.findViewById<ImageView>(R.id.ivthirdhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView!!.findViewById<ImageView>(R.id.ivfourthhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView!!.findViewById<ImageView>(R.id.ivfifthhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
        rootView!!.findViewById<ImageView>(R.id.ivsixthhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)


        // Walks the whole list and places each entry by its photo_position string "1" to "6";
        // entries with any other value are ignored. Any exception stops the rest of the loop and
        // is only printed, so later slots can stay unfilled.
        try {

            for (i in 0 until sixphotos.size) {
                if (sixphotos.get(i).photo_position.equals("1")) {
                    // The loading indicator stays on until Picasso reports success for this slot's
                    // image.
                    val avi = rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_first_img)
                    avi.smoothToShow()
                    var imgurl= sixphotos.get(i).img_url
                    // A blank or null URL is replaced by the bundled placeholder asset, so Picasso
                    // always gets a real path.
                    if (imgurl.isNullOrBlank()==true)
                    {
                         imgurl="file:///android_asset/images/ic_placeholder_icon.png"
                    }

                    Picasso.get()
                        .load(imgurl)
                        .transform(CircleTransform())
                        .into(
                            view!!.findViewById<CircleImageView>(R.id.ivProfileImageFirst),
                            object : Callback {
                                override fun onSuccess() {
                                    rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_first_img)
                                        .smoothToHide()
                                }

                                override fun onError(e: Exception?) {

                                }

                            })
                    // Remembers which list index fills slot 1. If two entries both claim position
                    // "1", the later one wins, both here and on screen.
                    sixphotos_one_position=i

                    val favCount = view!!.findViewById<TextView>(R.id.tvfirstpicfav)
                    favCount.setText(sixphotos.get(i).fav_count)
                    // The heart is empty only when fav_count is "0" (case-insensitive) and filled
                    // for any other value, including counts shown as text.
                    if(sixphotos.get(i).fav_count.equals("0", true))
                        rootView!!.findViewById<ImageView>(R.id.ivfirsthearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
                    else
                        rootView!!.findViewById<ImageView>(R.id.ivfirsthearticon).setImageResource(R.drawable.ic_small_favorite_select)
                }
                // Slots 2 to 6 repeat the slot-1 steps with their own indicator, circle, count
                // view, heart and index field. Each check tests a different string, so one entry
                // fills at most one slot.
                if (sixphotos.get(i).photo_position.equals("2")) {

                    val avi = rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_second_img)
                    avi.smoothToShow()
                    var imgurl= sixphotos.get(i).img_url

                    if (imgurl.isNullOrBlank()==true)
                    {
                        imgurl="file:///android_asset/images/ic_placeholder_icon.png"
                    }
                    Picasso.get()
                        .load(imgurl)
                        .transform(CircleTransform())
                        .into(
                            view!!.findViewById<CircleImageView>(R.id.ivProfileImageSecond),
                            object : Callback {
                                override fun onSuccess() {
                                    rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_second_img)
                                        .smoothToHide()
                                }

                                override fun onError(e: Exception?) {

                                }

                            })
                    sixphotos_two_position =i

                    val favCount = view!!.findViewById<TextView>(R.id.tvsecondpicfav)
                    favCount.setText(sixphotos.get(i).fav_count)
                    if(sixphotos.get(i).fav_count.equals("0", true))
                        rootView!!.findViewById<ImageView>(R.id.ivsecondhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
                    else
                        rootView!!.findViewById<ImageView>(R.id.ivsecondhearticon).setImageResource(R.drawable.ic_small_favorite_select)
                }
                if (sixphotos.get(i).photo_position.equals("3")) {

                    val avi = rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_third_img)
                    avi.smoothToShow()
                    var imgurl= sixphotos.get(i).img_url

                    if (imgurl.isNullOrBlank()==true)
                    {
                        imgurl="file:///android_asset/images/ic_placeholder_icon.png"
                    }
                    Picasso.get()
                        .load(imgurl)
                        .transform(CircleTransform())
                        .into(
                            view!!.findViewById<CircleImageView>(R.id.ivProfileImageThird),
                            object : Callback {
                                override fun onSuccess() {
                                    rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_third_img)
                                        .smoothToHide()
                                }

                                override fun onError(e: Exception?) {

                                }

                            })
                    sixphotos_three_position=i

                    val favCount = view!!.findViewById<TextView>(R.id.tvthirdpicfav)
                    favCount.setText(sixphotos.get(i).fav_count)
                    if(sixphotos.get(i).fav_count.equals("0", true))
                        rootView!!.findViewById<ImageView>(R.id.ivthirdhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
                    else
                        rootView!!.findViewById<ImageView>(R.id.ivthirdhearticon).setImageResource(R.drawable.ic_small_favorite_select)
                }
                if (sixphotos.get(i).photo_position.equals("4")) {

                    val avi = rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_forth_img)
                    avi.smoothToShow()
                    var imgurl= sixphotos.get(i).img_url

                    if (imgurl.isNullOrBlank()==true)
                    {
                        imgurl="file:///android_asset/images/ic_placeholder_icon.png"
                    }
                    Picasso.get()
                        .load(imgurl)
                        .transform(CircleTransform())
                        .into(
                            view!!.findViewById<CircleImageView>(R.id.ivProfileImageForth),
                            object : Callback {
                                override fun onSuccess() {
                                    rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_forth_img)
                                        .smoothToHide()
                                }

                                override fun onError(e: Exception?) {

                                }

                            })
                    sixphotos_four_position=i

                    val favCount = view!!.findViewById<TextView>(R.id.tvfourthpicfav)
                    favCount.setText(sixphotos.get(i).fav_count)
                    if(sixphotos.get(i).fav_count.equals("0", true))
                        rootView!!.findViewById<ImageView>(R.id.ivfourthhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
                    else
                        rootView!!.findViewById<ImageView>(R.id.ivfourthhearticon).setImageResource(R.drawable.ic_small_favorite_select)
                }
                if (sixphotos.get(i).photo_position.equals("5")) {

                    val avi = rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_fifth_img)
                    avi.smoothToShow()
                    var imgurl= sixphotos.get(i).img_url

                    if (imgurl.isNullOrBlank()==true)
                    {
                        imgurl="file:///android_asset/images/ic_placeholder_icon.png"
                    }

                    Picasso.get()
                        .load(imgurl)
                        .transform(CircleTransform())
                        .into(
                            view!!.findViewById<CircleImageView>(R.id.ivProfileImageFifth),
                            object : Callback {
                                override fun onSuccess() {
                                    rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_fifth_img)
                                        .smoothToHide()
                                }

                                override fun onError(e: Exception?) {

                                }

                            })
                    sixphotos_five_position=i

                    val favCount = view!!.findViewById<TextView>(R.id.tvfifthpicfav)
                    favCount.setText(sixphotos.get(i).fav_count)
                    if(sixphotos.get(i).fav_count.equals("0", true))
                        rootView!!.findViewById<ImageView>(R.id.ivfifthhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
                    else
                        rootView!!.findViewById<ImageView>(R.id.ivfifthhearticon).setImageResource(R.drawable.ic_small_favorite_select)
                }
                if (sixphotos.get(i).photo_position.equals("6")) {
                    val avi = rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_sixth_img)
                    avi.smoothToShow()
                    var imgurl= sixphotos.get(i).img_url

                    if (imgurl.isNullOrBlank()==true)
                    {
                        imgurl="file:///android_asset/images/ic_placeholder_icon.png"
                    }
                    Picasso.get()
                        .load(imgurl)
                        .transform(CircleTransform())
                        .into(
                            view!!.findViewById<CircleImageView>(R.id.ivProfileImageSixth),
                            object : Callback {
                                override fun onSuccess() {
                                    rootView!!.findViewById<AVLoadingIndicatorView>(R.id.avi_sixth_img)
                                        .smoothToHide()
                                }

                                override fun onError(e: Exception?) {

                                }

                            })
                    sixphotos_six_position=i
                    val favCount = view!!.findViewById<TextView>(R.id.tvsixthpicfav)
                    favCount.setText(sixphotos.get(i).fav_count)
                    if(sixphotos.get(i).fav_count.equals("0", true))
                        rootView!!.findViewById<ImageView>(R.id.ivsixthhearticon).setImageResource(R.drawable.ic_small_favorite_deselect)
                    else
                        rootView!!.findViewById<ImageView>(R.id.ivsixthhearticon).setImageResource(R.drawable.ic_small_favorite_select)

                }
            }
        }
        catch (ex:java.lang.Exception)
        {
            ex.printStackTrace()
        }
    }

    // Marks the circle of the selected layout bold and all other circles thin.
    fun SmallCircleBgSet(layout_id: Int) {
        // Picks a branch by comparing layout_id with six fixed integer values. Callers pass the
        // R.id of the tapped slot circle. The matching branch gives that named ring the bold
        // drawable and the other five the thin one, and any unmatched value makes all six thin.
        when {
            2131362260 == layout_id -> {
                rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_bold_rounded)
                rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
            }
            2131362267 == layout_id -> {
                rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_bold_rounded)
                rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
            }
            2131362273 == layout_id -> {
                rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_bold_rounded)
                rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
            }
            2131362263 == layout_id -> {
                rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_bold_rounded)
                rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
            }
            2131362257 == layout_id -> {
                rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_bold_rounded)
                rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
            }
            2131362270 == layout_id -> {
                rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_bold_rounded)
                rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
            }
            else -> {
                rootView?.findViewById<ImageView>(R.id.ivfirstProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivthirdProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivforthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivfifthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivsecondProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
                rootView?.findViewById<ImageView>(R.id.ivsixthProfileCircleBg)
                        ?.setImageResource(R.drawable.ic_thin_rounded)
            }
        }
    }

    fun showTutorials() {
        try {
            // Builds a spotlight overlay aimed at the profile picture with heading and subheading
            // text. It can be dismissed by touch or back press. Any exception while building is
            // printed and also sent to Crashlytics, so a tutorial failure does not reach the
            // caller.
            val view = SpotlightView.Builder(activity)
                    .introAnimationDuration(400)
                    .enableRevealAnimation(false)
                    .performClick(false)
                    .fadeinTextDuration(400)
                    .headingTvColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                    .headingTvSize(32)
                    .headingTvText("Profile Picture")
                    .subHeadingTvColor(Color.parseColor("#ffffff"))
                    .subHeadingTvSize(16)
                    .subHeadingTvText("Your profile picture")
                    .maskColor(Color.parseColor("#dc000000"))
                    .target(rootView?.findViewById<CircleImageView>(R.id.ivProfileImage))
                    .lineAnimDuration(400)
                    .lineAndArcColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                    .dismissOnTouch(true)
                    .dismissOnBackPress(true)
                    .enableDismissAfterShown(true)
                    .usageId("myprofile_pic")
                    .show()

            // Gives the spotlight a listener that holds this fragment, so whatever happens after
            // dismissal can call back into it.
            view.setListener(ProfilePictureTutorialListener(this))
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
        }

    }

    /**
     * Sends the new slider value with the session user id, the Base64-encoded Build.ID and the
     * device token, and shows the loader first. Errors and responses go to handler objects that
     * receive the context, the app data, this fragment and the value.
     */
    private fun updateApproachability(approachability: Int) {
        mContext?.let {
            showLoader()
            val data = AppData(it)
            APIClient.apiService
                    .updateApproachability(
                            data.session?.user?.userID ?: "",
                            Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                            data.deviceToken,
                            approachability)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = ApproachabilityErrorHandler(it, data, this, approachability),
                            onNext = ApproachabilityResponseHandler(it, this, approachability)
                    )
        }

    }

    /**
     * Wires the views here because by now onCreateView has returned the layout that initViews
     * reads through both rootView and view!!.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    /**
     * With forceload false and a HomeActivity host that already holds a loaded user, it reuses
     * that user and returns without a request or loader. The return leaves loadOrRefreshData
     * itself, because let is inline. Every other call with a context shows the loader and requests
     * the session user's profile, using the same id as both requester and target.
     */
    fun loadOrRefreshData(forceload: Boolean = true, showbuyingopt: Boolean = false) {
        mContext?.let {
            // If we're in home activity we get the data if it's already loaded there
            if (!forceload && it is HomeActivity) {
                (it as HomeActivity).loadedCurrentUser?.let {
                    this.user = it
                    return
                }
            }

            showLoader()
            val data = AppData(it)
            APIClient.apiService
                    .loadProfile(
                            data.session?.user?.userID ?: "",
                            Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                            data.deviceToken,
                            data.session?.user?.userID ?: "",
                            false,
                            ""
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = LoadProfileErrorHandler(it, data, this, forceload, showbuyingopt),
                            onNext = LoadProfileResponseHandler(data, it, this, forceload, showbuyingopt)
                    )
        }
    }

    private fun showLoader() {
        loader.show()
    }

    /**
     * Internal rather than private so handler objects outside this class can close the loader when
     * a request ends.
     */
    internal fun hideLoader() {
        loader.hide()
    }

    // Sets the visibility and alpha of the full-image overlay views from the
    // transition position and whether the overlay is leaving.
    private fun applyFullImageState(position: Float, isLeaving: Boolean) {
        // Position runs from 0 (closed) to 1 (open). The cancel icon's visibility is set twice and
        // only the second assignment takes effect. For example, at position 0 while entering, the
        // background is invisible but the cancel icon and full image stay visible at alpha 0. At
        // position 0 while leaving, all three are invisible.
        rootView!!.findViewById<View>(R.id.demo_full_background).visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        rootView!!.findViewById<View>(R.id.demo_full_background).alpha = position


        rootView!!.findViewById<ImageView>(R.id.iv_cancel).visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        rootView!!.findViewById<ImageView>(R.id.iv_cancel).alpha = position
        rootView!!.findViewById<ImageView>(R.id.iv_cancel).visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE

        rootView!!.findViewById<CircleGestureImageView>(R.id.demo_full_image).visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE
    }

    // Same as applyFullImageState, for the six-photo overlay views.
    private fun applyFullImageState_sixphotos(position: Float, isLeaving: Boolean) {
        // Same two-step visibility handling as applyFullImageState: the second assignment to the
        // cancel icon's visibility is the one that counts.
        rootView!!.findViewById<View>(R.id.demo_full_background_six).visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        rootView!!.findViewById<View>(R.id.demo_full_background_six).alpha = position


        rootView!!.findViewById<ImageView>(R.id.iv_cancel_six).visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        rootView!!.findViewById<ImageView>(R.id.iv_cancel_six).alpha = position
        rootView!!.findViewById<ImageView>(R.id.iv_cancel_six).visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE

        rootView!!.findViewById<CircleGestureImageView>(R.id.demo_full_image_six).visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE
    }

    private fun initViews() {


        // Closes any open soft keyboard for this fragment's window before the listeners are
        // attached.
        val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)

        // Sets Camera_flag before opening a square, rotatable, flippable crop screen. Starting it
        // with this fragment sends the result to this fragment's onActivityResult, which reads the
        // flag.
        rootView?.findViewById<ImageView>(R.id.ivProfileCamera)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                Camera_flag = "profile_pic"
                CropImage.activity()
                    .setAllowFlipping(true)
                    .setAllowRotation(true)
                    .setAllowCounterRotation(true)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAspectRatio(1, 1)
                    .start(context!!, this@ProfileFragment)
            }
        })
        // Same crop flow for the gallery. The flag makes the result replace the centre image, and
        // the upload goes to the slot last tapped.
        rootView?.findViewById<ImageView>(R.id.ivProfileCamera_SixPhotos)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {

                Camera_flag = "sixphoto_pic"
                CropImage.activity()
                    .setAllowFlipping(true)
                    .setAllowRotation(true)
                    .setAllowCounterRotation(true)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAspectRatio(1, 1)
                    .start(context!!, this@ProfileFragment)
            }
        })
        // Opens profile settings only under a HomeActivity and only when a user is loaded. Reading
        // user while it is null starts a load and nothing opens.
        rootView?.findViewById<ImageView>(R.id.ivProfileSettings)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (mContext != null && mContext is HomeActivity && user != null)
                    (mContext as HomeActivity).showProfileSettings(user!!)
            }
        })
        /*
            Handle photoDialog view
         */
        val transitionBuilder = GestureTransitions.from<Any>(rootView?.findViewById<CircleImageView>(R.id.ivProfileImage)!!)
        // Builds the zoom transition from the small profile circle to the full-screen gesture
        // image. The position listener drives the overlay through applyFullImageState.
        imageAnimator = transitionBuilder.into(rootView?.findViewById<CircleGestureImageView>(R.id.demo_full_image)!!)
        imageAnimator!!.addPositionUpdateListener { position, isLeaving -> applyFullImageState(position, isLeaving) }
        // Opens the zoom only when the user has an image URL. A null user makes the check false,
        // so no zoom opens.
        rootView?.findViewById<CircleImageView>(R.id.ivProfileImage)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (!user?.imgURL.isNullOrBlank())
                    imageAnimator!!.enterSingle(true)
            }
        })

        rootView?.findViewById<TextView>(R.id.tvAddBusiness)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                goToAddBusinessActivity()
            }
        })

        rootView?.findViewById<ImageView>(R.id.iv_cancel)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                imageAnimator!!.exit(true)
            }
        })

        // The buy-more and options buttons forward to HomeActivity: true selects the double-points
        // list and false selects the fame list.
        view!!.findViewById<TextView>(R.id.tvBuyMoreDP).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (mContext != null && mContext is HomeActivity)
                    (mContext as? HomeActivity)?.showBuyMoreListFragment(true)
            }
        })

        view!!.findViewById<TextView>(R.id.tvBuyMoreFame).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (mContext != null && mContext is HomeActivity)
                    (mContext as? HomeActivity)?.showBuyMoreListFragment(false)
            }
        })

        view!!.findViewById<TextView>(R.id.tvOptionsDP).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (mContext != null && mContext is HomeActivity)
                    (mContext as? HomeActivity)?.showOptionListFragment(true)
            }
        })

        view!!.findViewById<TextView>(R.id.tvOptionsFame).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (mContext != null && mContext is HomeActivity)
                    (mContext as? HomeActivity)?.showOptionListFragment(false)
            }
        })

        // Shows the slot-1 photo in the centre if the recorded index still points at an entry with
        // position "1"; otherwise it clears the centre image and the image id. For example, with
        // one entry at position "3", index 0 fails the "1" check and the centre is cleared. If the
        // lookup throws, for instance on an index past the list's end, the centre shows the
        // placeholder instead.
        view!!.findViewById<CircleImageView>(R.id.ivProfileImageFirst).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(sixphotos?.size!! > 0){
                    try {
                        if(sixphotos!![sixphotos_one_position].photo_position.equals("1"))
                            SetPicToCenterImage(sixphotos!!.get(sixphotos_one_position).img_url,sixphotos!!.get(sixphotos_one_position).image_id)
                        else
                        {
                            sixphotos_image_id =""
                            view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).setImageDrawable(null)
                            view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).destroyDrawingCache()
                        }
                    }
                    catch (e:Exception)
                    {
                        Picasso.get().load("file:///android_asset/images/ic_placeholder_icon.png").
                            transform(CircleTransform()).placeholder(R.drawable.ic_placeholder_icon)
                            .into(view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))
                    }
                }
                else{
                    sixphotos_image_id =""
                }
                // Records slot 1 as the upload target, reveals the gallery camera icon and bolds
                // this slot's ring. This runs whether or not a photo was found.
                sixphotos_photo_position = 1
                view!!.findViewById<ImageView>(R.id.ivProfileCamera_SixPhotos).visibility = View.VISIBLE
                SmallCircleBgSet(R.id.ivProfileImageFirst)
            }
        })

        // Slots 2 to 6 repeat the slot-1 handler with their own index field, position string, slot
        // number and ring id.
        view!!.findViewById<CircleImageView>(R.id.ivProfileImageSecond).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(sixphotos!!.size > 0){
                    try {
                        if(sixphotos!![sixphotos_two_position].photo_position.equals("2"))
                            SetPicToCenterImage(sixphotos!!.get(sixphotos_two_position).img_url,sixphotos!!.get(sixphotos_two_position).image_id)
                        else
                        {
                            sixphotos_image_id =""
                            view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).setImageDrawable(null)
                            view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).destroyDrawingCache()
                        }
                    }
                    catch (e:Exception)
                    {
                        Picasso.get().load("file:///android_asset/images/ic_placeholder_icon.png").
                            transform(CircleTransform()).placeholder(R.drawable.ic_placeholder_icon)
                            .into(view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))
                    }
                }
                else{
                    sixphotos_image_id =""
                }
                sixphotos_photo_position = 2
                view!!.findViewById<ImageView>(R.id.ivProfileCamera_SixPhotos).visibility = View.VISIBLE
                SmallCircleBgSet(R.id.ivProfileImageSecond)
            }
        })
        view!!.findViewById<CircleImageView>(R.id.ivProfileImageThird).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(sixphotos!!.size > 0){
                    try {
                        if(sixphotos!![sixphotos_three_position].photo_position.equals("3"))
                            SetPicToCenterImage(sixphotos!!.get(sixphotos_three_position).img_url,sixphotos!!.get(sixphotos_three_position).image_id)
                        else
                        {
                            sixphotos_image_id =""
                            view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).setImageDrawable(null)
                            view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).destroyDrawingCache()
                        }
                    }
                    catch (e:Exception)
                    {
                        Picasso.get().load("file:///android_asset/images/ic_placeholder_icon.png").
                            transform(CircleTransform()).placeholder(R.drawable.ic_placeholder_icon)
                            .into(view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))
                    }
                }
                else{
                    sixphotos_image_id =""
                }
                sixphotos_photo_position = 3
                view!!.findViewById<ImageView>(R.id.ivProfileCamera_SixPhotos).visibility = View.VISIBLE

                SmallCircleBgSet(R.id.ivProfileImageThird)
            }
        })
        view!!.findViewById<CircleImageView>(R.id.ivProfileImageForth).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(sixphotos!!.size > 0){
                    try {
                        if(sixphotos!![sixphotos_four_position].photo_position.equals("4"))
                            SetPicToCenterImage(sixphotos!!.get(sixphotos_four_position).img_url,sixphotos!!.get(sixphotos_four_position).image_id)
                        else
                        {
                            sixphotos_image_id =""
                            view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).setImageDrawable(null)
                            view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).destroyDrawingCache()
                        }
                    }
                    catch (e:Exception)
                    {
                        Picasso.get().load("file:///android_asset/images/ic_placeholder_icon.png").
                            transform(CircleTransform()).placeholder(R.drawable.ic_placeholder_icon)
                            .into(view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))
                    }
                }
                else{
                    sixphotos_image_id =""
                }
                sixphotos_photo_position = 4
                view!!.findViewById<ImageView>(R.id.ivProfileCamera_SixPhotos).visibility = View.VISIBLE
                SmallCircleBgSet(R.id.ivProfileImageForth)
            }
        })
        view!!.findViewById<CircleImageView>(R.id.ivProfileImageFifth).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(sixphotos!!.size > 0){
                    try {
                        if(sixphotos!![sixphotos_five_position].photo_position.equals("5"))
                            SetPicToCenterImage(sixphotos!!.get(sixphotos_five_position).img_url,sixphotos!!.get(sixphotos_five_position).image_id)
                        else
                        {
                            sixphotos_image_id =""
                            view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).setImageDrawable(null)
                            view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).destroyDrawingCache()
                        }
                    }
                    catch (e:Exception)
                    {
                        Picasso.get().load("file:///android_asset/images/ic_placeholder_icon.png").
                            transform(CircleTransform()).placeholder(R.drawable.ic_placeholder_icon)
                            .into(view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))
                    }
                }
                else{
                    sixphotos_image_id =""
                }
                sixphotos_photo_position = 5
                view!!.findViewById<ImageView>(R.id.ivProfileCamera_SixPhotos).visibility = View.VISIBLE
                SmallCircleBgSet(R.id.ivProfileImageFifth)
            }
        })
        view!!.findViewById<CircleImageView>(R.id.ivProfileImageSixth).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(sixphotos!!.size > 0){
                    try {
                        if(sixphotos!![sixphotos_six_position].photo_position.equals("6"))
                            SetPicToCenterImage(sixphotos!!.get(sixphotos_six_position).img_url,sixphotos!!.get(sixphotos_six_position).image_id)
                        else
                        {
                            sixphotos_image_id =""
                            view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).setImageDrawable(null)
                            view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).destroyDrawingCache()
                        }
                    }
                    catch (e:Exception)
                    {
                        Picasso.get().load("file:///android_asset/images/ic_placeholder_icon.png").
                            transform(CircleTransform()).placeholder(R.drawable.ic_placeholder_icon)
                            .into(view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))
                    }
                }
                else{
                    sixphotos_image_id =""
                }
                sixphotos_photo_position = 6
                view!!.findViewById<ImageView>(R.id.ivProfileCamera_SixPhotos).visibility = View.VISIBLE
                SmallCircleBgSet(R.id.ivProfileImageSixth)
            }
        })


        // Opens the list of users who favourited this slot's photo. It runs only when the shown
        // count is not "0" and the list is not empty, and it uses the index recorded for slot 1.
        view!!.findViewById<LinearLayout>(R.id.llay_first_fav).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!view!!.findViewById<TextView>(R.id.tvfirstpicfav).text.equals("0")) {
                    if (sixphotos!!.size > 0) {
                        (mContext as? HomeActivity)?.showFavFriendListProfileFrag(sixphotos!![sixphotos_one_position].image_id)

                    }
                }

            }
        })

        // Same favourite-list handler for slots 2 to 6, each reading its own count view and
        // recorded index.
        view!!.findViewById<LinearLayout>(R.id.llay_second_fav).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!view!!.findViewById<TextView>(R.id.tvsecondpicfav).text.equals("0")) {
                    if (sixphotos!!.size > 0) {
                        (mContext as? HomeActivity)?.showFavFriendListProfileFrag(sixphotos!![sixphotos_two_position].image_id)

                    }
                }
            }
        })
        view!!.findViewById<LinearLayout>(R.id.llay_third_fav).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!view!!.findViewById<TextView>(R.id.tvthirdpicfav).text.equals("0")) {
                    if (sixphotos!!.size > 0) {
                        (mContext as? HomeActivity)?.showFavFriendListProfileFrag(sixphotos!![sixphotos_three_position].image_id)
                    }
                }
            }
        })
        view!!.findViewById<LinearLayout>(R.id.llay_fourth_fav).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!view!!.findViewById<TextView>(R.id.tvfourthpicfav).text.equals("0")) {
                    if (sixphotos!!.size > 0) {
                        (mContext as? HomeActivity)?.showFavFriendListProfileFrag(sixphotos!![sixphotos_four_position].image_id)
                    }
                }
            }
        })
        view!!.findViewById<LinearLayout>(R.id.llay_fifth_fav).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!view!!.findViewById<TextView>(R.id.tvfifthpicfav).text.equals("0")) {
                    if (sixphotos!!.size > 0) {
                        (mContext as? HomeActivity)?.showFavFriendListProfileFrag(sixphotos!![sixphotos_five_position].image_id)
                    }
                }
            }
        })
        view!!.findViewById<LinearLayout>(R.id.llay_sixth_fav).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!view!!.findViewById<TextView>(R.id.tvsixthpicfav).text.equals("0")) {
                    if (sixphotos!!.size > 0) {
                        (mContext as? HomeActivity)?.showFavFriendListProfileFrag(sixphotos!![sixphotos_six_position].image_id)
                    }
                }
            }
        })

        // Builds the first centre-image zoom animator. SetPicToCenterImage rebuilds it for each
        // new centre picture.
        val transitionBuilder_sixphoto = GestureTransitions.from<Any>(rootView?.findViewById<CircleImageView>(R.id.ivCenterProfileImage)!!)
        imageAnimator_sixmain = transitionBuilder_sixphoto.into(rootView?.findViewById<CircleGestureImageView>(R.id.demo_full_image_six)!!)
        imageAnimator_sixmain!!.addPositionUpdateListener { position, isLeaving -> applyFullImageState_sixphotos(position, isLeaving) }
        // Opens the full view only after a centre picture URL has been stored.
        rootView?.findViewById<CircleImageView>(R.id.ivCenterProfileImage)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (!sixphotos_center_photo.isNullOrBlank())
                    imageAnimator_sixmain!!.enterSingle(true)
            }
        })

        rootView?.findViewById<ImageView>(R.id.iv_cancel_six)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                imageAnimator_sixmain!!.exit(true)
            }
        })

        // Starts with the gender ring hidden and the placeholder picture until refreshData fills
        // in the real values.
        rootView?.findViewById<ImageView>(R.id.ivProfileCircleBg)?.visibility = View.GONE
        rootView?.findViewById<CircleImageView>(R.id.ivProfileImage)?.setImageResource(R.drawable.ic_placeholder_icon)
        // A "Retry" label means the last load failed, so the tap reloads the ad and sets only
        // is_package. Otherwise it sets both flags and shows the ad. The three buttons differ:
        // double points sends "points" and "1", the second fame button sends "points" and "0", and
        // the first fame button sends "famerank" and "1".
        rootView?.findViewById<TextView>(R.id.tv_watch_ads_for_double_point)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (view!!.findViewById<TextView>(R.id.tv_watch_ads_for_double_point).text.equals("Retry")){
                    is_package = "1"
                    loadRewardedVideoAd()
                }
                else{
                    Ads_flag = "points"
                    is_package = "1"
                    showRewardedVideo()
                }

            }
        })

        rootView?.findViewById<TextView>(R.id.tv_watch_ads_for_fame_rank1)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (view!!.findViewById<TextView>(R.id.tv_watch_ads_for_fame_rank1).text.equals("Retry")){
                    is_package = "0"
                    loadRewardedVideoAd()
                }
                else{
                    Ads_flag = "points"
                    is_package = "0"
                    showRewardedVideo()
                }
            }
        })


        rootView?.findViewById<TextView>(R.id.tv_watch_ads_for_fame_rank)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (view!!.findViewById<TextView>(R.id.tv_watch_ads_for_fame_rank).text.equals("Retry")){
                    is_package = "1"
                    loadRewardedVideoAd()

                }
                else{
                    Ads_flag = "famerank"
                    is_package = "1"
                    showRewardedVideo()
                }

            }
        })

        // Only user drags reach updateApproachability, so the setProgress call in refreshData does
        // not echo back. Debounce sends one value 300 ms after dragging stops, and observeOn
        // returns that value to the main thread because RxJava's timed debounce emits on the
        // computation scheduler.
        rootView?.findViewById<IndicatorSeekBar>(R.id.sbApproachability)
            ?.changes()
            ?.filter(FromUserTouchPredicate)
            ?.debounce(300, TimeUnit.MILLISECONDS)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { progress ->
                updateApproachability(progress.progress)
            }

        // Offers the purchase dialog only when is_buying_eligble is the string "true". Otherwise,
        // including when user is null, it shows a limit toast with framePurchaseCount.
        rootView?.findViewById<AppCompatImageView>(R.id.ivFrameRankNote)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (user?.is_buying_eligble.equals("true")) {
                    buyOneFameRankDialog()
                } else
                    Toast.makeText(activity, "You have reached your maximum limit. You can buy maximum ${user?.framePurchaseCount} Fame Rank", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The parameters shadow the fields of the same name, so the explicit this is needed to store
     * them. It clears both the centre and full-screen images before loading, so an old picture
     * never shows while the new one loads. A blank URL loads the bundled placeholder.
     */
    fun SetPicToCenterImage(sixphotos_center_photo: String, sixphotos_image_id: String) {

        val emptyBitmap: Drawable? = null

        view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                .setImageDrawable(emptyBitmap)

        view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage).destroyDrawingCache()

        view!!.findViewById<CircleGestureImageView>(R.id.demo_full_image_six)
                .setImageDrawable(emptyBitmap)

        view!!.findViewById<CircleGestureImageView>(R.id.demo_full_image_six)
                .destroyDrawingCache()

        Picasso.get().load(if (sixphotos_center_photo.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else sixphotos_center_photo)
                .transform(CircleTransform())
                .placeholder(R.drawable.ic_placeholder_icon)
                .into(view!!.findViewById<ImageView>(R.id.ivCenterProfileImage))

        this.sixphotos_center_photo = sixphotos_center_photo

        this.sixphotos_image_id = sixphotos_image_id

        // Replaces the centre animator and attaches a fresh position listener, so the full view
        // opens the picture just set.
        this.imageAnimator_sixmain = GestureTransitions.from<Any>(rootView?.findViewById<CircleImageView>(R.id.ivCenterProfileImage)!!)
                .into(rootView?.findViewById<CircleGestureImageView>(R.id.demo_full_image_six)!!)

        imageAnimator_sixmain!!.addPositionUpdateListener { position, isLeaving -> applyFullImageState_sixphotos(position, isLeaving) }

    }

    /**
     * Runs on every return to the screen. It preloads an ad, re-enables the drawer, and sets the
     * HomeActivity header, QR action, back button and points icon. It then forces a profile
     * reload, hides the keyboard, and hides the chat icon. A failed HomeActivity cast in that last
     * step is swallowed.
     */
    override fun onResume() {
        super.onResume()
        loadRewardedVideoAd()

        mInter?.toggleDrawerGesture(true)
        mInter?.toggleDrawerView(true)

        // Set Header Title
        val act = mContext
        if (act != null && act is HomeActivity) {
            act.setHeaderTitle(act.resources.getText(R.string.title_profile).toString())
            act.displayProfileQR(ShowMyQrCodeAction(act))
            act.displayBack(false)

            act.findViewById<ImageView>(R.id.ivpoints)?.visibility = View.VISIBLE

        }

        // Load User
        loadOrRefreshData()
        try {
            activity?.currentFocus?.apply { hideKeyboard(this) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {

            val activitychat = activity as HomeActivity
            activitychat?.hideChatIcon()
        } catch (e: Exception) {
        }


    }

    internal fun updateQuickbloxProfile(qbUser: QBUser?) {
        try {

            // Uses the !! operator on the user fields and on qbUser. Any of them being null throws
            // NullPointerException, the outer catch prints it, and no update is sent.
            val login = "${user?.userName!!}qualevex"

            qbUser!!.fullName = user?.name!!

            val imgURL = user?.imgURL!!
            JSONObject()
            var objData = ""
            // Stores the profile picture URL in a custom-data object and serializes it with Gson.
            // If serialization fails, objData keeps its initial value and the update still goes
            // ahead.
            try {
                val customData = QuickbloxUserCustomData()
                customData.setProfile_pic(imgURL)

                val gson = Gson()
                objData = gson.toJson(customData)
            } catch (e: Exception) {
                e.printStackTrace()
            }


            qbUser.customData = objData
            qbUser.login = login
            qbUser.email = user?.email
            qbUser.password = login

            // Sends the update asynchronously; QuickbloxProfileUpdateCallback receives the
            // outcome.
            QBUsers.updateUser(qbUser)
                    .performAsync(QuickbloxProfileUpdateCallback())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Hides the HomeActivity profile QR when the screen pauses. onResume shows it again.
     */
    override fun onPause() {
        super.onPause()

        // Hide QR Code
        val act = mContext

        if (act != null && act is HomeActivity) {
            act.hideProfileQR()
        }
    }


    private fun goToAddBusinessActivity() {
        if (mContext != null) {
            mContext?.startActivity(Intent(mContext, AddBusinessActivity::class.java))
        }
    }


    /** For editing profile picture */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only request code 203, with Camera_flag choosing which picture the crop result
        // replaces. A flag that matches neither branch leaves the result unused.
        if (requestCode == 203) {
            if (Camera_flag == "profile_pic") {
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {

                    val resultUri = result.uri

                    // Picasso draws the cropped file at once. The file is then decoded, scaled to
                    // 400x400 and uploaded as a Base64 PNG.
                    Picasso.get().load(resultUri).transform(CircleTransform())
                            .placeholder(R.drawable.ic_placeholder_icon)
                            .into(view!!.findViewById<CircleImageView>(R.id.ivProfileImage))

                    val myBitmap = BitmapFactory.decodeFile(resultUri.path)

                    // Storing the scaled bitmap here is what makes refreshData keep showing the
                    // local edit. If decoding or scaling yields null, NullPointerException is
                    // thrown before any upload.
                    editedBmp = myBitmap.resize(400, 400)
                    val bitmapShow = editedBmp ?: editedBmp ?: throw NullPointerException()
                    bitmapShow.let {
                        val imageBase64 = editedBmp?.toBase64(Bitmap.CompressFormat.PNG) ?: throw NullPointerException()
                        editProfilePic(imageBase64)
                    }

                    // Clears both the small and full-screen images, then sets the edited bitmap
                    // directly on the small circle, so the edit replaces whatever was shown there.
                    val emptyBitmap: Drawable? = null

                    view!!.findViewById<CircleImageView>(R.id.ivProfileImage)
                            .setImageDrawable(emptyBitmap)

                    view!!.findViewById<CircleImageView>(R.id.ivProfileImage)
                            .destroyDrawingCache()

                    view!!.findViewById<CircleGestureImageView>(R.id.demo_full_image)
                            .setImageDrawable(emptyBitmap)

                    view!!.findViewById<CircleGestureImageView>(R.id.demo_full_image)
                            .destroyDrawingCache()

                    rootView?.findViewById<CircleImageView>(R.id.ivProfileImage)?.setImageBitmap(editedBmp)


                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    val error = result.error
                }
            } else if (Camera_flag == "sixphoto_pic") {
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {

                    // Same crop steps for the gallery. The upload goes to the slot and image id
                    // from the last slot tap; those taps are also what reveal the gallery camera
                    // icon.
                    val resultUri = result.uri

                    Picasso.get().load(resultUri).transform(CircleTransform())
                            .placeholder(R.drawable.ic_placeholder_icon)
                            .into(view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage))

                    val myBitmap = BitmapFactory.decodeFile(resultUri.path)

                    sixphotos_editedBmp = myBitmap.resize(400, 400)
                    val bitmapShow = sixphotos_editedBmp ?: sixphotos_editedBmp ?: throw NullPointerException()
                    bitmapShow.let {
                        val imageBase64 = sixphotos_editedBmp?.toBase64(Bitmap.CompressFormat.PNG)
                                ?: throw NullPointerException()
                        editSixphotoPic(imageBase64)
                    }

                    val emptyBitmap: Drawable? = null

                    view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                            .setImageDrawable(emptyBitmap)


                    view!!.findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                            .destroyDrawingCache()

                    view!!.findViewById<CircleGestureImageView>(R.id.demo_full_image_six)
                            .setImageDrawable(emptyBitmap)

                    view!!.findViewById<CircleGestureImageView>(R.id.demo_full_image_six)
                            .destroyDrawingCache()

                    rootView?.findViewById<CircleImageView>(R.id.ivCenterProfileImage)?.setImageBitmap(sixphotos_editedBmp)


                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    val error = result.error
                }

            }
        }
    }

    /**
     * Uploads the new profile picture with the session id, the encoded Build.ID and the device
     * token. Failures show a no-internet toast for UnknownHostException and a generic image error
     * otherwise. Success shows a toast and forces a reload, which returns through the user setter.
     */
    private fun editProfilePic(imageBase64: String) {

        val act = mContext
        if (act == null) return

        val mAppData = AppData(act)
        showLoader()

        APIClient.apiService.editProfilePicture(mAppData.session?.user?.userID ?: "", Base64.encodeToString("${Build.ID}".toByteArray(), 4), mAppData.deviceToken, imageBase64)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            hideLoader()
                            if (it is UnknownHostException) {
                                val toast = Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG)
                                toast.show()
                            } else {
                                val toast = Toast.makeText(activity, R.string.profile_image_error, Toast.LENGTH_LONG)
                                toast.show()
                            }
                        },
                        onNext = {
                            hideLoader()

                            val toast = Toast.makeText(activity, R.string.profile_image_success, Toast.LENGTH_LONG)
                            toast.show()
                            loadOrRefreshData(true)
                        }
                )


    }


    /** For editing six photo */
    private fun editSixphotoPic(imageBase64: String) {

        var act = mContext
        if (act == null) return

        val mAppData = AppData(act)
        showLoader()

        APIClient.apiService.editSixPicture(mAppData.session?.user?.userID ?: "", Base64.encodeToString("${Build.ID}".toByteArray(), 4), mAppData.deviceToken, imageBase64,
                sixphotos_image_id, sixphotos_photo_position.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            try {
                                hideLoader()
                                if (it is UnknownHostException) {
                                    val toast = Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG)
                                    toast.show()
                                } else {
                                    val toast = Toast.makeText(activity, R.string.profile_image_error, Toast.LENGTH_LONG)
                                    toast.show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        },
                        onNext = {
                            hideLoader()
                            try {
                                val toast = Toast.makeText(activity, R.string.six_image_success_, Toast.LENGTH_LONG)
                                toast.show()
                                loadOrRefreshData(true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                )


    }

  /**
   * The cast throws ClassCastException when the host does not implement DashboardViewInter, so
   * this fragment can only be attached to such a host.
   */
  override fun onAttach(context: Context?) {
    super.onAttach(context)
    mContext = context
    mInter = context as DashboardViewInter
  }

  /**
   * Hides the profile QR again, because a detach can happen without the pause path having run on a
   * HomeActivity.
   */
  override fun onDetach() {
    super.onDetach()
    mContext?.let {
      if (it is HomeActivity) {
        it.hideProfileQR()
      }
    }
  }

  // Reports a completed rewarded ad to the server
  private fun WatchAdscomplete(ad_type:String) {
    // Reports the watched ad with its type and the current is_package value. A "200" response code
    // resets is_package, shows the server message and forces a reload. Any other code shows the
    // status text, and network errors are only printed after the loader is hidden.
    mContext?.let {
      val appData = AppData(it)
      showLoader()
      APIClient.apiService
          .watchAdscomplete(
              userId = appData.session?.user?.userID ?: "",
              device_id = Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
              device_token = appData.deviceToken,
              ad_type = ad_type,
              is_package = is_package
          )
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeBy(
              onError = { error -> hideLoader(); error.printStackTrace() },
              onNext = {
                hideLoader()
                when (it.responsecode) {
                  "200" -> {
                    is_package = "0"
                    Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                    loadOrRefreshData(true)
                  }
                  else -> {
                    Toast.makeText(activity, it.status, Toast.LENGTH_LONG).show()
                  }
                }
              }
          )
    }
  }

  /*-----------------------------Billing -----------------------------------*/

  private fun initBillclient() {
    // Registers this fragment as the purchases listener. A freshly built client is not ready, so
    // the connection path normally runs: an OK setup loads packages and any other code is logged
    // through parseBillingResponse.
    billingClient = BillingClient
        .newBuilder(context!!)
        .setListener(this)
        .build()
    if (billingClient.isReady) {
      loadSkuPackages()
    } else {
      billingClient.startConnection(
          object : BillingClientStateListener {
            override fun onBillingSetupFinished(
              @BillingResponse
              responseCode: Int
            ) {
              if (responseCode != BillingResponse.OK) {
                this@ProfileFragment.parseBillingResponse(responseCode)
              } else
                loadSkuPackages()
            }
            // Only logs the disconnect; it does not reconnect, so SKU loading waits for a new
            // client.
            override fun onBillingServiceDisconnected() {
              Log.d("BuyMoreListFragment", "onBillingServiceDisconnected")
            }
          }
      )
    }
  }

  /**
   * Fetches rank packages from the server. PackageProductIdMapper turns the response into the
   * product id list that onNext passes on. The loader stays up until the Play query answers. With
   * no network, it shows a toast and triggers back on the host activity.
   */
  private fun loadSkuPackages() {
    (mContext ?: activity)?.let { context ->
      val appData = AppData(context)
      showLoader()
      APIClient.apiService
          .getRankPackages(
              userId = appData.session?.user?.userID ?: "",
              device_id = Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
              device_token = appData.deviceToken
          )
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .map(PackageProductIdMapper)
          .subscribeBy(
              onError = {
                hideLoader()
                it.printStackTrace()
                if (it is UnknownHostException) {
                  Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                  (mContext as? Activity)?.onBackPressed()
                }
              },
              onNext =  { skuList ->
                queryForSkuDetailsList(skuList)
              }
          )
    }
  }

  private fun queryForSkuDetailsList(skuList:List<String>) {
    // Queries only in-app product types for the given ids.
    val params = SkuDetailsParams.newBuilder().apply {
      setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
    }
    billingClient.querySkuDetailsAsync(
        params.build(),
        object : SkuDetailsResponseListener {
          // A nonzero code is logged through parseBillingResponse, which also hides the loader. On
          // success only the "hf_1_00" entry is kept; an empty result keeps the previous list, and
          // a null result throws from the !! dereference.
          override fun onSkuDetailsResponse(responseCode: Int, skuDetailList: MutableList<SkuDetails>?) {
            if (responseCode != 0) {
              this@ProfileFragment.parseBillingResponse(responseCode)
            } else {
              hideLoader()
              if (skuDetailList!!.size > 0) {
                this@ProfileFragment.skuDetailList = skuDetailList.filter { skuPackage -> (skuPackage.sku == "hf_1_00") }
                Log.d("SKUDetailsList", this@ProfileFragment.skuDetailList.toString())
              }
            }
          }
        }
    )
  }

  /**
   * Hides the loader first, so every billing error path also closes it. It then logs the name
   * matching the code; 0 and any code not listed log nothing.
   */
  fun parseBillingResponse(@BillingResponse responseCode: Int) {
    hideLoader()
    when (responseCode) {
      -2 -> Log.e("BuyMoreListFragment", "FEATURE_NOT_SUPPORTED")
      -1 -> Log.e("BuyMoreListFragment", "SERVICE_DISCONNECTED")
      1 -> Log.e("BuyMoreListFragment", "USER_CANCELED")
      2 -> Log.e("BuyMoreListFragment", "SERVICE_UNAVAILABLE")
      3 -> Log.e("BuyMoreListFragment", "BILLING_UNAVAILABLE")
      4 -> Log.e("BuyMoreListFragment", "ITEM_UNAVAILABLE")
      5 -> Log.e("BuyMoreListFragment", "DEVELOPER_ERROR")
      6 -> Log.e("BuyMoreListFragment", "ERROR")
      7 -> Log.e("BuyMoreListFragment", "ITEM_ALREADY_OWNED")
      8 -> Log.e("BuyMoreListFragment", "ITEM_NOT_OWNED")

    }
  }

  /**
   * Handles each returned purchase in turn. A purchase whose sku has no single match in
   * skuDetailList makes single throw, and the outer catch prints the exception and skips the
   * remaining purchases.
   */
  override fun onPurchasesUpdated(@BillingResponse responseCode: Int, purchases: MutableList<Purchase>?) {
    try {
      Log.d("BuyMoreListFragment", "onPurchasesUpdated Responsecode" + responseCode)

      if(purchases!=null) {
        for (purchase in purchases)
        {

          Log.d("purchase",purchase.toString())

          Log.d("purchase_json",purchase.originalJson)

          val skuDetails = skuDetailList.filter { skuDetails -> (skuDetails.sku.equals(purchase.sku,true)) }.single()

          Log.d("sku",skuDetails.toString())

          // The response code is checked inside the loop, so a failed update logs once for each
          // purchase in the list.
          if (responseCode == 0) {


            Log.d("BuyMoreListFragment", "Bought successfully")

            var hours: Long = 0L

            // Derives a duration in seconds from the sku's last two characters. A sku ending in
            // "30" gives 3600 / 2 = 1800. Otherwise the last two digits are multiplied by 3600, so
            // "12" gives 43200 and "hf_1_00" gives 0.
            if(skuDetails.sku.endsWith("30"))
              hours = 3600L/2 //30 min
            else
              hours = (skuDetails.sku.takeLast(2).toInt() * 60L * 60)

            var item=ProductBuyModel(skuDetails.sku,skuDetails.type,skuDetails.price,skuDetails.priceCurrencyCode,
                skuDetails.description,skuDetails.subscriptionPeriod,skuDetails.freeTrialPeriod,
                skuDetails.introductoryPrice,skuDetails.title,hours,false)

            val item_arr = arrayListOf<ProductBuyModel>()
            item_arr.add(item)

            Log.d("purchase_token",purchase.purchaseToken)
            // Sends the purchase to the server, which then consumes it; the ProductBuyModel built
            // above is not passed along.
            syncAndConsumeProduct(purchase,skuDetails)

          }else {
            parseBillingResponse(responseCode)
          }
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

  }

  /**
   * Asks for confirmation before buying. The builder is null when the fragment has no activity,
   * and the closing !! then throws. Ok hands this fragment to BuyOneFameRankClickListener, and
   * Cancel uses a shared dismiss listener.
   */
  fun buyOneFameRankDialog() {
    val alertDialogBuilder = activity?.let  { AlertDialog.Builder(it, R.style.AlertDialogCustom) }
    alertDialogBuilder?.setTitle("QualeVex")
    alertDialogBuilder?.setMessage("Do you want to buy 1 Fame Rank?")
    alertDialogBuilder?.setPositiveButton("Ok", BuyOneFameRankClickListener(this))
    alertDialogBuilder?.setNegativeButton("Cancel", DismissDialogClickListener)
    alertDialogBuilder!!.show()
  }

  /**
   * Records the purchase on the server under category "hf", with product text, price, order id,
   * token, time and raw JSON. On error it prints the exception and hides the loader, leaving the
   * purchase unconsumed.
   */
  private fun syncAndConsumeProduct(purchase: Purchase,sku:SkuDetails) {
    mContext?.let {
      val appData = AppData(it)
      showLoader()
      APIClient.apiService
          .buyFameRank(
            appData.session?.user?.userID ?: "",
            Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
            appData.deviceToken,
            productId = purchase.sku,
            productDescr = sku.description,
            productTitle = sku.title,
            buyingTimeStamp = purchase.purchaseTime.toString(),
            purchaseJSON = purchase.originalJson,
            orderId=purchase.orderId,
            purchaseToken=purchase.purchaseToken,
            category="hf",
            localisedPrice=sku.price
          )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
          onError = {
            it.printStackTrace()
            hideLoader()
          },
          // Consume the purchase so that it can be bought again, then reload with the purchase toast
          onNext = ConsumeAfterSyncLambda(this, purchase, sku)
        )
    }

  }

  /**
   * Nothing happens here; the reward is reported from onRewarded instead.
   */
  override fun onRewardedVideoCompleted() {}

}
