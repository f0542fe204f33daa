package com.qualevex.dashboard.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.app.Fragment
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.alexvasilkov.gestures.commons.circle.CircleGestureImageView
import com.alexvasilkov.gestures.commons.circle.CircleImageView
import com.alexvasilkov.gestures.transition.GestureTransitions
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.gson.Gson
import com.qualevex.R
import com.qualevex.addbusiness.AddBusinessActivity
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.quickblox.models.QuickbloxUserCustomData
import com.qualevex.utils.CircleTransform
import com.qualevex.utils.hideKeyboard
import com.qualevex.utils.resize
import com.qualevex.utils.toBase64
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException
import org.json.JSONObject

// Profile screen of the dashboard: centre photo transition, resume and pause handling,
// Quickblox profile update, picture crop results and picture upload.
class ProfileFragment : Fragment(), RewardedVideoAdListener, PurchasesUpdatedListener {

    internal var rootView: View? = null

    private var mContext: Context? = null
    private var mInter: DashboardViewInter? = null

    private var editedBmp: Bitmap? = null

    private var user: User? = null

    private var sixphotos_center_photo = ""

    fun SetPicToCenterImage(sixphotos_center_photo: String, sixphotos_image_id: String) {

        val emptyBitmap: Drawable? = null

        requireView().findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                .setImageDrawable(emptyBitmap)

        requireView().findViewById<CircleImageView>(R.id.ivCenterProfileImage).destroyDrawingCache()

        requireView().findViewById<CircleGestureImageView>(R.id.demo_full_image_six)
                .setImageDrawable(emptyBitmap)

        requireView().findViewById<CircleGestureImageView>(R.id.demo_full_image_six)
                .destroyDrawingCache()

        Picasso.get().load(if (sixphotos_center_photo.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else sixphotos_center_photo)
                .transform(CircleTransform())
                .placeholder(R.drawable.ic_placeholder_icon)
                .into(requireView().findViewById<ImageView>(R.id.ivCenterProfileImage))

        this.sixphotos_center_photo = sixphotos_center_photo

        this.sixphotos_image_id = sixphotos_image_id

        this.imageAnimator_sixmain = GestureTransitions.from(rootView?.findViewById<CircleImageView>(R.id.ivCenterProfileImage)!!)
                .into(rootView?.findViewById<CircleGestureImageView>(R.id.demo_full_image_six)!!)

        imageAnimator_sixmain!!.addPositionUpdateListener { position, isLeaving -> applyFullImageState_sixphotos(position, isLeaving) }

    }

    override fun onResume() {
        super.onResume()
        loadRewardedVideoAd()

        mInter?.toggleDrawerGesture(true)
        mInter?.toggleDrawerView(true)

        // Set Header Title
        val act = mContext
        if (act != null && act is HomeActivity) {
            act.setHeaderTitle(act.resources.getText(R.string.title_profile).toString())
            act.displayProfileQR(ProfileQrCallback(act))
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

            val login = "${getUser()?.userName!!}qualevex"

            qbUser!!.fullName = getUser()?.name!!

            val imgURL = getUser()?.imgURL!!
            JSONObject()
            var objData = ""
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
            qbUser.email = getUser()?.email
            qbUser.password = login

            QBUsers.updateUser(qbUser)
                    .performAsync(UpdateQuickbloxProfileCallback())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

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
        if (requestCode == 203) {
            if (Camera_flag == "profile_pic") {
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {

                    val resultUri = result.uri

                    Picasso.get().load(resultUri).transform(CircleTransform())
                            .placeholder(R.drawable.ic_placeholder_icon)
                            .into(requireView().findViewById<CircleImageView>(R.id.ivProfileImage))

                    val myBitmap = BitmapFactory.decodeFile(resultUri.path)

                    editedBmp = myBitmap.resize(400, 400)
                    val bitmapShow = editedBmp ?: editedBmp ?: throw NullPointerException()
                    bitmapShow.let {
                        val imageBase64 = editedBmp?.toBase64(Bitmap.CompressFormat.PNG) ?: throw NullPointerException()
                        editProfilePic(imageBase64)
                    }

                    val emptyBitmap: Drawable? = null

                    requireView().findViewById<CircleImageView>(R.id.ivProfileImage)
                            .setImageDrawable(emptyBitmap)

                    requireView().findViewById<CircleImageView>(R.id.ivProfileImage)
                            .destroyDrawingCache()

                    requireView().findViewById<CircleGestureImageView>(R.id.demo_full_image)
                            .setImageDrawable(emptyBitmap)

                    requireView().findViewById<CircleGestureImageView>(R.id.demo_full_image)
                            .destroyDrawingCache()

                    rootView?.findViewById<CircleImageView>(R.id.ivProfileImage)?.setImageBitmap(editedBmp)


                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    val error = result.error
                }
            } else if (Camera_flag == "sixphoto_pic") {
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {

                    val resultUri = result.uri

                    Picasso.get().load(resultUri).transform(CircleTransform())
                            .placeholder(R.drawable.ic_placeholder_icon)
                            .into(requireView().findViewById<CircleImageView>(R.id.ivCenterProfileImage))

                    val myBitmap = BitmapFactory.decodeFile(resultUri.path)

                    sixphotos_editedBmp = myBitmap.resize(400, 400)
                    val bitmapShow = sixphotos_editedBmp ?: sixphotos_editedBmp ?: throw NullPointerException()
                    bitmapShow.let {
                        val imageBase64 = sixphotos_editedBmp?.toBase64(Bitmap.CompressFormat.PNG)
                                ?: throw NullPointerException()
                        editSixphotoPic(imageBase64)
                    }

                    val emptyBitmap: Drawable? = null

                    requireView().findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                            .setImageDrawable(emptyBitmap)


                    requireView().findViewById<CircleImageView>(R.id.ivCenterProfileImage)
                            .destroyDrawingCache()

                    requireView().findViewById<CircleGestureImageView>(R.id.demo_full_image_six)
                            .setImageDrawable(emptyBitmap)

                    requireView().findViewById<CircleGestureImageView>(R.id.demo_full_image_six)
                            .destroyDrawingCache()

                    rootView?.findViewById<CircleImageView>(R.id.ivCenterProfileImage)?.setImageBitmap(sixphotos_editedBmp)


                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    val error = result.error
                }

            }
        }
    }

    private var Camera_flag = ""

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

    private var imageAnimator_sixmain: ViewsTransitionAnimator<*>? = null
    private var sixphotos_image_id: String = ""
    private var sixphotos_photo_position: Int = 0
    private var sixphotos_editedBmp: Bitmap? = null

}
