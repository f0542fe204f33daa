package com.qualevex.dashboard.profile

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alexvasilkov.gestures.commons.circle.CircleGestureImageView
import com.alexvasilkov.gestures.commons.circle.CircleImageView
import com.alexvasilkov.gestures.transition.GestureTransitions
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.User
import com.qualevex.utils.CircleTransform
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.util.ArrayList

/**
 * The fragment registers itself as the rewarded-video ad listener and the billing purchase
 * listener, so those callbacks arrive here and can read the flags below.
 */
class ProfileFragment : Fragment(),
    RewardedVideoAdListener,
    PurchasesUpdatedListener
{

    private var imageAnimator: ViewsTransitionAnimator<*>? = null
    private var imageAnimator_sixmain: ViewsTransitionAnimator<*>? = null

    private var rootView: View? = null
    var user: User? = null

    private var mContext: Context? = null

    var sixphotos: ArrayList<Six_photo_model>? = null
    // The six slot fields hold indexes into sixphotos, one for each on-screen slot. They default
    // to 0, so each slot reads entry 0 until it is assigned.
    private var sixphotos_five_position = 0
    private var sixphotos_four_position = 0
    private var sixphotos_one_position = 0
    // The slot the user last tapped, 1 to 6. It is 0 until a slot is tapped.
    private var sixphotos_photo_position = 0
    private var sixphotos_six_position = 0
    private var sixphotos_three_position = 0
    private var sixphotos_two_position = 0
    // A blank value means the centre image has nothing to enlarge, so tapping it does nothing.
    private var sixphotos_center_photo: String = ""
    private var sixphotos_image_id: String = ""
    // Records which picker opened the crop screen: "profile_pic" or "sixphoto_pic". Both pickers
    // start CropImage with this fragment, so the crop result comes back here and only this flag
    // tells the two apart.
    private var Camera_flag: String = ""
    // Reward kind for the ad being shown: "points" or "famerank". It is set only on the show path,
    // not on the "Retry" reload path.
    private var Ads_flag: String = ""
    // "1" or "0", depending on which watch-ads button was tapped. It is set on both the reload
    // path and the show path.
    private var is_package: String = ""

    // Wires every click listener and both image transitions. It must run after the fragment's view
    // exists, because view!! and the !! on the transition targets throw otherwise. It also assumes
    // mContext and sixphotos are assigned before the user taps.
    private fun initViews() {


        // Hides any open soft keyboard when the profile screen is set up.
        val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)

        rootView?.findViewById<ImageView>(R.id.ivProfileCamera)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                Camera_flag = "profile_pic"
                // Square crop (1:1) so the result fits the circular profile image.
                CropImage.activity()
                    .setAllowFlipping(true)
                    .setAllowRotation(true)
                    .setAllowCounterRotation(true)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAspectRatio(1, 1)
                    .start(context!!, this@ProfileFragment)
            }
        })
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
        rootView?.findViewById<ImageView>(R.id.ivProfileSettings)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Settings open only when the host is HomeActivity and a user is loaded. Otherwise
                // the tap is ignored.
                if (mContext != null && mContext is HomeActivity && user != null)
                    (mContext as HomeActivity).showProfileSettings(user!!)
            }
        })
        /*
            Handle photoDialog view
         */
        val transitionBuilder = GestureTransitions.from(rootView?.findViewById<CircleImageView>(R.id.ivProfileImage)!!)
        // Links the small circular avatar to the full-screen gesture view. The position listener
        // keeps the overlay in step while the transition animates in or out.
        imageAnimator = transitionBuilder.into(rootView?.findViewById<CircleGestureImageView>(R.id.demo_full_image)!!)
        imageAnimator!!.addPositionUpdateListener { position, isLeaving -> applyFullImageState(position, isLeaving) }
        rootView?.findViewById<CircleImageView>(R.id.ivProfileImage)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Enlarging is skipped when the user has no image URL, or a blank one, so the full
                // view never opens empty.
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

        view!!.findViewById<CircleImageView>(R.id.ivProfileImageFirst).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // sixphotos must be non-null here. With an empty list, the image id is cleared but
                // the slot is still selected below.
                if(sixphotos?.size!! > 0){
                    try {
                        // The entry at this slot's stored index counts only if its photo_position
                        // is "1". For example, index 2 holding photo_position "4" is treated as an
                        // empty slot. In that case the centre image and the selected image id are
                        // both cleared.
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
                // The selected slot is recorded even when the slot has no photo, so a new upload
                // can go into an empty slot. The upload button stays hidden until some slot has
                // been tapped.
                sixphotos_photo_position = 1
                view!!.findViewById<ImageView>(R.id.ivProfileCamera_SixPhotos).visibility = View.VISIBLE
                // Highlights only the tapped slot's small circle.
                SmallCircleBgSet(R.id.ivProfileImageFirst)
            }
        })

        view!!.findViewById<CircleImageView>(R.id.ivProfileImageSecond).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(sixphotos!!.size > 0){
                    try {
                        // Same rule as slot 1, matched against photo_position "2" and
                        // sixphotos_two_position.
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
                    sixphotos_image_id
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
                        // Same rule as slot 1, matched against "3".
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
                        // Same rule as slot 1, matched against "4".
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
                        // Same rule as slot 1, matched against "5".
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
                        // Same rule as slot 1, matched against "6".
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


        view!!.findViewById<LinearLayout>(R.id.llay_first_fav).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The favourites list opens only when the shown count is not exactly "0" and the
                // list is non-empty. It uses the image_id at this slot's stored index, without
                // checking photo_position.
                if (!view!!.findViewById<TextView>(R.id.tvfirstpicfav).text.equals("0")) {
                    if (sixphotos!!.size > 0) {
                        (mContext as? HomeActivity)?.showFavFriendListProfileFrag(sixphotos!![sixphotos_one_position].image_id)

                    }
                }

            }
        })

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

        // A second transition, from the centre photo into its own full-screen view, kept apart
        // from the avatar transition so each closes independently.
        val transitionBuilder_sixphoto = GestureTransitions.from(rootView?.findViewById<CircleImageView>(R.id.ivCenterProfileImage)!!)
        imageAnimator_sixmain = transitionBuilder_sixphoto.into(rootView?.findViewById<CircleGestureImageView>(R.id.demo_full_image_six)!!)
        imageAnimator_sixmain!!.addPositionUpdateListener { position, isLeaving -> applyFullImageState_sixphotos(position, isLeaving) }
        rootView?.findViewById<CircleImageView>(R.id.ivCenterProfileImage)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Opens only when a centre photo has been set, using the same blank check as the
                // avatar.
                if (!sixphotos_center_photo.isNullOrBlank())
                    imageAnimator_sixmain!!.enterSingle(true)
            }
        })

        rootView?.findViewById<ImageView>(R.id.iv_cancel_six)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                imageAnimator_sixmain!!.exit(true)
            }
        })

        // The circle background stays hidden, and the avatar shows the placeholder until a real
        // image is loaded.
        rootView?.findViewById<ImageView>(R.id.ivProfileCircleBg)?.visibility = View.GONE
        rootView?.findViewById<CircleImageView>(R.id.ivProfileImage)?.setImageResource(R.drawable.ic_placeholder_icon)
        rootView?.findViewById<TextView>(R.id.tv_watch_ads_for_double_point)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The button text "Retry" signals that no ad is ready. In that case tapping
                // reloads the ad instead of showing one.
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
                // This button shows a "points" reward like the double-point button, but with
                // is_package "0".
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
                    // Fame-rank reward with is_package "1". On "Retry" only is_package changes,
                    // and Ads_flag keeps its last value.
                    Ads_flag = "famerank"
                    is_package = "1"
                    showRewardedVideo()
                }

            }
        })

        rootView?.findViewById<AppCompatImageView>(R.id.ivFrameRankNote)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Eligibility is the string "true". A null user or a null field compares false, so
                // the limit toast is shown. That toast's count also reads "null" when the user is
                // missing.
                if (user?.is_buying_eligble.equals("true")) {
                    buyOneFameRankDialog()
                } else
                    Toast.makeText(activity, "You have reached your maximum limit. You can buy maximum ${user?.framePurchaseCount} Fame Rank", Toast.LENGTH_SHORT).show()
            }
        })
    }


}
