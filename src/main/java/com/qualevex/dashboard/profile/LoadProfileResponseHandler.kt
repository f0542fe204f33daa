/*
 * Applies a successful profile response. It hides the loader, puts the returned user and six_photo
 * list on ProfileFragment, stores a new Session for that user in AppData and caches the user on
 * HomeActivity. When showBuyingOpt is set, it also shows a toast with the purchase count. Last, if
 * a ChatHelper instance and a current chat user exist, it pushes the profile to QuickBlox and logs
 * that user in to chat.
 */
package com.qualevex.dashboard.profile

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.qualevex.api.LoadProfileAPIResponse
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.Session
import com.qualevex.data.store.AppData
import com.qualevex.quickblox.ChatHelper
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException

class LoadProfileResponseHandler(private val appData: AppData,
                                 private val context: Context,
                                 private val profileFragment: ProfileFragment,
                                 private val forceload: Boolean,
                                 private val showBuyingOpt: Boolean) :
    (LoadProfileAPIResponse) -> Unit {
    override fun invoke(response: LoadProfileAPIResponse) {
        profileFragment.hideLoader()
        // The fragment's user is set before the toast and the HomeActivity caching, because both
        // read it back from profileFragment.user.
        profileFragment.user = response.data.user
        val session = Session(
            true, true, response.data.user
        )
        // This replaces any earlier session, so the session fallback in LoadProfileErrorHandler
        // later sees this user.
        appData.session = session
        profileFragment.sixphotos = response.data.six_photo
        println("-----------Six Photos-----------" + response.data.six_photo.size)
        // The count comes from the user just loaded; for example, framePurchaseCount 3 gives "...1
        // Fame rank 3 times".
        if(showBuyingOpt){
            val toast = Toast.makeText(
                profileFragment.activity,
                "You have successfully purchased 1 Fame rank "+ profileFragment.user?.framePurchaseCount+" times" ,
                Toast.LENGTH_SHORT
            )
            toast.show()
        }
        if (context is HomeActivity) {
            context.loadedCurrentUser = profileFragment.user
        }
        // Any exception from the chat steps is caught and printed, so a chat failure never undoes
        // the profile updates made above.
        try {
            if (ChatHelper.getInstance() != null) {
                if (ChatHelper.getCurrentUser() != null) {
                    // The QuickBlox profile is updated before the chat login; both calls use
                    // ChatHelper.getCurrentUser(), which is fetched again at each call.
                    profileFragment.updateQuickbloxProfile(ChatHelper.getCurrentUser())
                    ChatHelper.getInstance()
                        .loginToChat(
                            ChatHelper.getCurrentUser()!!,
                            object : QBEntityCallback<Void?> {
                                override fun onSuccess(v: Void?, bundle: Bundle?) {
                                    Log.e("QBUSER", v.toString())
                                }

                                override fun onError(e: QBResponseException) {
                                    e.printStackTrace()
                                }
                            })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
