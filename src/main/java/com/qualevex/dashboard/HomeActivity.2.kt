/*
 * Fills the navigation drawer with the given user's picture, name, rank, points and
 * approachability, then wires every drawer control to a reactive stream. Each map-setting change
 * rebuilds all five settings from the current widget states and puts the fired control's new value
 * in its own slot. Seek bar streams keep only touch-driven events and wait for 300 ms of quiet
 * before acting on the main thread. Switch and check box streams skip the state emitted on
 * subscription, so wiring the drawer does not itself send updates. Tapping the profile picture or
 * the name closes the drawer and opens the profile.
 */
package com.qualevex.dashboard

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.util.Log
import android.view.Gravity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qualevex.R
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.data.Gender
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.utils.IndicatorSeekbarChangeEvent
import com.qualevex.utils.changes
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.checkedChanges
import com.warkiz.widget.IndicatorSeekBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.imageResource

/**
 * Activity that also implements DashboardViewInter; the drawer set-up below is what binds the user
 * data and map controls.
 */
class HomeActivity : AppCompatActivity(), DashboardViewInter {

    /**
     * Display fields are filled before any listener exists, so setting the approachability
     * progress here never reaches its listener, which also drops events not caused by touch.
     */
    private fun updateMapNavbar(user: User) {
        // A null, empty or whitespace-only imgURL loads a bundled asset image instead, and the
        // placeholder drawable shows while either source loads.
        Glide.with(this)
                .load(if (!user.imgURL.isNullOrBlank()) user.imgURL else "file:///android_asset/images/ic_placeholder_icon.png")
                .thumbnail(0.001f)
                .apply(RequestOptions
                        .circleCropTransform()
                        .placeholder(R.drawable.ic_placeholder_icon))
                .into(findViewById<ImageView>(R.id.ivUserProfileImage))
        findViewById<TextView>(R.id.tvDrawerUserName).text = user.userName
        findViewById<TextView>(R.id.tvDrawerUserRank).text = user.rank
        findViewById<TextView>(R.id.tvDrawerUserPoints).text = user.points
        // approachability is held as text; "42" sets progress 42, while a non-numeric value such
        // as "abc" falls back to 0.
        findViewById<IndicatorSeekBar>(R.id.sbApproachability).setProgress(user.approachability.toFloatOrNull()
                ?: 0F)

        // Only Gender.MALE selects the blue background; every other gender value selects the other
        // drawable, and the safe call skips both if the view is absent.
        if (user.gender == Gender.MALE) {
            findViewById<ImageView>(R.id.ivUserProfileCircleBg)?.imageResource = R.drawable.ic_profile_blue_box
        } else {
            findViewById<ImageView>(R.id.ivUserProfileCircleBg)?.imageResource = R.drawable.ic_profile_box_4
        }

        // Each seek bar pushes the full set of map settings once the user stops moving it
        findViewById<IndicatorSeekBar>(R.id.sbVisibility).changes()
                .filter { it.userTouch }
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<IndicatorSeekbarChangeEvent> {
                    override fun accept(event: IndicatorSeekbarChangeEvent) {
                        // Arguments go in the order lookingFor, visibility, approachability,
                        // friendsOnly, ghostMode; here the event's progress takes the visibility
                        // slot.
                        updateMapSettings(findViewById<IndicatorSeekBar>(R.id.sbLookingFor).progress.toString(), event.progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbApproachability).progress.toString(), findViewById<SwitchCompat>(R.id.switchFriendsOnly).isChecked, findViewById<SwitchCompat>(R.id.switchGhostMode).isChecked)
                    }
                })

        findViewById<IndicatorSeekBar>(R.id.sbLookingFor).changes()
                .filter { it.userTouch }
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<IndicatorSeekbarChangeEvent> {
                    override fun accept(event: IndicatorSeekbarChangeEvent) {
                        // The event's progress takes the first, lookingFor, slot.
                        updateMapSettings(event.progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbVisibility).progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbApproachability).progress.toString(), findViewById<SwitchCompat>(R.id.switchFriendsOnly).isChecked, findViewById<SwitchCompat>(R.id.switchGhostMode).isChecked)
                    }
                })

        findViewById<IndicatorSeekBar>(R.id.sbApproachability).changes()
                .filter { it.userTouch }
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<IndicatorSeekbarChangeEvent> {
                    override fun accept(event: IndicatorSeekbarChangeEvent) {
                        // The event's progress takes the third, approachability, slot.
                        updateMapSettings(findViewById<IndicatorSeekBar>(R.id.sbLookingFor).progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbVisibility).progress.toString(), event.progress.toString(), findViewById<SwitchCompat>(R.id.switchFriendsOnly).isChecked, findViewById<SwitchCompat>(R.id.switchGhostMode).isChecked)

                        // Only an approachability change also makes the trending fragment reload
                        // the current profile, using a fresh AppData built on this activity.
                        trendingFragment.loadCurrentProfile(AppData(this@HomeActivity))
                    }
                })

        // The switch's new state takes the friendsOnly slot; the three seek bar values are read as
        // they stand at that moment.
        findViewById<SwitchCompat>(R.id.switchFriendsOnly).checkedChanges()
                .skipInitialValue()
                .subscribe { b: Boolean -> updateMapSettings(findViewById<IndicatorSeekBar>(R.id.sbLookingFor).progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbVisibility).progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbApproachability).progress.toString(), b, findViewById<SwitchCompat>(R.id.switchGhostMode).isChecked) }

        findViewById<SwitchCompat>(R.id.switchGhostMode).checkedChanges()
                .skipInitialValue()
                .subscribe { b: Boolean ->
                    updateMapSettings(findViewById<IndicatorSeekBar>(R.id.sbLookingFor).progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbVisibility).progress.toString(), findViewById<IndicatorSeekBar>(R.id.sbApproachability).progress.toString(), findViewById<SwitchCompat>(R.id.switchFriendsOnly).isChecked,
                            b
                    )
                    // The cast with as? gives null instead of throwing, and a null manager skips
                    // both channel creation and the notification.
                    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                    // Notification channels exist only from API 26 (O); on older versions just the
                    // builder branch runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
                        manager.createNotificationChannel(NotificationChannel("map", "Map", NotificationManager.IMPORTANCE_HIGH))
                    }
                    if (manager != null) {
                        val builder = NotificationCompat.Builder(this@HomeActivity, "friendrequest")
                        builder.setContentTitle("Ghost mode settings changed")
                        // The text follows the new state: true gives "on", false gives "off".
                        builder.setContentText("Ghost mode turned ${if (b) "on" else "off"}")
                        // The notification is dismissed when the user taps it.
                        builder.setAutoCancel(true)
                        builder.setColorized(true)
                        builder.setSmallIcon(R.drawable.ic_qualevex_noti)
                        builder.setColor(ContextCompat.getColor(this@HomeActivity, R.color.colorPrimary))
                        // A fixed id of 1001 makes each toggle replace the previous ghost-mode
                        // notification instead of adding another.
                        manager.notify(1001, builder.build())
                    }
                }

        // "New users" and "friends" filters are mutually exclusive
        findViewById<CheckBox>(R.id.cbShowNewUsers).checkedChanges().skipInitialValue().subscribeBy(onError = {}, onNext = {
            if (it) findViewById<CheckBox>(R.id.cbShowFriends).isChecked = false
            mapFragment.loadAndRefreshMap()
        })

        // Mirrors the handler above. Checking this box while "new users" is checked also fires
        // that box's stream with false, which only refreshes, so the map refreshes twice.
        findViewById<CheckBox>(R.id.cbShowFriends).checkedChanges().skipInitialValue().subscribeBy(onError = {}, onNext = {
            if (it) findViewById<CheckBox>(R.id.cbShowNewUsers).isChecked = false
            mapFragment.loadAndRefreshMap()
        })

        // Closes the drawer and passes the new state to the map fragment as the string "true" or
        // "false"; the empty onError drops any stream error.
        findViewById<CheckBox>(R.id.cbSDiscloseLoc).checkedChanges().skipInitialValue().subscribeBy(onError = {}, onNext = {

            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            Log.d("isChecked", "" + it)
            mapFragment.getDataFromActivity(it.toString())
        })

        // The safe calls mean no click subscription is made when the image view is missing.
        findViewById<ImageView>(R.id.ivUserProfileImage)?.clicks()
                ?.subscribe(object : Consumer<Unit> {
                    override fun accept(unit: Unit) {
                        // Any exception from closing the drawer is printed and ignored, so
                        // showProfile still runs.
                        try {
                            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        showProfile()
                    }
                }
                )

        // Tapping the user name behaves exactly like tapping the profile picture.
        findViewById<TextView>(R.id.tvDrawerUserName)?.clicks()
                ?.subscribe(object : Consumer<Unit> {
                    override fun accept(unit: Unit) {
                        try {
                            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        showProfile()
                    }
                }
                )
    }
}
