/*
 * Third step of the profile tutorial chain. Tapping the edit profile spotlight shows one on the
 * fame rank value and chains on the points step. Each step wraps the step before it, so the
 * fragment is reached as previous.previous.fragment.
 */
package com.qualevex.dashboard.profile

import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import com.qualevex.R
import com.wooplr.spotlight.SpotlightView
import com.wooplr.spotlight.utils.SpotlightListener

/**
 * previous is the edit profile step, and its own previous is the profile picture step that holds
 * the fragment. The chain has to be built in that order for this lookup to work.
 */
class RankTutorialListener(val previous: EditProfileTutorialListener) : SpotlightListener {
	override fun onUserClicked(s: String?) {
		try {
			// This highlights the fame rank text. The next listener, YourPointsTutorialListener,
			// runs after the user taps this spotlight.
			SpotlightView.Builder(previous.previous.fragment.activity)
					.introAnimationDuration(400)
					.enableRevealAnimation(false)
					.performClick(false)
					.fadeinTextDuration(400)
					.headingTvColor(ResourcesCompat.getColor(previous.previous.fragment.resources, R.color.forgotpass_submit, null))
					.headingTvSize(32)
					.headingTvText("Your Rank")
					.subHeadingTvColor(Color.parseColor("#ffffff"))
					.subHeadingTvSize(16)
					.subHeadingTvText("Your popularity based on how many friends and followers you have on social networks. Build your Fame Rank by meeting people and earning Social Points.")
					.maskColor(Color.parseColor("#dc000000"))
					.target(previous.previous.fragment.rootView?.findViewById<TextView>(R.id.tvFameRankVal))
					.lineAnimDuration(400)
					.lineAndArcColor(ResourcesCompat.getColor(previous.previous.fragment.resources, R.color.forgotpass_submit, null))
					.showTargetArc(true)
					.dismissOnTouch(true)
					.dismissOnBackPress(true)
					.enableDismissAfterShown(true)
					.usageId("myprofile_rank")
					.show().setListener(YourPointsTutorialListener(this))
		} catch (e: Exception) {
			// Any exception while building or showing the spotlight is printed and logged to
			// Crashlytics. The tutorial then stops before the points step instead of crashing the
			// screen.
			e.printStackTrace()
			Crashlytics.logException(e)
		}
	}
}
