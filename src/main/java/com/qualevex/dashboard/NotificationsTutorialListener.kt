/*
 * Runs a chained walkthrough of seven spotlight overlays, each pointing at one view in
 * HomeActivity with a heading and a short explanation. The class is itself a SpotlightListener, so
 * the chain starts only when some earlier spotlight reports a user click to it. Each overlay
 * registers an anonymous listener whose onUserClicked builds and shows the next overlay. This
 * gives the fixed order Notifications, Search, Home, Map, Add Friend, Chats, My Profile. All steps
 * share the same styling and read the activity's resources and views at the moment each one is
 * shown.
 */
package com.qualevex.dashboard

import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.qualevex.R
import com.wooplr.spotlight.SpotlightView
import com.wooplr.spotlight.utils.SpotlightListener

/**
 * Holds the activity only to reach its resources and to find the target views. Each step calls
 * findViewById on it at the moment that step is shown, not when this listener is created, so every
 * target id must be present in the activity's layout by the time the user reaches that step.
 */
internal class NotificationsTutorialListener(
    private val activity: HomeActivity
) : SpotlightListener {

    /**
     * Entry point of the chain. The usageId argument is ignored here and in every nested listener.
     * Any click reported by the spotlight this object is attached to therefore starts step one,
     * whichever spotlight that was.
     */
    override fun onUserClicked(usageId: String?) {
        // Step one of seven, aimed at the notification FrameLayout. The builder settings repeat
        // unchanged in every later step: 400 for the intro, text fade-in and line animations,
        // heading size 32 and subheading size 16, the same mask colour, and heading and
        // line-and-arc colours both taken from R.color.forgotpass_submit with a null theme. A
        // change to the styling has to be made in all seven builders to keep them alike.
        // setListener is called on the value returned by show(), which is how the next step gets
        // attached to this overlay.
        SpotlightView.Builder(activity)
                .introAnimationDuration(400)
                .enableRevealAnimation(false)
                .performClick(false)
                .fadeinTextDuration(400)
                .headingTvColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                .headingTvSize(32)
                .headingTvText("Notifications")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(16)
                .subHeadingTvText("View your notifications to see your friend requests and who accepted you as a friend.")
                .maskColor(Color.parseColor("#dc000000"))
                .target(activity.findViewById<FrameLayout>(R.id.notificationLayout))
                .lineAnimDuration(400)
                .lineAndArcColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                .showTargetArc(true)  // enables or disables the arc
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(true)
                .usageId("notifications") //UNIQUE ID
                .show()
                .setListener(object : SpotlightListener {
                    // Runs when the Notifications spotlight reports a click. This is the only
                    // place step two is started, so the Search step cannot appear until step one
                    // has been clicked.
                    override fun onUserClicked(usageId: String?) {
                        // Step two targets the search icon, which is looked up as an ImageView.
                        // The first target is a FrameLayout and every later one is a LinearLayout
                        // tab.
                        SpotlightView.Builder(activity)
                                .introAnimationDuration(400)
                                .enableRevealAnimation(false)
                                .performClick(false)
                                .fadeinTextDuration(400)
                                .headingTvColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                                .headingTvSize(32)
                                .headingTvText("Search")
                                .subHeadingTvColor(Color.parseColor("#ffffff"))
                                .subHeadingTvSize(16)
                                .subHeadingTvText("Search for people you know to see their profiles and discover trending venues with search function.")
                                .maskColor(Color.parseColor("#dc000000"))
                                .target(activity.findViewById<ImageView>(R.id.ivSearch))
                                .lineAnimDuration(400)
                                .lineAndArcColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                                .showTargetArc(true)  // enables or disables the arc
                                .dismissOnTouch(true)
                                .dismissOnBackPress(true)
                                .enableDismissAfterShown(true)
                                .usageId("search") //UNIQUE ID
                                .show()
                                .setListener(object : SpotlightListener {
                                    // Fires once the Search spotlight reports a click. From here
                                    // on, each target is a LinearLayout looked up by its tab id.
                                    override fun onUserClicked(usageId: String?) {
                                        // Step three explains homeTab. Its usageId is
                                        // "tutorial_home", while the other steps use a bare name.
                                        // Even so, all seven usageId values in the chain differ
                                        // from one another.
                                        SpotlightView.Builder(activity)
                                                .introAnimationDuration(400)
                                                .enableRevealAnimation(false)
                                                .performClick(false)
                                                .fadeinTextDuration(400)
                                                .headingTvColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                                                .headingTvSize(32)
                                                .headingTvText("Home")
                                                .subHeadingTvColor(Color.parseColor("#ffffff"))
                                                .subHeadingTvSize(16)
                                                .subHeadingTvText("Home screen shows you the recent activities of your friends, who they're meeting and how social they are.")
                                                .maskColor(Color.parseColor("#dc000000"))
                                                .target(activity.findViewById<LinearLayout>(R.id.homeTab))
                                                .lineAnimDuration(400)
                                                .lineAndArcColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                                                .showTargetArc(true)  // enables or disables the arc
                                                .dismissOnTouch(true)
                                                .dismissOnBackPress(true)
                                                .enableDismissAfterShown(true)
                                                .usageId("tutorial_home") //UNIQUE ID
                                                .show()
                                                .setListener(object : SpotlightListener {
                                                    // The third nested listener, reached only after the
                                                    // Notifications, Search and Home steps have each
                                                    // been clicked through in that order.
                                                    override fun onUserClicked(usageId: String?) {
                                                        // Step four points at mapTab. Like every step, it
                                                        // resolves both colours from the activity's
                                                        // resources again instead of reusing values from the
                                                        // previous step. Each overlay therefore uses the
                                                        // colour value in effect when it is built.
                                                        SpotlightView.Builder(activity)
                                                                .introAnimationDuration(400)
                                                                .enableRevealAnimation(false)
                                                                .performClick(false)
                                                                .fadeinTextDuration(400)
                                                                .headingTvColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                                                                .headingTvSize(32)
                                                                .headingTvText("Map")
                                                                .subHeadingTvColor(Color.parseColor("#ffffff"))
                                                                .subHeadingTvSize(16)
                                                                .subHeadingTvText("Find people to meet using the popularity based map with many social settings available.")
                                                                .maskColor(Color.parseColor("#dc000000"))
                                                                .target(activity.findViewById<LinearLayout>(R.id.mapTab))
                                                                .lineAnimDuration(400)
                                                                .lineAndArcColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                                                                .showTargetArc(true)  // enables or disables the arc
                                                                .dismissOnTouch(true)
                                                                .dismissOnBackPress(true)
                                                                .enableDismissAfterShown(true)
                                                                .usageId("map") //UNIQUE ID
                                                                .show()
                                                                .setListener(object : SpotlightListener {
                                                                    // Called when the Map spotlight reports a click, and
                                                                    // leads to the Add Friend step.
                                                                    override fun onUserClicked(usageId: String?) {
                                                                        // Step five targets addFriendTab with usageId
                                                                        // "add_friend". Its heading and subheading are plain
                                                                        // string literals, as in every step, so none of the
                                                                        // tutorial text is read from string resources.
                                                                        SpotlightView.Builder(activity)
                                                                                .introAnimationDuration(400)
                                                                                .enableRevealAnimation(false)
                                                                                .performClick(false)
                                                                                .fadeinTextDuration(400)
                                                                                .headingTvColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                                                                                .headingTvSize(32)
                                                                                .headingTvText("Add Friend")
                                                                                .subHeadingTvColor(Color.parseColor("#ffffff"))
                                                                                .subHeadingTvSize(16)
                                                                                .subHeadingTvText("Add someone you've met as a friend and earn Social Points to get more popular.")
                                                                                .maskColor(Color.parseColor("#dc000000"))
                                                                                .target(activity.findViewById<LinearLayout>(R.id.addFriendTab))
                                                                                .lineAnimDuration(400)
                                                                                .lineAndArcColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                                                                                .showTargetArc(true)  // enables or disables the arc
                                                                                .dismissOnTouch(true)
                                                                                .dismissOnBackPress(true)
                                                                                .enableDismissAfterShown(true)
                                                                                .usageId("add_friend") //UNIQUE ID
                                                                                .show()
                                                                                .setListener(object : SpotlightListener {
                                                                                    // Called after the Add Friend step is clicked, and
                                                                                    // opens the second-to-last step.
                                                                                    override fun onUserClicked(usageId: String?) {
                                                                                        // Step six has the heading "Chats" but targets
                                                                                        // pointsTab and uses usageId "points". The heading
                                                                                        // text, target id and usageId are set separately, so
                                                                                        // renaming one leaves the others as they are.
                                                                                        SpotlightView.Builder(activity)
                                                                                                .introAnimationDuration(400)
                                                                                                .enableRevealAnimation(false)
                                                                                                .performClick(false)
                                                                                                .fadeinTextDuration(400)
                                                                                                .headingTvColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                                                                                                .headingTvSize(32)
                                                                                                .headingTvText("Chats")
                                                                                                .subHeadingTvColor(Color.parseColor("#ffffff"))
                                                                                                .subHeadingTvSize(16)
                                                                                                .subHeadingTvText("View your chat log to keep track of your interactions.")
                                                                                                .maskColor(Color.parseColor("#dc000000"))
                                                                                                .target(activity.findViewById<LinearLayout>(R.id.pointsTab))
                                                                                                .lineAnimDuration(400)
                                                                                                .lineAndArcColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                                                                                                .showTargetArc(true)  // enables or disables the arc
                                                                                                .dismissOnTouch(true)
                                                                                                .dismissOnBackPress(true)
                                                                                                .enableDismissAfterShown(true)
                                                                                                .usageId("points") //UNIQUE ID
                                                                                                .show()
                                                                                                .setListener(object : SpotlightListener {
                                                                                                    // The last listener in the chain. It shows the final
                                                                                                    // step and registers no listener after it.
                                                                                                    override fun onUserClicked(usageId: String?) {
                                                                                                        // Step seven is aimed at profileTab with usageId
                                                                                                        // "myprofile". No setListener follows show() here,
                                                                                                        // so a click on this overlay starts nothing further
                                                                                                        // and the walkthrough ends. To add a step, attach a
                                                                                                        // new listener to this show() result the same way
                                                                                                        // the earlier steps do.
                                                                                                        SpotlightView.Builder(activity)
                                                                                                                .introAnimationDuration(400)
                                                                                                                .enableRevealAnimation(false)
                                                                                                                .performClick(false)
                                                                                                                .fadeinTextDuration(400)
                                                                                                                .headingTvColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                                                                                                                .headingTvSize(32)
                                                                                                                .headingTvText("My Profile")
                                                                                                                .subHeadingTvColor(Color.parseColor("#ffffff"))
                                                                                                                .subHeadingTvSize(16)
                                                                                                                .subHeadingTvText("View and edit your profile and choose a Social Boost you'd like to activate")
                                                                                                                .maskColor(Color.parseColor("#dc000000"))
                                                                                                                .target(activity.findViewById<LinearLayout>(R.id.profileTab))
                                                                                                                .lineAnimDuration(400)
                                                                                                                .lineAndArcColor(ResourcesCompat.getColor(activity.resources, R.color.forgotpass_submit, null))
                                                                                                                .showTargetArc(true)  // enables or disables the arc
                                                                                                                .dismissOnTouch(true)
                                                                                                                .dismissOnBackPress(true)
                                                                                                                .enableDismissAfterShown(true)
                                                                                                                .usageId("myprofile") //UNIQUE ID
                                                                                                                .show()
                                                                                                    }
                                                                                                })
                                                                                    }
                                                                                })
                                                                    }
                                                                })
                                                    }
                                                })
                                    }
                                })
                    }
                })
    }
}
