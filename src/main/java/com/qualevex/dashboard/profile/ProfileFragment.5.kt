package com.qualevex.dashboard.profile

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import com.alexvasilkov.gestures.commons.circle.CircleGestureImageView
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.qualevex.R

class ProfileFragment : Fragment(), RewardedVideoAdListener, PurchasesUpdatedListener {
    /**
     * Must be set before the overlay helpers run; their !! throws otherwise.
     */
    private var rootView: View? = null

    // Sets the visibility and alpha of the full-image overlay views from the
    // transition position and whether the overlay is leaving.
    private fun applyFullImageState(position: Float, isLeaving: Boolean) {
        rootView!!.findViewById<View>(R.id.demo_full_background).visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        // Position doubles as alpha, so it is expected in 0..1; at 0 the background is also
        // INVISIBLE.
        rootView!!.findViewById<View>(R.id.demo_full_background).alpha = position


        rootView!!.findViewById<ImageView>(R.id.iv_cancel).visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        rootView!!.findViewById<ImageView>(R.id.iv_cancel).alpha = position
        // This assignment replaces the visibility set two lines up, so at position 0 the cancel
        // icon is hidden only when leaving; when entering it stays VISIBLE at alpha 0.
        rootView!!.findViewById<ImageView>(R.id.iv_cancel).visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE

        // The image itself is not faded, only hidden at position 0 while leaving.
        rootView!!.findViewById<CircleGestureImageView>(R.id.demo_full_image).visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE
    }

    // Same as applyFullImageState, for the six-photo overlay views.
    private fun applyFullImageState_sixphotos(position: Float, isLeaving: Boolean) {
        rootView!!.findViewById<View>(R.id.demo_full_background_six).visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        rootView!!.findViewById<View>(R.id.demo_full_background_six).alpha = position


        rootView!!.findViewById<ImageView>(R.id.iv_cancel_six).visibility = if (position == 0f) View.INVISIBLE else View.VISIBLE
        rootView!!.findViewById<ImageView>(R.id.iv_cancel_six).alpha = position
        rootView!!.findViewById<ImageView>(R.id.iv_cancel_six).visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE

        rootView!!.findViewById<CircleGestureImageView>(R.id.demo_full_image_six).visibility = if (position == 0f && isLeaving) View.INVISIBLE else View.VISIBLE
    }

}
