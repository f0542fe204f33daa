/*
 * Hosts the dashboard screens in one container view and swaps fragments in and out as the user
 * moves between map, chat, profile, friend and purchase screens. Each show method builds a
 * fragment transaction that replaces whatever is in fragmentContainerHome, commits it, and then
 * sets the header title, bottom navigation and toolbar icons to match the new screen. Top-level
 * screens replace without a back stack entry, while detail screens are pushed so the back button
 * returns to the screen that opened them. Most methods call executePendingTransactions so the new
 * fragment is attached before they return. Any exception is only printed, so UI changes made
 * before the failure stay in place.
 */
package com.qualevex.dashboard

import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.qualevex.R
import com.qualevex.dashboard.addfriend.fragments.AddFriendFragment
import com.qualevex.dashboard.addfriend.fragments.FriendProfileFrag
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.dashboard.profile.ProfileSettingsFragment
import com.qualevex.dashboard.profile.buymore.BuyMoreListFragment
import com.qualevex.dashboard.profile.options.OptionsListFragment
import com.qualevex.dashboard.search.MyBusinessFragment
import com.qualevex.data.User
import com.qualevex.utils.NetworkUtil

class HomeActivity : AppCompatActivity(), DashboardViewInter {
    /**
     * Starts as null; while it is null, showMap skips the navbar update and only swaps the
     * fragment.
     */
    private var loadedCurrentUser: User?=null
    /**
     * Assigned only by showProfileSettings, which builds a new instance on every call; reading it
     * before the first call throws UninitializedPropertyAccessException.
     */
    lateinit var profileSettingsFragment: ProfileSettingsFragment

  /**
   * A root screen: the replace is not added to the back stack, so the back button does not return
   * through this swap.
   */
  fun showMap() {
      loadedCurrentUser?.let {
          updateMapNavbar(it)
      }

      try {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerHome, mapFragment, "mapFragment")
        transaction.commit()
        findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_map)
        bottomNavigation.enableMap(true)
        hideAllAction()
        displayMapSettingsIcon()
        // Runs the committed replace immediately on the main thread, so the map fragment is
        // attached before closeSearch runs and before the method returns.
        supportFragmentManager.executePendingTransactions()
          closeSearch(true)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * Builds a fresh AddFriendFragment on every call, so the screen starts from a new instance,
     * and adds no back stack entry.
     */
    fun showAddFriendFrag() {
      try {
       val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerHome, AddFriendFragment(), "addFriendFragment")
        transaction.commit()
        findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_add_friend)

         displayBack(false)
        supportFragmentManager.executePendingTransactions()
          closeSearch(true)
     } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * With only a user passed, the title falls back to the title_add_friend text, earned points
     * stay off, and the swap is pushed under "friendProfileFrag"; for example,
     * showFriendProfileFrag(u, "Profile", shouldAddToBackStack = false) shows "Profile" and leaves
     * the back stack unchanged.
     */
    fun showFriendProfileFrag(
        user: User,
        title: String = resources.getText(R.string.title_add_friend).toString(),
        shouldShowEarnedPoints: Boolean = false,
        shouldAddToBackStack: Boolean = true
    ) {
      Log.d("HomeActivity", "showFriendProfileFrag called")
       try {
          val frag = FriendProfileFrag()
          val bundle = Bundle()
          // putSerializable requires User to implement java.io.Serializable; FriendProfileFrag
          // reads the profile back from its arguments under the same "user" key.
          bundle.putSerializable("user", user)

           frag.arguments = bundle
          val transaction = supportFragmentManager.beginTransaction()
          transaction.replace(R.id.fragmentContainerHome, frag, "friendProfileFrag")
          if (shouldAddToBackStack) transaction.addToBackStack("friendProfileFrag")
          // Unlike most show methods, this one does not call executePendingTransactions, so the
          // fragment attaches later on the main thread and code that runs right after this cannot
          // assume it is already in the container.
          transaction.commit()
          findViewById<TextView>(R.id.titleHome)?.text = title

         displayBack()
          closeSearch(true)
      } catch (e: Exception) {
          e.printStackTrace()
      }
   }

    /**
     * Pushed onto the back stack under "friendlistFragment", so back pops this entry and restores
     * the fragment it replaced.
     */
    fun showFriendlist() {
      try {
       val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerHome, friendlistFragment, "friendlistFragment")
        transaction.addToBackStack("friendlistFragment")
        transaction.commit()
        findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.my_friends_list)
        bottomNavigation.enableProfile(true)
        displayBack()
        // findViewById without a safe call here means a layout lacking ivSearch throws, which the
        // catch below turns into a printed trace after the earlier steps have already run.
        findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
       findViewById<ImageView>(R.id.ivProfileSettingDone).visibility = View.GONE
        supportFragmentManager.executePendingTransactions()
        displayBack()
     } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * image_id reaches the photo list fragment through its arguments bundle under the key
     * "Image_ID".
     */
    fun showFavFriendListProfileFrag(image_id : String){
    try {
       val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerHome, favsixphotolist, "favsixphotolist")
        transaction.addToBackStack("favsixphotolist")
        transaction.commit()
         // pass the selected image id to the fragment every time
          val bundle = Bundle()
          bundle.putString("Image_ID", image_id)
        favsixphotolist.arguments = bundle
        findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_six_photos_fav)
        bottomNavigation.enableProfile(true)
        findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
       findViewById<ImageView>(R.id.ivProfileSettingDone).visibility = View.GONE
        supportFragmentManager.executePendingTransactions()
        // Uses displayBack_withoutnoti instead of displayBack, the only show method here that does
        // so.
        displayBack_withoutnoti()
     }catch (e:Exception){
        e.printStackTrace()
      }
    }



    /**
     * Pushed under "pointsFragment" like the detail screens, but it calls displayBack(false) as
     * the root screens do.
     */
    fun showPoints() {
     try {
        val transaction= supportFragmentManager.beginTransaction()
         transaction.replace(R.id.fragmentContainerHome, pointsFragment,"pointsFragment")
         transaction.addToBackStack("pointsFragment")
         transaction.commit()
        findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_points)
         bottomNavigation.enableProfile(true)
          findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
          displayBack(false)
          findViewById<ImageView>(R.id.ivSearch)?.visibility = View.GONE
         supportFragmentManager.executePendingTransactions()
          closeSearch(true)
      }catch (e: Exception){
         e.printStackTrace()
       }
    }

    /**
     * A root screen like showMap, with no back stack entry. It enables the points item in the
     * bottom navigation and shows the drawer control.
     */
    fun showPrivateChat() {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.fragmentContainerHome,
                privateChatListFragment,
                "privateChatListFragment"
            )
            transaction.commit()
            findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.chat_window)
            bottomNavigation.enablePoints(true)
            displayDrawer()
            displayBack(false)
            findViewById<ImageView>(R.id.ivSearch)?.visibility = View.GONE
            supportFragmentManager.executePendingTransactions()
             closeSearch(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Applies the same header state as showPrivateChat without touching the fragment container, so
     * it can restore the chat header when the chat list is already in place.
     */
    fun setPrivatechatTitle(){
         findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.chat_window)
            bottomNavigation.enablePoints(true)
            displayDrawer()
            displayBack(false)
            findViewById<ImageView>(R.id.ivSearch)?.visibility = View.GONE
    }
    /**
     * A root screen with no back stack entry; it is also the only show method here that makes the
     * ivpoints icon visible.
     */
    fun showProfile() {
      try {
        val transaction= supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerHome, profileFragment, "profileFragment")
        transaction.commit()
        findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_profile)
        bottomNavigation.enableProfile(true)
         displayBack(false)
          findViewById<ImageView>(R.id.ivSearch)?.visibility = View.GONE
         findViewById<ImageView>(R.id.ivpoints)?.visibility = View.VISIBLE
         supportFragmentManager.executePendingTransactions()
          closeSearch(true)
      }catch (e: Exception){
         e.printStackTrace()
       }
    }

    /**
     * Each call wraps the given user in a new ProfileSettingsFragment and overwrites the field, so
     * the field always points at the most recently opened settings screen.
     */
    fun showProfileSettings(user: User) {
      try {
        val transaction = supportFragmentManager.beginTransaction()
        val bundle= Bundle()
         bundle.putSerializable("user", user)
        profileSettingsFragment = ProfileSettingsFragment()
        profileSettingsFragment.arguments = bundle
         transaction.replace(
              R.id.fragmentContainerHome,
              profileSettingsFragment,
              "profileSettingsFragment"
         )
         transaction.addToBackStack("profileSettingsFragment")
         transaction.commit()
         findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_profile_settings)
         bottomNavigation.enableProfile(true)
         displayBack()
         supportFragmentManager.executePendingTransactions()

     }catch (e:Exception){
        e.printStackTrace()
      }
   }
    /**
     * Uses the tag "MyQRCodeFragment" for lookup, while the back stack entry is named
     * "profileSettingsFragment".
     */
    fun showMyQrCodeFrag(){
     try {
       val transaction= supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainerHome, myQrCodeFragment,"MyQRCodeFragment")
        transaction.addToBackStack("profileSettingsFragment")
        transaction.commit()
         findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_my_qr_code)
        bottomNavigation.enableProfile(true)
        displayBack()
         supportFragmentManager.executePendingTransactions()
      }catch (e:Exception){
         e.printStackTrace()
      }
    }

    /**
     * Constructs a new MyBusinessFragment per call and pushes it under "myBusiness", so back
     * returns to the previous screen.
     */
    fun showMyBusiness(){
        try {
            val transaction= supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentContainerHome, MyBusinessFragment(),"myBusiness")
            transaction.addToBackStack("myBusiness")
            transaction.commit()
            findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_my_business)
            bottomNavigation.enableProfile(true)
            displayBack()
            findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
            findViewById<ImageView>(R.id.ivProfileSettingDone).visibility = View.GONE
            supportFragmentManager.executePendingTransactions()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Follows the same push pattern as showFriendlist but leaves the search and done icons hidden
     * and does not call closeSearch.
     */
    fun showChangePasswordFrag() {
       try {
          val transaction = supportFragmentManager.beginTransaction()
          transaction.replace(
                R.id.fragmentContainerHome,
                changePasswordFragment,
                "changePasswordFragment"
          )
          transaction.addToBackStack("changePasswordFragment")
          transaction.commit()
          findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.title_change_password)
          bottomNavigation.enableProfile(true)
          displayBack()
          findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
         findViewById<ImageView>(R.id.ivProfileSettingDone).visibility = View.GONE
          supportFragmentManager.executePendingTransactions()
        } catch (e: Exception) {
          e.printStackTrace()
        }
    }

    /**
     * Mirrors showFriendlist, pushing the Facebook friend list under its own back stack name.
     */
    fun showFacebookFriendlist() {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentContainerHome, facebookFriendlistFragment,"facebookFriendlistFragment")
            transaction.addToBackStack("facebookFriendlistFragment")
            transaction.commit()
            findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.my_facebook_friends_list)
            bottomNavigation.enableProfile(true)
          displayBack()

         findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
         findViewById<ImageView>(R.id.ivProfileSettingDone).visibility = View.GONE
          supportFragmentManager.executePendingTransactions()
          displayBack()
        }catch (e: Exception) {
          e.printStackTrace()
        }
    }

    /**
     * Same flow as showFriendlist for the block list: push, set the title, show back, and hide the
     * search and done icons.
     */
    fun showBlocklist() {
        try {
         val transaction = supportFragmentManager.beginTransaction()
         transaction.replace(R.id.fragmentContainerHome, blocklistFragment,"blocklistFragment")
         transaction.addToBackStack("blocklistFragment")
         transaction.commit()
          findViewById<TextView>(R.id.titleHome)?.text = resources.getText(R.string.my_block_list)
          bottomNavigation.enableProfile(true)
          displayBack()
          findViewById<ImageView>(R.id.ivSearch).visibility= View.GONE
         findViewById<ImageView>(R.id.ivProfileSettingDone).visibility = View.GONE
         supportFragmentManager.executePendingTransactions()
          displayBack()
       }catch (e: Exception) {
          e.printStackTrace()
       }
    }

  /**
   * Checks connectivity before touching the fragment manager. If the status is 0, it shows a toast
   * and returns, leaving the fragment stack and header unchanged. Unlike the other show methods,
   * it never changes the title or bottom navigation.
   */
  fun showBuyMoreListFragment(isBuyDoublePoint: Boolean) {
      try {

          // 0 means no network connection
          if(NetworkUtil.getConnectivityStatus(this) == 0) {
              Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show()
              return
          }

          // The fragment comes from BuyMoreListFragment.getInstance with the flag, and the entry
          // is pushed so back returns to the screen that opened the list.
          val transaction = supportFragmentManager?.beginTransaction()
          transaction?.replace(
              R.id.fragmentContainerHome, BuyMoreListFragment.getInstance(isBuyDoublePoint), "buyMoreListFragment"
          )
          transaction?.addToBackStack("buyMoreListFragment")
          transaction?.commit()
          supportFragmentManager?.executePendingTransactions()
      } catch (e: Exception) {
          e.printStackTrace()
      }
    }

    /**
     * Same connectivity gate and push pattern as showBuyMoreListFragment, building the options
     * list from isShowDoublePointOption.
     */
    fun showOptionListFragment(isShowDoublePointOption: Boolean) {
      try {

          // 0 means no network connection
          if(NetworkUtil.getConnectivityStatus(this) == 0) {
              Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show()
              return
          }

          val transaction = supportFragmentManager?.beginTransaction()
          transaction?.replace(
              R.id.fragmentContainerHome, OptionsListFragment.getInstance(isShowDoublePointOption), "optionsListFragment"
          )
          transaction?.addToBackStack("optionsListFragment")
          transaction?.commit()
          supportFragmentManager?.executePendingTransactions()
      } catch (e: Exception) {
          e.printStackTrace()
      }
    }

    /**
     * Implements DashboardViewInter, letting other code decide whether the side drawer responds to
     * swipe gestures.
     */
    override fun toggleDrawerGesture(isUnlock: Boolean)
    {
        if(isUnlock) {
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout. LOCK_MODE_UNLOCKED)
        }
        else {
            // LOCK_MODE_LOCKED_CLOSED closes the drawer if it is open and blocks the swipe that
            // would open it, while code can still open it programmatically.
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout. LOCK_MODE_LOCKED_CLOSED)
        }
    }

}
