/*
 * Runs a four-step spotlight tutorial on the profile screen, chained so that a click on each step
 * shows the next. onUserClicked builds and shows "Your Points". The listener set on that shown
 * view builds "Boosts", whose listener builds "Add Venue", whose listener builds "Points". No
 * state is stored: every step reads the fragment from outer at the moment it runs, so it sees the
 * fragment as it is at click time. Each step sits in its own try block, so a failure stops the
 * chain at that step without reaching the caller.
 */
package com.qualevex.dashboard.profile

import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import com.crashlytics.android.Crashlytics
import com.qualevex.R
import com.wooplr.spotlight.SpotlightView
import com.wooplr.spotlight.utils.SpotlightListener

/**
 * outer is the only state. The string s passed to each onUserClicked is never read, so every step
 * behaves the same whatever value arrives.
 */
class YourPointsTutorialListener(private val outer: RankTutorialListener) : SpotlightListener {
    /**
     * Step one targets tvPointsVal through rootView?.findViewById, so a null rootView hands a null
     * target to the builder instead of throwing at the lookup; this step shows the target arc.
     */
    override fun onUserClicked(s: String?) {
        // This outermost try covers only building and showing step one. The nested listeners run
        // later, on their own clicks, so their errors are caught by their own try blocks, not by
        // this one.
        try {
            // Every step reads its activity, resources and views through outer.previous.previous.fragment.
            // All steps use 400 ms animation timings, heading size 32 and sub-heading size 16. The
            // #dc000000 mask is black at alpha 0xdc, which is 220 of 255, about 86% opaque.
            SpotlightView.Builder(outer.previous.previous.fragment.activity)
                    .introAnimationDuration(400)
                    .enableRevealAnimation(false)
                    .performClick(false)
                    .fadeinTextDuration(400)
                    .headingTvColor(ResourcesCompat.getColor(outer.previous.previous.fragment.resources, R.color.forgotpass_submit, null))
                    .headingTvSize(32)
                    .headingTvText("Your Points")
                    .subHeadingTvColor(Color.parseColor("#ffffff"))
                    .subHeadingTvSize(16)
                    .subHeadingTvText("Your Social Points earned from meeting popular people and adding them as a friend. Use Social Points to build your Fame Rank and become famous.")
                    .maskColor(Color.parseColor("#dc000000"))
                    .target(outer.previous.previous.fragment.rootView?.findViewById(R.id.tvPointsVal))
                    .lineAnimDuration(400)
                    .lineAndArcColor(ResourcesCompat.getColor(outer.previous.previous.fragment.resources, R.color.forgotpass_submit, null))
                    .showTargetArc(true)
                    .dismissOnTouch(true)
                    .dismissOnBackPress(true)
                    .enableDismissAfterShown(true)
                    .usageId("myprofile_point")
                    .show()
                    .setListener(object:SpotlightListener{
                        // Step two runs when the user clicks the first spotlight. Its listener is
                        // attached to the view that show() returned, so it exists only after step
                        // one has been shown.
                        override fun onUserClicked(s: String?) {
                            // A failure here prints the stack trace and is reported through
                            // Crashlytics.logException, in the same way as the outer step.
                            try {
                                // "Boosts" points at cardDoublePoints and is the only step with
                                // showTargetArc(false); its usageId, myprofile_boosts, differs
                                // from those of the other three steps.
                                SpotlightView.Builder(outer.previous.previous.fragment.activity)
                                        .introAnimationDuration(400)
                                        .enableRevealAnimation(false)
                                        .performClick(false)
                                        .fadeinTextDuration(400)
                                        .headingTvColor(ResourcesCompat.getColor(outer.previous.previous.fragment.resources, R.color.forgotpass_submit, null))
                                        .headingTvSize(32)
                                        .headingTvText("Boosts")
                                        .subHeadingTvColor(Color.parseColor("#ffffff"))
                                        .subHeadingTvSize(16)
                                        .subHeadingTvText("Want a temporary boost in your Rank / Points instantly? It's right here")
                                        .maskColor(Color.parseColor("#dc000000"))
                                        .target(outer.previous.previous.fragment.rootView?.findViewById(R.id.cardDoublePoints))
                                        .lineAnimDuration(400)
                                        .lineAndArcColor(ResourcesCompat.getColor(outer.previous.previous.fragment.resources, R.color.forgotpass_submit, null))
                                        .showTargetArc(false)
                                        .dismissOnTouch(true)
                                        .dismissOnBackPress(true)
                                        .enableDismissAfterShown(true)
                                        .usageId("myprofile_boosts")
                                        .show()
                                        .setListener(object : SpotlightListener {
                                            // Step three fires on a click of the Boosts spotlight
                                            // and, like step two, is built inside the previous
                                            // step's listener.
                                            override fun onUserClicked(s: String?) {
                                                try {
                                                    // "Add Venue" targets tvAddBusiness through
                                                    // rootView, so a null rootView again gives a null
                                                    // target rather than an exception at lookup; the arc
                                                    // is shown.
                                                    SpotlightView.Builder(outer.previous.previous.fragment.activity)
                                                            .introAnimationDuration(400)
                                                            .enableRevealAnimation(false)
                                                            .performClick(false)
                                                            .fadeinTextDuration(400)
                                                            .headingTvColor(ResourcesCompat.getColor(outer.previous.previous.fragment.resources, R.color.forgotpass_submit, null))
                                                            .headingTvSize(32)
                                                            .headingTvText("Add Venue")
                                                            .subHeadingTvColor(Color.parseColor("#ffffff"))
                                                            .subHeadingTvSize(16)
                                                            .subHeadingTvText("Want to get your business featured in QualeVex? Add it here")
                                                            .maskColor(Color.parseColor("#dc000000"))
                                                            .target(outer.previous.previous.fragment.rootView?.findViewById(R.id.tvAddBusiness))
                                                            .lineAnimDuration(400)
                                                            .lineAndArcColor(ResourcesCompat.getColor(outer.previous.previous.fragment.resources, R.color.forgotpass_submit, null))
                                                            .showTargetArc(true)
                                                            .dismissOnTouch(true)
                                                            .dismissOnBackPress(true)
                                                            .enableDismissAfterShown(true)
                                                            .usageId("myprofile_addbusiness")
                                                            .show()
                                                            .setListener(object:SpotlightListener{
                                                                // The last step runs on a click of Add Venue and
                                                                // attaches no listener, so the chain ends once it is
                                                                // shown.
                                                                override fun onUserClicked(s: String?) {
                                                                    try {
                                                                        // Unlike the earlier steps, "Points" looks up
                                                                        // ivpoints through activity!! instead of rootView,
                                                                        // so it searches the activity's views. A null
                                                                        // activity throws a NullPointerException, which the
                                                                        // catch below handles. Its usageId,
                                                                        // myprofile_points, differs from step one's
                                                                        // myprofile_point by a single letter, so the two ids
                                                                        // stay distinct.
                                                                        SpotlightView.Builder(outer.previous.previous.fragment.activity)
                                                                                .introAnimationDuration(400)
                                                                                .enableRevealAnimation(false)
                                                                                .performClick(false)
                                                                                .fadeinTextDuration(400)
                                                                                .headingTvColor(ResourcesCompat.getColor(outer.previous.previous.fragment.resources, R.color.forgotpass_submit, null))
                                                                                .headingTvSize(32)
                                                                                .headingTvText("Points")
                                                                                .subHeadingTvColor(Color.parseColor("#ffffff"))
                                                                                .subHeadingTvSize(16)
                                                                                .subHeadingTvText("View your points earning history showing who you've met and when to keep track of your interactions.")
                                                                                .maskColor(Color.parseColor("#dc000000"))
                                                                                .target(outer.previous.previous.fragment.activity!!.findViewById(R.id.ivpoints))
                                                                                .lineAnimDuration(400)
                                                                                .lineAndArcColor(ResourcesCompat.getColor(outer.previous.previous.fragment.resources, R.color.forgotpass_submit, null))
                                                                                .showTargetArc(true)
                                                                                .dismissOnTouch(true)
                                                                                .dismissOnBackPress(true)
                                                                                .enableDismissAfterShown(true)
                                                                                .usageId("myprofile_points")
                                                                                .show()

                                                                    }catch (e:Exception){
                                                                        // This innermost catch only prints the stack trace;
                                                                        // unlike the other three steps, it does not call
                                                                        // Crashlytics.logException.
                                                                        e.printStackTrace()
                                                                    }
                                                                }
                                                            })
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                    // The exception is reported to Crashlytics as a
                                                    // non-fatal event, so the app keeps running and the
                                                    // tutorial just stops after Boosts.
                                                    Crashlytics.logException(e)
                                                }
                                            }
                                        })
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // A failure while building Boosts is reported to Crashlytics the
                                // same way, leaving step one as the last spotlight shown.
                                Crashlytics.logException(e)
                            }
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
            // An error while showing step one is logged without rethrowing, so the click that
            // started the tutorial completes normally.
            Crashlytics.logException(e)
        }
    }
}
