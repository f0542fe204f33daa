/*
 * Second step of the profile tutorial chain. When the profile picture spotlight is tapped, it
 * shows a spotlight on the settings icon and hands off to the rank step. It reaches the fragment
 * through the previous listener, so each step keeps a link back to the first one.
 */
package com.qualevex.dashboard.profile

import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.widget.ImageView
import com.crashlytics.android.Crashlytics
import com.qualevex.R
import com.wooplr.spotlight.SpotlightView
import com.wooplr.spotlight.utils.SpotlightListener

class EditProfileTutorialListener(val previous: ProfilePictureTutorialListener) : SpotlightListener {
	override fun onUserClicked(s: String?) {
		try {
			// The target is found through rootView with a safe call, so a missing root view gives
			// a null target.
			SpotlightView.Builder(previous.fragment.activity)
					.introAnimationDuration(400)
					.enableRevealAnimation(false)
					.performClick(false)
					.fadeinTextDuration(400)
					.headingTvColor(ResourcesCompat.getColor(previous.fragment.resources, R.color.forgotpass_submit, null))
					.headingTvSize(32)
					.headingTvText("Edit Profile")
					.subHeadingTvColor(Color.parseColor("#ffffff"))
					.subHeadingTvSize(16)
					.subHeadingTvText("You can edit your profile, details, facebook & twitter urls from here.")
					.maskColor(Color.parseColor("#dc000000"))
					.target(previous.fragment.rootView?.findViewById<ImageView>(R.id.ivProfileSettings))
					.lineAnimDuration(400)
					.lineAndArcColor(ResourcesCompat.getColor(previous.fragment.resources, R.color.forgotpass_submit, null))
					.showTargetArc(true)
					.dismissOnTouch(true)
					.dismissOnBackPress(true)
					.enableDismissAfterShown(true)
					.usageId("myprofile_settings")
					.show().setListener(RankTutorialListener(this))
		} catch (e: Exception) {
			// Any exception while building or showing the spotlight is printed and sent to
			// Crashlytics instead of crashing, and the tutorial chain ends at this step.
			e.printStackTrace()
			Crashlytics.logException(e)
		}
	}
}
