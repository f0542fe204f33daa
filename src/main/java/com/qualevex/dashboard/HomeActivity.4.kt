/*
 * Hosts the dashboard: one activity that swaps screens into the fragmentContainerHome container,
 * sets the title, back and search controls for each screen, and decides what the back button does.
 * Each show method builds a replace transaction, commits it, and then adjusts the toolbar views.
 * Some screens are also added to the back stack under the same string as their tag. onBackPressed
 * later looks fragments up by those tags to choose between popping, asking to exit, or returning
 * to trending. Trending is the root screen, because showTrending clears the back stack first.
 * onResume and onNewIntent keep the newest intent and log the current QuickBlox user into chat
 * each time the activity comes back to the foreground.
 */
package com.qualevex.dashboard

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qualevex.R
import com.qualevex.api.HealthTip
import com.qualevex.api.Trends
import com.qualevex.dashboard.addfriend.fragments.FriendProfileFrag
import com.qualevex.dashboard.addfriend.fragments.MyQrCodeFrag
import com.qualevex.dashboard.allbusiness.AllBusinessFragment
import com.qualevex.dashboard.health_tips.HealthTipsDetailFrag
import com.qualevex.dashboard.health_tips.HealthtipsFragment
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.dashboard.latest_trends.LatestTrendDetailFrag
import com.qualevex.dashboard.latest_trends.LatestTrendsFragment
import com.qualevex.dashboard.notification.NotificationFragment
import com.qualevex.dashboard.points.PointsFragment
import com.qualevex.dashboard.profile.ChangePasswordFrag
import com.qualevex.dashboard.profile.ProfileSettingsFragment
import com.qualevex.dashboard.profile.blocklist.BlockListFragment
import com.qualevex.dashboard.profile.buymore.BuyMoreListFragment
import com.qualevex.dashboard.profile.facebookfriendlist.FacebookFriendListFragment
import com.qualevex.dashboard.profile.friendlist.FavFriendListFragment
import com.qualevex.dashboard.profile.friendlist.FriendListFragment
import com.qualevex.dashboard.profile.options.OptionsListFragment
import com.qualevex.dashboard.recent_activity.RecentActivitiesFragment
import com.qualevex.dashboard.search.MyBusinessFragment
import com.qualevex.dashboard.top_ranking.TopRankingFragment
import com.qualevex.dashboard.trending.TrendingFragment
import com.qualevex.dashboard.weather.WeatherFragment
import com.qualevex.quickblox.ChatHelper
import com.qualevex.ui.dialogs.ConfirmDialog
import com.qualevex.utils.hideKeyboard
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.wooplr.spotlight.SpotlightView
import com.wooplr.spotlight.utils.SpotlightListener

/**
 * Every navigation method and the back logic share the one container view, so at most one screen
 * fragment is visible in it at a time.
 */
class HomeActivity : AppCompatActivity(), DashboardViewInter {

	companion object {
		/**
		 * Lives in the companion object, so one value is shared by every instance of this activity
		 * in the process. When it is true, each onResume re-parses the current intent.
		 */
		private var isChatResumed = false
	}

	/**
	 * Calls super for its default setup and returns true so the menu is displayed; no items are
	 * inflated here.
	 */
	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		super.onCreateOptionsMenu(menu)
		return true
	}

	/**
	 * Back handling runs in a fixed order. An open drawer only closes. If the back or drawer icon
	 * is visible, the visible fragment decides what happens. Otherwise the app always resets to
	 * trending.
	 */
	override fun onBackPressed() {
		if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
			findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
		} else if (findViewById<ImageView>(R.id.ivBack).visibility == View.VISIBLE || findViewById<ImageView>(R.id.ivDrawer).visibility == View.VISIBLE) {
			// Each lookup must use exactly the tag passed by the matching show method. For
			// example, "topRakingFragment" must be spelled the same way in showTopRanking. If a
			// tag differs, the lookup yields null and back from that screen falls through to
			// showTrending.
			val mProfileSettingsFragment =
				supportFragmentManager.findFragmentByTag("profileSettingsFragment") as? ProfileSettingsFragment
			val mRecentActivitiesFragment =
				supportFragmentManager.findFragmentByTag("recentActivitiesFragment") as? RecentActivitiesFragment
			val mTrendingFragment =
				supportFragmentManager.findFragmentByTag("trendingFragment") as? TrendingFragment
			val mTopRankingFragment =
				supportFragmentManager.findFragmentByTag("topRakingFragment") as? TopRankingFragment
			val mChangePasswordFrag =
				supportFragmentManager.findFragmentByTag("changePasswordFragment") as? ChangePasswordFrag
			val mFriendListFragment =
				supportFragmentManager.findFragmentByTag("friendlistFragment") as? FriendListFragment
			val mFacebookFriendListFragment =
				supportFragmentManager.findFragmentByTag("facebookFriendlistFragment") as? FacebookFriendListFragment
			val mBlockListFragment =
				supportFragmentManager.findFragmentByTag("blocklistFragment") as? BlockListFragment
			val mMyBusinessFragment = supportFragmentManager.findFragmentByTag("myBusiness") as? MyBusinessFragment
			val mMyQrCodeFrag = supportFragmentManager.findFragmentByTag("MyQRCodeFragment") as? MyQrCodeFrag
			val mLatestTrendDetailFrag =
				supportFragmentManager.findFragmentByTag("latestTrendDetailFrag") as? LatestTrendDetailFrag
			val mHealthTipsDetailFrag =
				supportFragmentManager.findFragmentByTag("healthTipsDetailFrag") as? HealthTipsDetailFrag
			val mFriendProfileFrag =
				supportFragmentManager.findFragmentByTag("friendProfileFrag") as? FriendProfileFrag
			val mBuyMoreListFragment =
				supportFragmentManager.findFragmentByTag("buyMoreListFragment") as? BuyMoreListFragment
			val mOptionsListFragment =
				supportFragmentManager.findFragmentByTag("optionsListFragment") as? OptionsListFragment
			val mNotificationFragment =
				supportFragmentManager.findFragmentByTag("notification") as? NotificationFragment
			val mFavSixPhotoListFragment =
				supportFragmentManager.findFragmentByTag("favsixphotolist") as? FavFriendListFragment
			val mPointsFragment = supportFragmentManager.findFragmentByTag("pointsFragment") as? PointsFragment

			// If any listed screen is visible, default back handling applies. Screens committed
			// without a back-stack entry, such as weather, health tips and latest trends, are not
			// in this list, so back from them reaches showTrending.
			if (mProfileSettingsFragment != null && mProfileSettingsFragment.isVisible ||
				mChangePasswordFrag != null && mChangePasswordFrag.isVisible ||
				mFriendListFragment != null && mFriendListFragment.isVisible ||
				mBlockListFragment != null && mBlockListFragment.isVisible ||
				mMyBusinessFragment != null && mMyBusinessFragment.isVisible ||
				mMyQrCodeFrag != null && mMyQrCodeFrag.isVisible ||
				mLatestTrendDetailFrag != null && mLatestTrendDetailFrag.isVisible ||
				mFriendProfileFrag != null && mFriendProfileFrag.isVisible ||
				mFacebookFriendListFragment?.isVisible == true ||
				mHealthTipsDetailFrag?.isVisible == true ||
				mBuyMoreListFragment?.isVisible == true ||
				mOptionsListFragment?.isVisible == true ||
				mNotificationFragment?.isVisible == true ||
				mFavSixPhotoListFragment?.isVisible == true ||
				mPointsFragment?.isVisible == true ||
				mRecentActivitiesFragment?.isVisible == true ||
				mTopRankingFragment?.isVisible == true
			) {
				// The default AppCompatActivity handling pops the top back-stack entry if one
				// exists; with an empty stack it finishes the activity.
				super.onBackPressed()
			} else if (mTrendingFragment?.isVisible == true) {
				showExitConf()
			} else showTrending()
		} else {
			showTrending()
		}
	}

	private fun showExitConf() {
		// Of the two callbacks, only the first finishes the activity; the second does nothing, so
		// the user stays on the current screen.
		ConfirmDialog(
			this,
			"Are you sure you want to exit QualeVex?",
			"Exit QualeVex",
			"Exit",
			{
				finish()
			},
			{}
		).show()
	}

	/**
	 * Runs after the fragments have resumed, so it hides the keyboard from whatever view now has
	 * focus and from the toolbar. Any exception is printed and swallowed so a failed hide never
	 * interrupts resuming.
	 */
	override fun onPostResume() {
		super.onPostResume()
		try {
			currentFocus?.let {
				it.hideKeyboard()
			}
			findViewById<Toolbar>(R.id.toolbar)?.let {
				it.hideKeyboard()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun onResume() {
		super.onResume()
		// The chat icon is hidden on every resume, whatever screen is showing.
		findViewById<ImageView>(R.id.ivChat)?.visibility = View.GONE
		if (isChatResumed) parseIntent(intent)
		// Both checks must pass before getCurrentUser() is force-unwrapped on the next lines. The
		// login callbacks are empty, so success and failure are both ignored and the screen does
		// not wait for chat.
		if (ChatHelper.getInstance() != null && ChatHelper.getCurrentUser() != null) {
			updateQuickbloxProfile(ChatHelper.getCurrentUser())
			ChatHelper.getInstance().loginToChat(ChatHelper.getCurrentUser()!!, object : QBEntityCallback<Void> {
				override fun onSuccess(result: Void?, bundle: Bundle?) {
				}

				override fun onError(e: QBResponseException?) {
				}
			})
		}
	}

	/**
	 * setIntent replaces the activity's stored intent, so the parseIntent call in onResume, which
	 * runs after onNewIntent, reads the newest intent instead of the one that first started the
	 * activity.
	 */
	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		setIntent(intent)
	}

	/**
	 * Creates a new fragment on every call and adds a back-stack entry named like its tag, so back
	 * pops to the previous screen instead of resetting to trending.
	 */
	fun showRecentActivities() {
		try {
			val recentActivitiesFragment = RecentActivitiesFragment()
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				recentActivitiesFragment,
				"recentActivitiesFragment"
			)
			fragmentTransaction.addToBackStack("recentActivitiesFragment")
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = getString(R.string.recent_activity)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.VISIBLE
			}
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Clearing the back stack is in its own try so a failure there is printed and the trending
	 * screen is still shown. The replace has no back-stack entry, which keeps trending as the root
	 * that onBackPressed treats as the exit point. It reuses the trendingFragment property instead
	 * of creating a new instance.
	 */
	fun showTrending() {
		try {
			clearBackStack()
		} catch (e: Exception) {
			e.printStackTrace()
		}

		try {
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				trendingFragment,
				"trendingFragment"
			)
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = resources.getText(R.string.title_trending)
			}
			displayDrawer()
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.VISIBLE
			}
			bottomNavigation?.enableHome(true)
			// Forces the commit to run now so the fragment is attached before closeSearch and
			// before any later tag lookup.
			supportFragmentManager.executePendingTransactions()
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Tag and back-stack name are both "topRakingFragment", the spelling onBackPressed searches
	 * for.
	 */
	fun showTopRanking() {
		try {
			val topRankingFragment = TopRankingFragment()
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				topRankingFragment,
				"topRakingFragment"
			)
			fragmentTransaction.addToBackStack("topRakingFragment")
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = getString(R.string.top_ranking)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.VISIBLE
			}
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * No back-stack entry, so back from weather goes through onBackPressed to showTrending instead
	 * of popping. Search is hidden on this screen.
	 */
	fun showWeather() {
		try {
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				WeatherFragment(),
				"weatherFragment"
			)
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = resources.getText(R.string.title_weather)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.GONE
			}
			supportFragmentManager.executePendingTransactions()
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Follows the same pattern as showWeather: no back-stack entry and search hidden. The tag is
	 * "healthTipsFragment", which onBackPressed does not look up.
	 */
	fun showHealth() {
		try {
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				HealthtipsFragment(),
				"healthTipsFragment"
			)
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = resources.getText(R.string.title_health_tips)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.GONE
			}
			supportFragmentManager.executePendingTransactions()
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * The tip is passed as a serializable argument under the key "healthTip", which the detail
	 * fragment must read with the same key; a null tip is stored as null. Unlike the list screen,
	 * this one is added to the back stack, so back returns to the tips list.
	 */
	fun showHealthTipsDetailFrag(healthTip: HealthTip?) {
		try {
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			val bundle = Bundle()
			bundle.putSerializable("healthTip", healthTip)
			val healthtipsDetailFrag = HealthTipsDetailFrag()
			healthtipsDetailFrag.arguments = bundle
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				healthtipsDetailFrag,
				"healthTipsDetailFrag"
			)
			fragmentTransaction.addToBackStack("healthTipsDetailFrag")
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = resources.getText(R.string.title_health_tips)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.GONE
			}
			supportFragmentManager.executePendingTransactions()
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Like showHealth, this adds no back-stack entry, so back from the trends list leads to
	 * trending.
	 */
	fun showLatestTrends() {
		try {
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				LatestTrendsFragment(),
				"latestTrendsFragment"
			)
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = resources.getText(R.string.title_latest_trends)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.GONE
			}
			supportFragmentManager.executePendingTransactions()
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * setAllBusiness(true) is called before the transaction is committed. The replace has no tag,
	 * so onBackPressed cannot find this fragment by tag. This method has no try/catch, so a
	 * failure here propagates to the caller.
	 */
	private fun showAllBusinesses() {
		val allBusinessFragment = AllBusinessFragment()
		allBusinessFragment.setAllBusiness(true)

		val fragmentTransaction = supportFragmentManager.beginTransaction()
		fragmentTransaction.replace(
			R.id.fragmentContainerHome,
			allBusinessFragment
		)
		fragmentTransaction.commit()
		bottomNavigation?.enableHome(true)

		displayBack()
		findViewById<TextView>(R.id.titleHome)?.let {
			it.text = resources.getText(R.string.title_all_businesses)
		}
		// Uses a safe call on supportFragmentManager, while the other show methods call it
		// directly.
		supportFragmentManager?.executePendingTransactions()
	}

	/**
	 * The trend is stored under the key "latestTrends". The back-stack entry lets back return to
	 * the trends list, and the tag "latestTrendDetailFrag" matches the lookup in onBackPressed.
	 */
	fun showLatestTrendsDetailFrag(latestTrend: Trends?) {
		try {
			val fragmentTransaction = supportFragmentManager.beginTransaction()
			val bundle = Bundle()
			bundle.putSerializable("latestTrends", latestTrend)
			val latestTrendDetailFrag = LatestTrendDetailFrag()
			latestTrendDetailFrag.arguments = bundle
			fragmentTransaction.replace(
				R.id.fragmentContainerHome,
				latestTrendDetailFrag,
				"latestTrendDetailFrag"
			)
			fragmentTransaction.addToBackStack("latestTrendDetailFrag")
			fragmentTransaction.commit()

			findViewById<TextView>(R.id.titleHome)?.let {
				it.text = resources.getText(R.string.title_latest_trends)
			}
			displayBack()
			findViewById<ImageView>(R.id.ivSearch)?.let {
				it.visibility = View.GONE
			}
			supportFragmentManager.executePendingTransactions()
			closeSearch(true)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Shows a one-step spotlight over the drawer icon (ivDrawer) with a heading and an
	 * explanation. Touching the screen or pressing back dismisses it, and clicks are not passed
	 * through to the target because performClick is false.
	 */
	private fun showTutorials() {
		SpotlightView.Builder(this)
			.introAnimationDuration(400)
			.enableRevealAnimation(false)
			.performClick(false)
			.fadeinTextDuration(400)
			.headingTvColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
			.headingTvSize(32)
			.headingTvText("Menu")
			.subHeadingTvColor(Color.parseColor("#ffffff"))
			.subHeadingTvSize(16)
			.subHeadingTvText("By clicking this icon you can view Weather, Latest Trends, Health Tips and Trending Venues")
			.maskColor(Color.parseColor("#dc000000"))
			.target(findViewById<ImageView>(R.id.ivDrawer))
			.lineAnimDuration(400)
			.lineAndArcColor(
				ResourcesCompat.getColor(
					resources,
					R.color.forgotpass_submit,
					null
				)
			)
			.dismissOnTouch(true)
			.dismissOnBackPress(true)
			.enableDismissAfterShown(true)
			.usageId("menu") //UNIQUE ID

			.show()
			.setListener(object : SpotlightListener {
				// Clicks on the spotlight are ignored; the tutorial has no follow-up action.
				override fun onUserClicked(spotlightViewId: String?) {
				}
			})
	}
}
