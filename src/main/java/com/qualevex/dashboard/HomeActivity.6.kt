/*
 * Controls the home screen's toolbar, drawer and search. Each display method sets a fixed mix of
 * visible and hidden toolbar icons for the current screen. The search, notification and back-stack
 * methods swap fragments inside fragmentContainerHome and then adjust the toolbar to match. Search
 * runs from setupSearch, which wires the click listeners and a debounced text stream, into
 * showSearch, which makes sure the search fragment is on screen before asking it to search. Many
 * views are force-unwrapped with !!, so these methods must only run after the layout is set.
 */
package com.qualevex.dashboard

import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.qualevex.R
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.dashboard.notification.NotificationFragment
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.utils.hideKeyboard
import com.qualevex.utils.showKeyboard
import com.jakewharton.rxbinding2.widget.textChanges
import com.wooplr.spotlight.SpotlightView
import com.wooplr.spotlight.utils.SpotlightListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_home.*
import java.util.concurrent.TimeUnit

class HomeActivity : AppCompatActivity(), DashboardViewInter {
    /**
     * Cached user. While it is null, switching to the map drawer does not refresh the map navbar.
     */
    private var loadedCurrentUser: User? = null

    /**
     * Switches between the two drawer layouts, so exactly one of them is visible after either
     * branch. Only the map branch refreshes the navbar, and only when a user is cached.
     */
    override fun toggleDrawerView(enableCommonView: Boolean) {
        if (enableCommonView) {
            linCommonDrawer!!.visibility = View.VISIBLE
            linMapDrawer!!.visibility = View.GONE
        } else {
            linCommonDrawer!!.visibility = View.GONE
            linMapDrawer!!.visibility = View.VISIBLE

            loadedCurrentUser?.let { updateMapNavbar(it) }
        }
    }

    /**
     * Restores the top-level toolbar. Clearing edSearch emits a text change, but the empty-text
     * filter in setupSearch stops that from starting a search.
     */
    fun displayDrawer() {
        ivDrawer?.visibility = View.VISIBLE
        ivBack?.visibility = View.GONE
        ivMapSettings!!.visibility = View.GONE

        ivSearch?.visibility = View.VISIBLE
        notificationLayout?.visibility = View.VISIBLE
        edSearch?.setText("")
    }

    /**
     * The default argument is true, so a plain call shows the back arrow. Passing false hides it
     * and leaves only the notification layout visible among these icons.
     */
    fun displayBack(displayBack: Boolean = true) {
        ivSearch?.visibility = View.GONE
        ivDrawer?.visibility = View.GONE
        ivMapSettings!!.visibility = View.GONE
        ivpoints!!.visibility = View.GONE

        notificationLayout?.visibility = View.VISIBLE
        ivBack?.visibility = if (displayBack) View.VISIBLE else View.GONE
    }
    /**
     * Behaves like displayBack but also hides the notification layout. Here ivpoints uses ?.
     * rather than !!.
     */
    fun displayBack_withoutnoti(displayBack: Boolean = true) {
        ivSearch?.visibility = View.GONE
        ivDrawer?.visibility = View.GONE
        ivMapSettings!!.visibility = View.GONE

        notificationLayout?.visibility = View.GONE
        ivpoints?.visibility = View.GONE
        ivBack?.visibility = if (displayBack) View.VISIBLE else View.GONE
    }

    fun hideNotificationLayout() {
        notificationLayout?.visibility = View.GONE
    }

    fun showChatIcon() {
        ivChat?.visibility = View.GONE
    }

    fun hideChatIcon() {
        ivChat?.visibility = View.GONE
    }

    fun showNotificationLayout() {
        notificationLayout?.visibility = View.VISIBLE
    }

    /**
     * Hides every navigation icon while keeping notifications visible.
     */
    fun hideAllAction() {
        ivSearch?.visibility = View.GONE
        ivDrawer?.visibility = View.GONE
        ivMapSettings!!.visibility = View.GONE
        ivBack?.visibility = View.GONE
        notificationLayout?.visibility = View.VISIBLE
    }

    /**
     * The map settings icon doubles as the drawer toggle: each click checks the start drawer and
     * opens it or closes it. Calling this again replaces the listener instead of adding a second
     * one.
     */
    fun displayMapSettingsIcon() {
        ivMapSettings!!.visibility = View.VISIBLE
        ivpoints!!.visibility = View.GONE
        ivMapSettings!!.setOnClickListener {
            if (drawer_layout!!.isDrawerOpen(Gravity.START))
                drawer_layout!!.closeDrawer(Gravity.START)
            else
                drawer_layout!!.openDrawer(Gravity.START)
        }
    }


    /**
     * Shows the QR icon, wired to the caller's lambda, and then runs a spotlight tutorial on it.
     * The usageId ties the tutorial to a key the library uses to track its display. Any failure
     * while building or showing the spotlight is only printed, so the icon stays usable.
     */
    fun displayProfileQR(onClickListener: () -> Unit) {
        ivProfileQR!!.visibility = View.VISIBLE
        ivProfileQR!!.setOnClickListener { onClickListener() }

        try {
            val spotlightView = SpotlightView.Builder(this@HomeActivity)
                    .introAnimationDuration(400)
                    .enableRevealAnimation(false)
                    .performClick(false)
                    .fadeinTextDuration(400)
                    .headingTvColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                    .headingTvSize(32)
                    .headingTvText("Your QR Code")
                    .subHeadingTvColor(Color.parseColor("#ffffff"))
                    .subHeadingTvSize(16)
                    .subHeadingTvText("Tap here to view your QR Code. Get the QR code scanned by your friend to add him / her in QualeVex")
                    .maskColor(Color.parseColor("#dc000000"))
                    .target(ivProfileQR!!)
                    .lineAnimDuration(400)
                    .lineAndArcColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                    .dismissOnTouch(true)
                    .dismissOnBackPress(true)
                    .enableDismissAfterShown(true)
                    .usageId("myprofile_qr") //UNIQUE ID
                    .show()

            // Clicking the spotlight passes on to the profile fragment's tutorials.
            spotlightView.setListener(object : SpotlightListener {
                override fun onUserClicked(s: String) {
                    getProfileFragment().showTutorials()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideProfileQR() {
        ivProfileQR!!.visibility = View.GONE
    }

    /**
     * onClickListener defaults to a no-op, so callers that only hide the tick can pass show =
     * false alone. Showing the tick hides the QR and search icons, but hiding it does not bring
     * them back.
     */
    fun showProfileSettingsTick(onClickListener: () -> Unit = {}, show: Boolean) {
        if (show) {
            ivProfileQR!!.visibility = View.GONE
            ivSearch!!.visibility = View.GONE
            ivProfileSettingDone!!.visibility = View.VISIBLE
            ivProfileSettingDone!!.setOnClickListener { onClickListener() }
        } else {
            ivProfileSettingDone!!.visibility = View.GONE
        }
    }

    /**
     * Puts a fresh notification fragment in the container and adds it to the back stack, so back
     * returns to the previous screen. executePendingTransactions applies the replace at once,
     * before closeSearch(true) restores the toolbar without calling showTrending.
     */
    fun showNotifications() {
        try {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.fragmentContainerHome, NotificationFragment.newInstance(), "notification")
            fragmentTransaction.addToBackStack("notification")
            fragmentTransaction.commit()

            titleHome?.text = resources.getText(R.string.title_notifications)
            displayBack()

            ivSearch?.visibility = View.GONE
            supportFragmentManager.executePendingTransactions()
            closeSearch(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs the superclass back handling directly and then asks the profile fragment to reload.
     * Errors from that reload are printed and ignored.
     */
    fun goBack() {
        super.onBackPressed()

        try {
            getProfileFragment().loadOrRefreshData(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setHeaderTitle(title: String) {
        titleHome?.text = title
    }

    /**
     * Queues one pop for each entry counted at the start. popBackStack is asynchronous, so
     * executePendingTransactions after the removal runs the queued pops together with the removal
     * of the trending fragment.
     */
    fun clearBackStack() {
        val fm = supportFragmentManager
        for (i in 0 until fm.backStackEntryCount) {
            fm.popBackStack()
        }
        try {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.remove(getTrendingFragment())
            fragmentTransaction.commit()

            fragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Example: typing "cafe" calls showSearch("cafe"). If the search fragment is not visible, it
     * replaces the container without a back-stack entry and is applied at once, so the guard below
     * can see it visible. The search then uses latitude and longitude read through a new AppData
     * on each call.
     */
    fun showSearch(searchStr: String = "") {
        if (!getSearchFragment().isVisible) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentContainerHome, getSearchFragment())
            transaction.commit()
            supportFragmentManager?.executePendingTransactions()
        }

        getBottomNavigation().enableHome(true)
        displayBack()
        toolbarContents?.visibility = View.GONE
        toolbarSearch?.visibility = View.VISIBLE

        val searchFragment = getSearchFragment()
        if (searchFragment.isAdded && !searchFragment.isDetached && !isDestroyed && searchFragment.isVisible)
            searchFragment.performSearch(AppData(this@HomeActivity).latitude, AppData(this@HomeActivity).longitude, searchStr)
    }

    /**
     * isSilent true skips showTrending, for cases where another screen has already replaced the
     * content.
     */
    fun closeSearch(isSilent: Boolean = false) {
        if (!isSilent)
            showTrending()

        toolbarContents?.visibility = View.VISIBLE
        toolbarSearch?.visibility = View.GONE
        toolbarContents?.hideKeyboard()
    }

    /**
     * Each call adds another subscription to edSearch text changes, and the subscription is never
     * kept or disposed here.
     */
    fun setupSearch() {
        ivSearch?.setOnClickListener {
            showSearch("")

            try {
                edSearch!!.requestFocus()
                edSearch!!.showKeyboard()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        ivBackSearch?.setOnClickListener {
            closeSearch()
        }

        ivCloseSearch?.setOnClickListener {
            edSearch?.setText("")
            showSearch("")
        }

        edSearch?.let {
            // skipInitialValue drops the text emitted at subscription, and empty text is filtered
            // out. debounce waits 800 ms after the last change, so typing "ca" and then "cafe"
            // within 800 ms gives one search for "cafe". debounce emits on a computation thread,
            // so observeOn moves the work back to the main thread before views are touched.
            it.textChanges()?.skipInitialValue()?.filter { text -> text.isNotEmpty() }?.debounce(800, TimeUnit.MILLISECONDS)?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Consumer<CharSequence> {
                override fun accept(sequence: CharSequence) {
                    showSearch(sequence.toString())
                    edSearch?.hideKeyboard()
                }
            })
        }
    }

    /**
     * Walks the tree recursively. Every non-EditText view gets a touch listener that hides the
     * keyboard and returns false, so the touch still reaches the view's normal handling. This
     * replaces any earlier touch listener on those views.
     */
    fun setupUI(view: View?) {
        try {
            //Set up touch listener for non-text box views to hide keyboard.
            view?.let {
                if (view !is EditText) {
                    view.setOnTouchListener { v, _ ->
                        v.hideKeyboard()
                        false
                    }
                }

                //If a layout container, iterate over children and seed recursion.
                if (view is ViewGroup) {
                    for (i in 0 until view.childCount) {
                        val innerView = view.getChildAt(i)
                        setupUI(innerView)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
