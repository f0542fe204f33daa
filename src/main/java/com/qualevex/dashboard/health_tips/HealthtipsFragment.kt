/*
 * Shows health tips in a vertically paged list that is reloaded from the server every time the
 * fragment resumes. onResume shows the loader and requests tips on a single background scheduler,
 * then handles the reply on the main thread. The reply either fills the adapter and starts a
 * swipe-up tutorial, or swaps the pager for a blank layout. Touching views in the layout hides the
 * tutorial, and onDestroyView clears the pending request and the loader.
 */
package com.qualevex.dashboard.health_tips

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast

import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.data.store.AppData
import com.qualevex.ui.customviews.VerticalViewPager
import com.qualevex.ui.dialogs.DisclaimerDialog
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.remove
import com.qualevex.utils.show

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

/**
 * The host activity must implement DashboardViewInter. Opening a tip's details and hiding the chat
 * icon work only when the host is HomeActivity.
 */
class HealthtipsFragment: android.support.v4.app.Fragment() {


    private var mInter: DashboardViewInter? = null
    /**
     * Built on the first showLoader call, with whatever activity is attached at that moment.
     */
    private val loader by lazy { LoaderDialog(activity) }
    private var rootView:View? = null
    // The requests of the current view, disposed with it.
    private val disposables = CompositeDisposable()

    /**
     * Lazy and stored on the fragment, so the same adapter and its items outlive a view rebuild
     * and are attached again in onActivityCreated. The first callback handles a tapped item; the
     * second opens the disclaimer dialog.
     */
    val adapter:HealthTipsVerticalAdapter by lazy {
        HealthTipsVerticalAdapter(
            activity,
            { item ->

                if(activity is HomeActivity) {

                    (activity as? HomeActivity)?.also {
                        it.showHealthTipsDetailFrag(item)
                    }

                }

            },
            {
                DisclaimerDialog(context) {

                }.show()
            }
        )
    }


    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Throws ClassCastException if the host does not implement DashboardViewInter.
        mInter = activity as DashboardViewInter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_healthtips, container, false)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        rootView?.findViewById<VerticalViewPager>(R.id.verticalTipsPager)?.adapter = adapter
    }

    override fun onResume() {
        super.onResume()

        mInter?.toggleDrawerGesture(true)
        mInter?.toggleDrawerView(true)

        showLoader()

        // Runs on every resume, so coming back from a detail screen fetches the tips again. A
        // missing session or user sends an empty user ID.
        AppData(activity!!).also {appData->

            // Build.ID is sent Base64-encoded as the device identifier
            APIClient.apiService.loadHealthTips(appData.session?.user?.userID ?: "",
                    Base64.encodeToString("${Build.ID}".toByteArray(Charsets.UTF_8), Base64.CRLF),
                    appData.deviceToken
            )
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // A null reply or missing code falls to the else branch, the same as any
                        // code other than "200".
                        when(it?.responsecode ?: ""){
                            "200"->{
                                // Only a null list leads to the blank view. An empty but non-null
                                // list still shows the pager, just with no pages.
                                if(it.data?.healthTips != null) {

                                    hideBlankView()

                                    adapter.itemList = it.data.healthTips

                                    // The tutorial starts only after tips have loaded.
                                    showTutorial(appData)

                                }
                                else {

                                    showBlankView()

                                }
                            }
                            else->{
                                Toast.makeText(activity, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show()
                            }
                        }
                        hideLoader()
                    },{
                        // UnknownHostException gets the no-internet message; every other error
                        // gets the generic one. Both paths end on the blank view.
                        if(it is UnknownHostException) {
                            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
                        }
                        else {
                            Toast.makeText(activity, "Something went wrong, please try again later", Toast.LENGTH_LONG).show()
                        }
                        it.printStackTrace()
                        hideLoader()

                        showBlankView()
                    }).addTo(disposables)

        }

        // Hosts that are not HomeActivity make the cast throw, and the exception is ignored, so
        // the chat icon stays as it is.
        try {
            (activity as HomeActivity).hideChatIcon()
        }
        catch (ex:Exception){

        }

    }

    override fun onDestroyView() {
        // The cleared request no longer hides the loader, so it is hidden here.
        disposables.clear()
        hideLoader()
        super.onDestroyView()
    }

    /**
     * Runs only while the saved flag is false. Each pass reloads slide_up and reuses the same
     * listener, so the finger keeps moving. The flag is saved at the end of the first pass, so
     * later resumes skip the tutorial.
     */
    private fun showTutorial(appData:AppData){
        if(!appData.isHealthSlideUpTutorialShown) {
            rootView?.findViewById<View>(R.id.llSlideUp)?.also { it.visibility = View.VISIBLE }
            val slideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up)
            slideUp.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationRepeat(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    val nextSlideUp = AnimationUtils.loadAnimation(activity, R.anim.slide_up)
                    nextSlideUp.setAnimationListener(this)
                    rootView?.findViewById<AppCompatImageView>(R.id.ivFingerUp)?.startAnimation(nextSlideUp)

                    appData.isHealthSlideUpTutorialShown = true
                }
            })
            rootView?.findViewById<AppCompatImageView>(R.id.ivFingerUp)?.startAnimation(slideUp)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Here rootView is the view just inflated in onCreateView, so the lookup finds
        // relHealthTips inside it.
        setupUI(rootView?.findViewById<RelativeLayout>(R.id.relHealthTips))
    }

    private fun showBlankView(){
        // The pager and blankLayout are toggled as a pair, so only one of them shows at a time.
        rootView?.findViewById<VerticalViewPager>(R.id.verticalTipsPager)?.remove()
        rootView?.findViewById<View>(R.id.blankLayout)?.show()
    }

    private fun hideBlankView(){
        rootView?.findViewById<VerticalViewPager>(R.id.verticalTipsPager)?.show()
        rootView?.findViewById<View>(R.id.blankLayout)?.remove()
    }

    private fun showLoader(){
        loader.show()
    }

    private fun hideLoader(){
        loader.hide()
    }

    /**
     * Adds a touch listener to every view in the tree except EditText. Each recursive call has its
     * own isHidden, so each view calls hideTutorial at most once, on its first touch.
     */
    private fun setupUI(view: View?) {
        var isHidden = false
        try {
            if (view != null && view !is EditText) {


                view.setOnTouchListener { view, motionEvent ->
                    if(!isHidden) {
                        hideTutorial()
                        isHidden = true
                    }
                    // Returning false leaves the touch unconsumed, so the view still handles it as
                    // usual, for example the pager still scrolls.
                    false
                }
            }

            // Children are visited even when the parent is an EditText; only the listener is
            // skipped.
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    setupUI(view.getChildAt(i))
                }
            }
        }
        catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    private fun hideTutorial(){
        // Plays the move animation on llSlideUp, then sets it to GONE once the animation ends.
        val slideDown = AnimationUtils.loadAnimation(activity, R.anim.move)
        slideDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                rootView?.findViewById<View>(R.id.llSlideUp)?.also { it.visibility = View.GONE }
            }
        })
        rootView?.findViewById<View>(R.id.llSlideUp)?.startAnimation(slideDown)
    }
    
}
