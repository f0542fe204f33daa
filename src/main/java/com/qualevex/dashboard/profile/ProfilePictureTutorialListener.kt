/*
 * First step of the profile tutorial. When the spotlight this listener is attached to is tapped,
 * it highlights the profile camera icon. It then passes itself to EditProfileTutorialListener,
 * which carries the chain on through the same fragment.
 */
package com.qualevex.dashboard.profile

import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.widget.ImageView
import com.crashlytics.android.Crashlytics
import com.qualevex.R
import com.wooplr.spotlight.SpotlightView
import com.wooplr.spotlight.utils.SpotlightListener

/**
 * Holds the fragment that every later step reads through its previous links.
 */
class ProfilePictureTutorialListener(val fragment: ProfileFragment) : SpotlightListener{
	override fun onUserClicked(s: String?) {
		try {
			// Needs the fragment's activity and resources; a null rootView gives a null target
			// rather than throwing here.
			SpotlightView.Builder(fragment.activity)
					.introAnimationDuration(400)
					.enableRevealAnimation(false)
					.performClick(false)
					.fadeinTextDuration(400)
					.headingTvColor(ResourcesCompat.getColor(fragment.resources, R.color.forgotpass_submit, null))
					.headingTvSize(32)
					.headingTvText("Profile Picture")
					.subHeadingTvColor(Color.parseColor("#ffffff"))
					.subHeadingTvSize(16)
					.subHeadingTvText("You can change your profile picture by tapping here.")
					.maskColor(Color.parseColor("#dc000000"))
					.target(fragment.rootView?.findViewById<ImageView>(R.id.ivProfileCamera))
					.lineAnimDuration(400)
					.lineAndArcColor(ResourcesCompat.getColor(fragment.resources, R.color.forgotpass_submit, null))
					.showTargetArc(true)
					.dismissOnTouch(true)
					.dismissOnBackPress(true)
					.enableDismissAfterShown(true)
					.usageId("myprofile_cam")
					.show().setListener(EditProfileTutorialListener(this))
		} catch (e: Exception) {
			// Failures are printed and logged to Crashlytics, which stops the tutorial chain
			// before the edit profile step.
			e.printStackTrace()
			Crashlytics.logException(e)
		}
	}
}
