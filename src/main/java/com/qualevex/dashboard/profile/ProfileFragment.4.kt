package com.qualevex.dashboard.profile

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.util.Base64
import android.view.View
import android.widget.ImageView
import com.alexvasilkov.gestures.commons.circle.CircleImageView
import com.android.billingclient.api.PurchasesUpdatedListener
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.api.LoadProfileAPIResponse
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.wooplr.spotlight.SpotlightView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * Profile screen fragment. It also implements the rewarded-video and purchase-update listener
 * interfaces.
 */
class ProfileFragment : Fragment(), RewardedVideoAdListener, PurchasesUpdatedListener {
    private var mContext: Context? = null
    private var user: User? = null
    var rootView: View? = null

    // Marks the circle of the selected layout bold and all other circles thin.
    fun SmallCircleBgSet(layout_id: Int) {
        // Each branch makes exactly one circle bold and the other five thin, so a selection never
        // leaves two circles bold. A layout_id matching none of the literals makes all six thin.
        // If rootView is null, every call is skipped and nothing changes.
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
            // Any exception while building or showing the spotlight is caught, printed and sent to
            // Crashlytics. It is not rethrown, so a failed tutorial never stops the fragment.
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

            view.setListener { }
        } catch (e: Exception) {
            e.printStackTrace()
            Crashlytics.logException(e)
        }

    }

    private fun updateApproachability(approachability: Int) {
        // With no context, no request is sent and the loader is never shown.
        mContext?.let {
            showLoader()
            val data = AppData(it)
            // If there is no session or user, an empty user ID is sent and the request is still
            // made. Build.ID is Base64-encoded without NO_WRAP, so the encoded value ends with a
            // CRLF line break.
            APIClient.apiService
                    .updateApproachability(
                            data.getSession()?.user?.userID ?: "",
                            Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                            data.getDeviceToken(),
                            approachability)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = { error: Throwable ->
                                hideLoader()
                                error.printStackTrace()
                            },
                            onNext = { _: LoadProfileAPIResponse ->
                                hideLoader()
                            }
                    )
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after super so the host activity exists before the views are set up.
        initViews()
    }

    fun loadOrRefreshData(forceload: Boolean = true, showbuyingopt: Boolean = false) {
        // Does nothing when mContext is null. In that case no cached user is used and no request
        // is made.
        mContext?.let {
            // If we're in home activity we get the data if it's already loaded there
            if (!forceload && it is HomeActivity) {
                (it as HomeActivity).loadedCurrentUser?.let {
                    this.setUser(it)
                    // let is inline, so this returns from loadOrRefreshData itself and the network
                    // call below is skipped.
                    return
                }
            }

            // The loader is shown only on the network path. The cached path above returns before
            // reaching it.
            showLoader()
            val data = AppData(it)
            // The session user ID is passed twice, once as the caller and once as the profile to
            // load, so this always loads the signed-in user's own profile. With no session, both
            // arguments are empty strings.
            APIClient.apiService
                    .loadProfile(
                            data.getSession()?.user?.userID ?: "",
                            Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                            data.getDeviceToken(),
                            data.getSession()?.user?.userID ?: "",
                            false,
                            ""
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = { error: Throwable ->
                                hideLoader()
                                error.printStackTrace()
                            },
                            onNext = { _: LoadProfileAPIResponse ->
                                hideLoader()
                            }
                    )
        }
    }

    private fun showLoader() {
        loader.show()
    }

    internal fun hideLoader() {
        loader.hide()
    }
}
