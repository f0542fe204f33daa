package com.qualevex.dashboard.profile

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.qualevex.R
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.data.User
import com.qualevex.ui.dialogs.LoaderDialog
import kotlinx.android.synthetic.main.fragment_profile.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Profile screen that also reports rewarded-video completions and shows the six-photo panel.
 */
class ProfileFragment : Fragment(), RewardedVideoAdListener, PurchasesUpdatedListener {

    private lateinit var billingClient: BillingClient
    private var skuDetailList: List<SkuDetails> = emptyList()

    private var mContext: Context? = null

    private var rootView: View? = null
    private var mInter: DashboardViewInter? = null

    private var imageAnimator_sixmain: ViewsTransitionAnimator<*>? = null
    private var imageAnimator: ViewsTransitionAnimator<*>? = null
    private var editedBmp: Bitmap? = null
    private var sixphotos_editedBmp: Bitmap? = null
    private var sixphotos_one: String = ""
    private var sixphotos_two: String = ""
    private var sixphotos_three: String = ""
    private var sixphotos_four: String = ""
    private var sixphotos_five: String = ""
    private var sixphotos_six: String = ""
    private var sixphotos_center_photo: String = ""
    private var sixphotos_five_position: Int = 0
    private var sixphotos_four_position: Int = 0
    private var sixphotos_one_position: Int = 0
    private var sixphotos_photo_position: Int = 0
    private var sixphotos_six_position: Int = 0
    private var sixphotos_three_position: Int = 0
    private var sixphotos_two_position: Int = 0
    private var sixphotos_image_id: String = ""
    private var Camera_flag: String = ""
    private var Ads_flag: String = ""
    private var is_package: String = ""

    /**
     * Built on first use with whatever mContext holds at that moment.
     */
    val loader: LoaderDialog by lazy { LoaderDialog(mContext) }

    override fun onRewardedVideoAdLoaded() {
        rootView?.findViewById<TextView>(R.id.tv_watch_ads_for_fame_rank)?.text = "Watch"
        rootView?.findViewById<TextView>(R.id.tv_watch_ads_for_double_point)?.text = "Watch"
    }

    override fun onRewardedVideoAdClosed () {
    }

    override fun onRewarded(reward: RewardItem?) {
        // An Ads_flag of "points" (any case) is reported as ad type "0"; every other value is
        // reported as "1".
        WatchAdscomplete(if(Ads_flag.equals("points",true)) "0" else "1")
    }

    override fun onRewardedVideoAdLeftApplication() {
    }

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
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false)
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity)
        mRewardedVideoAd.rewardedVideoAdListener = this;

        initBillclient()
        return rootView
    }





    private fun loadRewardedVideoAd() {
        // Skips the request when an ad is already loaded.
        if(!mRewardedVideoAd.isLoaded) {
            mRewardedVideoAd!!.loadAd(
                resources.getString(R.string.admob_live_reward_video_ad_unit_id),
                    AdRequest.Builder().build()
            )
        }
        }

    private fun showRewardedVideo(){
        // If no ad is loaded, nothing is shown.
        if (mRewardedVideoAd!!.isLoaded) {
            mRewardedVideoAd!!.show()
        }
    }

    // Reading a missing user triggers a load; setting one refreshes the screen when it is shown
    var user: User? = null
        get() {
            // A missing user starts an asynchronous load and null is returned at once; the load
            // assigns the user later.
            if (field == null) {
                loadOrRefreshData()
            }
            return field
        }
        set(value) {
            // Null assignments are ignored, so the previous user stays.
            if (value != null) {
                field = value
                // The value is only stored unless the fragment is added, attached and visible.
                if (isAdded && !isDetached && isVisible) {
                    refreshData(value)
                }
            }
        }

    // Reading missing photos triggers a load; setting them fills the six-pack views
    var sixphotos: ArrayList<Six_photo_model>? = null
        get() {
            if (field == null) {
                loadOrRefreshData()
            }
            return field
        }
        set(sixphotoslist) {
            if (sixphotoslist != null) {
                field = sixphotoslist
                SetSixPhotos(sixphotoslist)
            }
        }

    public fun SetSixPhotos(sixphotos:ArrayList<Six_photo_model>){
        // The center photo must hold a decimal integer; toInt throws on other text.
        var main_position = sixphotos_center_photo?.toInt()
        // Example: center "3", five photos and sixphotos_two_position 2 remove index 3, leaving
        // four. This edits the passed list in place, which is also the stored list.
        if(main_position  < sixphotos.count() && (sixphotos_one_position == main_position-1
                        || sixphotos_two_position == main_position-1
                        || sixphotos_three_position == main_position-1
                        || sixphotos_four_position == main_position-1
                        || sixphotos_five_position == main_position-1
                        || sixphotos_six_position == main_position-1
                        )) {
            sixphotos.removeAt(main_position)
        }
        // The panel is shown only if an element exists at sixphotos_photo_position after the
        // removal above.
        if(sixphotos.count() > sixphotos_photo_position)
        {
            rootView?.findViewById<View>(R.id.ll_sixpack_photo)?.visibility = View.VISIBLE
            var model = sixphotos[sixphotos_photo_position]
                Glide.with(mContext)
                        .load(model.image)
                        .into(rootView?.findViewById(R.id.iv_six_main)!!)
            var iv_six_main = rootView?.findViewById<ImageView>(R.id.iv_six_main)
                var iv_six_one = rootView?.findViewById<ImageView>(R.id.iv_six_one)
                var iv_six_two = rootView?.findViewById<ImageView>(R.id.iv_six_two)
                var iv_six_three = rootView?.findViewById<ImageView>(R.id.iv_six_three)
                var iv_six_four = rootView?.findViewById<ImageView>(R.id.iv_six_four)
                var iv_six_five = rootView?.findViewById<ImageView>(R.id.iv_six_five)
                var iv_six_six = rootView?.findViewById<ImageView>(R.id.iv_six_six)
            imageAnimator_sixmain = Utils.createImageAnimator(iv_six_main,
                    iv_six_one,
                    iv_six_two,
                    iv_six_three,
                    iv_six_four,
                    iv_six_five,
                    iv_six_six,
                    fl_six_main,
                    rl_sixpack_bg
            )
            // Example: position 2 with four photos reads "2/4".
            txt_six_photo_count?.text = sixphotos_photo_position.toString() + "/" + sixphotos?.count().toString()
        }
        else{
            rootView?.findViewById<View>(R.id.ll_sixpack_photo)?.visibility = View.GONE
                // Only the exact string "1" starts self-analysis, and only when there is no photo
                // to show.
                if(Camera_flag.equals("1")){
                    activity!!.runOnUiThread(kotlinx.coroutines.Runnable {
                        mInter!!.Self_analysis("1")
                    })

                }
        }

    }
    @SuppressLint("SetTextI18n")
    fun loadOrRefreshData(reload: Boolean = false, attachLoader: Boolean = false) {
        // Runs on GlobalScope, so it is not cancelled with the fragment. coroutineScope waits for
        // the child launches.
        GlobalScope.launch {
            coroutineScope {
                launch(Dispatchers.Main) {
                    if (attachLoader) loader.show(mContext as AppCompatActivity)
                }
                var data = ProfileRepository(ProfileApiImpl()).getProfileData(reload, mContext)

                // When data is null, no UI update or loader dismissal happens.
                if (data != null) {
                    Log.e("after", "data came")
                    launch(Dispatchers.Main) {
                        loader.dismiss()
                        user = data
                        user!!.number_of_photo = sixphotos?.count()!!
                        // "0" means no count has been recorded yet. The first load stores the
                        // photo count, and later loads reuse that stored count.
                        if(sixphotos_after_analyse_photo_count.equals("0")){
                            sixphotos_after_analyse_photo_count = user!!.number_of_photo.toString()
                        }
                        else{
                            user!!.number_of_photo = sixphotos_after_analyse_photo_count?.toInt()!!
                        }
                        refreshData(user!!)
                    }
                }
            }
        }
    }


    private fun WatchAdscomplete(ad_type: String) {

        GlobalScope.launch {
            coroutineScope {
                launch(Dispatchers.Main) {
                    // The loader cannot be dismissed by the user while the ad result is being
                    // reported.
                    loader.setCancelable(false)
                    loader.show(mContext as AppCompatActivity)
                }
                val map: HashMap<String, String> = hashMapOf()
                map["ad_type"] = ad_type
                // The report call runs on IO and returns a Boolean.
                launch(Dispatchers.IO) {
                    var data = ProfileRepository(ProfileApiImpl()).WatchAdscomplete(mContext, map)
                    launch(Dispatchers.Main) {
                        loader.dismiss()
                        // The profile reloads only after a successful report.
                        if (data) {
                          loadOrRefreshData()
                        }
                    }
                }
            }
        }
    }

}
