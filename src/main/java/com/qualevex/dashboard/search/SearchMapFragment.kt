/*
 * Shows nearby users and businesses as markers on a Google map hosted in a child
 * SupportMapFragment, with custom info window contents and tap actions. Each resume asks for the
 * map; onMapReady keeps it and calls refreshMap, which wipes the map and both marker lookup maps,
 * then rebuilds markers from userList and businessList and adds the current-user dot. Setting
 * either list rebuilds the map again, but only once the map is ready and the fragment is visible.
 * The marker maps link each marker back to its Business or User so info windows and clicks can
 * find the data. Each user circle carries an endlessly repeating pulse animator, which refreshMap
 * cancels before clearing. onAttach must build the loader and onActivityCreated must build appData
 * and shownPeople before the first refresh, since showUsers reads both.
 */
package com.qualevex.dashboard.search

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.qualevex.R
import com.qualevex.addbusiness.AddBusinessActivity
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.dashboard.sideview.SideViewActivity
import com.qualevex.data.Gender
import com.qualevex.data.User
import com.qualevex.data.models.Business
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.getDrawableId
import com.qualevex.utils.resize
import com.qualevex.utils.toBitmap
import com.warkiz.widget.IndicatorSeekBar

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlin.math.roundToInt

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.selector

/**
 * Acts as its own map-ready callback and info window adapter, so the same instance both builds
 * markers and renders their windows from the lookup maps it fills.
 */
class SearchMapFragment : Fragment(), OnMapReadyCallback, GoogleMap.InfoWindowAdapter {

    /**
     * Returning null keeps the map's default window frame, so the map asks getInfoContents for the
     * inner view instead.
     */
    override fun getInfoWindow(marker: Marker?) = null

    var appData: AppData? = null
    private var businessesAdded = false

    lateinit var shownPeople:ArrayList<User>

    private var mInter: DashboardViewInter? = null

    var isAllBusiness = false

    /**
     * The getter turns null into an empty list, so readers never see null. The setter rebuilds the
     * map only when the fragment is visible and the map exists; otherwise the list waits for the
     * next onMapReady. Any failure during that rebuild is printed rather than thrown.
     */
    var userList: List<User>? = null
        get() {
            return field ?: emptyList()
        }
        set(value) {
            field = value
            try {
                if (this.isVisible && googleMap!= null) {
                    refreshMap(googleMap)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    /**
     * Behaves the same as userList: null reads as empty, and a set triggers a rebuild only when
     * visible with a ready map.
     */
    var businessList: List<Business>? = null
        get() {
            return field ?: emptyList()
        }
        set(value) {
            field = value
            try {
                if (this.isVisible && googleMap!= null ) {
                    refreshMap(googleMap)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    lateinit var username: String

    /**
     * Filled in insertion order, one entry per business in businessList order, and
     * onActivityResult relies on that order to find a marker by list position. The key is null
     * whenever the map was not there to add the marker.
     */
    val markerDetails: MutableMap<Marker?, Business> = mutableMapOf()
    /**
     * Keeps each user's pulse animator beside the user, so refreshMap can cancel every pulse
     * before the circles they resize are removed.
     */
    val markerDetailsUser: MutableMap<Marker?, Pair<User,ValueAnimator>> = mutableMapOf()
    private var googleMap: GoogleMap? = null
    private val REQUEST_CODE_SIDEVIEW = 101
    val pulseDuration: Int = 2000

    /**
     * Computed on first read and then kept. If appData is still null at that moment, the point
     * stays at 0.0, 0.0 for this instance's lifetime.
     */
    val currentLatLong: LatLng by lazy {
        LatLng(
                appData?.latitude?.toDouble() ?: 0.0,
                appData?.longitude?.toDouble() ?: 0.0
        )
    }

    // Built again at each attach, so an instance kept by its retained parent shows it in the
    // current activity.
    lateinit var loader: LoaderDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_map, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Created here rather than at declaration; showUsers clears and refills it, so it must
        // exist before the first refreshMap.
        shownPeople= ArrayList<User>()
        activity?.let {
            appData = AppData(it)
        }
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast throws if the host does not implement DashboardViewInter, so only such hosts
        // can attach this fragment.
        mInter = context as DashboardViewInter
        loader = LoaderDialog(context)
    }

    override fun onResume() {
        super.onResume()
        mInter?.toggleDrawerGesture(false)
        mInter?.toggleDrawerView(false)
        // Requested again on every resume, so onMapReady runs after each resume and the whole map
        // is rebuilt with the current lists.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * The camera moves in two steps: first to zoom 12 on the current position, then to zoom 16
     * once that finishes. If the first animation is cancelled, for example by a user gesture, the
     * second one never runs.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        businessesAdded = false
        this.googleMap = googleMap
        refreshMap(googleMap)
        googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(currentLatLong, 12.0f),
                object : GoogleMap.CancelableCallback {
                    override fun onFinish() {
                        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLong, 16.0f))
                    }

                    override fun onCancel() { }

                }
        )
    }

    /**
     * Both branches show businesses; only isAllBusiness false adds users, and users are added
     * before businesses. The current-user dot is added last and tagged "current_user". It is kept
     * in neither lookup map, so getInfoContents recognises it by that tag alone.
     */
    private fun refreshMap(googleMap: GoogleMap? = this.googleMap) {
        // Clears every marker and circle from the map before anything is added back, with the
        // details and pulses kept for them.
        markerDetailsUser.values.forEach { it.second.cancel() }
        markerDetailsUser.clear()
        markerDetails.clear()
        googleMap?.clear()
        if (!isAllBusiness) {
            showUsers(googleMap)
            showBusinesses(googleMap)
        } else {
            showBusinesses(googleMap)
        }
        val view = layoutInflater.inflate(R.layout.map_marker_dot, null)
        view.backgroundResource = R.drawable.green_dot
        val resolvedImage = view.toBitmap(15)
        googleMap?.addMarker(MarkerOptions()
                .position(currentLatLong)
                .icon(BitmapDescriptorFactory.fromBitmap(resolvedImage))
                .anchor(0.5f, 0.5f)
        )?.tag = "current_user"
    }

    /**
     * For each business, renders an icon view to a bitmap and adds it as a marker. It then stores
     * the marker's business and installs the window adapter and click listener on the map.
     */
    private fun showBusinesses(googleMap: GoogleMap?) {
        businessesAdded = true
        businessList?.forEach { business ->
            val view = layoutInflater.inflate(R.layout.map_business_icon, null)
            // An unparsable coordinate becomes 0.0, so such a business is placed at latitude or
            // longitude zero rather than skipped.
            val position = LatLng(business.latitude.toDoubleOrNull() ?: 0.0, business.longitude.toDoubleOrNull() ?: 0.0)

            // The drawable name is built from the category's iconName; an iconName of "food" would
            // look up "ic_food_icon".
            view.context.resources.getDrawableId("ic_${business.primaryCategory.iconName}_icon").let {
                view.findViewById<ImageView>(R.id.ivCategoryImage).setImageResource(it)
            }
            // The name checks run in order, so a category named "Hotel Bar" matches the first
            // branch and gets the cyan_dot set. Within a set, the rating is rounded: "3.6" gives 4
            // and drawable _4. An unparsable rating becomes 0, and like any result outside 1 to 4
            // (such as 0.4 or 7) it falls to _5.
            val backgroundImage = when {
                business.primaryCategory.categoryName.contains("Bar", ignoreCase = true) || business.primaryCategory.categoryName.contains("Night", ignoreCase = true) || business.primaryCategory.categoryName.contains("Event", ignoreCase = true) -> {
                    when ((business.rating.toFloatOrNull() ?: 0f).roundToInt()) {
                        1 -> R.drawable.cyan_dot_1
                        2 -> R.drawable.cyan_dot_2
                        3 -> R.drawable.cyan_dot_3
                        4 -> R.drawable.cyan_dot_4
                        else -> R.drawable.cyan_dot_5
                    }
                }
                business.primaryCategory.categoryName.contains("hotel", ignoreCase = true) || business.primaryCategory.categoryName.contains("casino", ignoreCase = true) -> {
                    when ((business.rating.toFloatOrNull() ?: 0f).roundToInt()) {
                        1 -> R.drawable.brown_dot_1
                        2 -> R.drawable.brown_dot_2
                        3 -> R.drawable.brown_dot_3
                        4 -> R.drawable.brown_dot_4
                        else -> R.drawable.brown_dot_5
                    }
                }
                else -> {
                    when ((business.rating.toFloatOrNull() ?: 0f).roundToInt()) {
                        1 -> R.drawable.orange_dot_1
                        2 -> R.drawable.orange_dot_2
                        3 -> R.drawable.orange_dot_3
                        4 -> R.drawable.orange_dot_4
                        else -> R.drawable.orange_dot_5
                    }
                }
            }
            view.backgroundResource = backgroundImage

            val bitmap = view.toBitmap()
            val marker = googleMap?.addMarker(
                    MarkerOptions()
                            .position(position)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .title(business.businessTitle)
            )

            // Only warms Glide's cache at 50 by 50, the same size the window target in
            // getInfoContents asks for. Nothing is drawn here.
            Glide.with(this)
                    .asBitmap()
                    .load(business.imgURL)
                    .preload(50,50)

            markerDetails[marker] = business
        }
        googleMap?.setInfoWindowAdapter(this)
        // Installed again on every rebuild, replacing the previous listener. A business is looked
        // up first and a user second; the current-user dot is in neither map, so clicking its
        // window does nothing.
        googleMap?.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener {
            override fun onInfoWindowClick(marker: Marker) {
                val business = markerDetails[marker]
                val user = markerDetailsUser[marker]?.first
                business?.let {
                    showOptions(it)
                } ?: user?.let {
                    showProfile(it)
                }
            }
        })
    }

    private fun showOptions(business: Business) {
        // Choice index 0 opens the side view and index 1 opens the venue details screen.
        activity?.selector("Open Business in", arrayListOf("Side View","Venue Details")) { _, i ->
            when(i) {
                0 -> openSideView(business)
                1 -> openBusinessDetails(business)
            }
        }
    }

    private fun openSideView(business: Business) {
        businessList?.let {
            val intent = Intent(activity, SideViewActivity::class.java)
            // The whole list is passed as one Serializable extra, so the cast needs the runtime
            // list to be serializable. The position is the tapped business's index in that list,
            // or -1 from indexOf when it is not found.
            intent.putExtra("business_list", it as Serializable)
            intent.putExtra("position", businessList?.indexOf(business) ?: 0)
            startActivityForResult(intent, REQUEST_CODE_SIDEVIEW)
        }
    }

    private fun openBusinessDetails(business: Business) {
        context?.apply {
            startActivity(intentFor<AddBusinessActivity>()
                    .putExtra("title", "Venue Details")
                    .putExtra("business", business)
                    .putExtra("is_details", true))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to the side view request is handled. A returned list replaces
        // businessList, and through its setter the map is rebuilt when visible.
        if (requestCode == REQUEST_CODE_SIDEVIEW && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra("business_list") as? List<Business>)?.let {
                businessList = it
            }
            if (data?.hasExtra("position") == true) {
                val position = data.getIntExtra("position", 0)
                // Looks up the marker at that index in markerDetails' insertion order, which
                // follows businessList order. An index out of range yields null, and then no
                // window is shown.
                markerDetails.entries.elementAtOrNull(position)?.key?.showInfoWindow()
            }
        }
    }

    /**
     * Locks on this fragment, so two rebuilds cannot run their synchronous part at once. Markers
     * whose images load through Glide are still added later, on callback.
     */
    @Synchronized
    private fun showUsers(googleMap: GoogleMap?) {

        var count = 0
        // Users hiding their location are only shown if seen within the last 15 minutes
        val list = userList?.filter {
            if (!it.discloseLocation.equals("true", true)) {
                try {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    format.timeZone = TimeZone.getTimeZone("UTC")
                    val date = format.parse(it.lastSeen)
                    val diff = Date().time - date.time
                    diff <= (3600000 / 4)
                } catch (e: Exception) {
                    false
                }
            } else {
                true
            }
        }

        // Users with an empty lastSeen are left out even when they disclose their location, so
        // every shown user has some last-seen text.
        if (list != null) {
            shownPeople.clear()
            list.forEach { user ->
                if (user.lastSeen.isNotEmpty()) {
                    shownPeople.add(user)
                }
            }
        }

        // Friends with an image URL get a photo marker that is added only when Glide delivers the
        // image. Everyone else gets a dot marker added at once.
        shownPeople.forEach { user->
            count++
            if(user.isFriend && !user.imgURL.isNullOrBlank()){
                Glide.with(this)
                        .load( if((user.imgURL.isNullOrBlank()))"file:///android_asset/images/ic_placeholder_icon.png" else user.imgURL)
                        .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_placeholder_icon))
                        .into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                // Only a BitmapDrawable result produces a marker; any other
                                // drawable type adds nothing for this user.
                                if (resource is BitmapDrawable) {
                                    val myView: View = layoutInflater.inflate(R.layout.map_marker, null)

                                    var smallMarker = resource.bitmap.resize(100, 100)
                                    val friendPic = myView.findViewById<ImageView>(R.id.friendPic)
                                    friendPic.setImageBitmap(smallMarker)

                                    // This is an exact, case-sensitive match, so "TRUE" passes the
                                    // filter above but still takes the GONE branch here.
                                    if(user.discloseLocation.equals("true")){
                                        val arrowView=myView.findViewById<ImageView>(R.id.friendPic1)
                                        arrowView.visibility= View.VISIBLE
                                    }else{
                                        val arrowView=myView.findViewById<ImageView>(R.id.friendPic1)
                                        arrowView.visibility= View.GONE
                                    }
                                    val bmp = myView.toBitmap()

                                    //create new marker
                                    val position = LatLng(user.latitude.toDoubleOrNull() ?: 0.0, user.longitude.toDoubleOrNull() ?: 0.0)
                                    // The double-bang chain throws if there is no session user.
                                    // Otherwise the map marker title is marked "(ME)" when the
                                    // user's ID matches the session user's ID.
                                    username= if(appData!!.session!!.user!!.userID==user.userID)user.userName+ " (ME)" else user.userName
                                    val marker = googleMap?.addMarker(MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(bmp)).flat(true).anchor(0.5f, 0.5f)?.title(username))

                                    // An unparsable rank becomes 1. The circle starts at radius
                                    // rank × 2 metres, so rank 10 gives 20 m, before the pulse
                                    // takes over the radius.
                                    val rank=user.rank.toIntOrNull()?: 1

                                    val accuracy:Int= rank

                                    val gender=user.gender

                                    var userCircle:Circle?= googleMap?.addCircle(
                                                    CircleOptions()
                                                            .center(position)
                                                            .radius(accuracy.times(2).toDouble())
                                                            .fillColor(if (gender == Gender.MALE) Color.argb(50, 25, 98, 196) else Color.argb(50, 253, 83, 253))
                                                            .strokeColor(if (gender == Gender.MALE) Color.rgb(25, 98, 196) else Color.rgb(253, 83, 253))
                                                            .strokeWidth(1f)
                                            )


                                    // The photo path hands the pulse rank × 5 as its peak, so rank
                                    // 10 peaks at 50 m. Rank 4 gives 20, which addPulsatingEffect
                                    // raises to 25.
                                    markerDetailsUser[marker]= Pair(user,addPulsatingEffect(position,userCircle,null,accuracy.toFloat()*5f))
                                }
                            }
                        })
            }else{
                val myView:View=layoutInflater.inflate(R.layout.map_marker_dot, null)

                if (user.discloseLocation.equals("true")){
                    // Only the exact strings "true" and "false" choose a background; any other
                    // value keeps the layout's own. Within a branch, FEMALE and MALE get their own
                    // drawables and any other gender gets the purple one.
                    myView.backgroundResource = if(user.gender==Gender.FEMALE)R.drawable.red_dot_icon else if(user.gender==Gender.MALE)R.drawable.blue_dot_icon else R.drawable.purple_dot_icon
                }else  if (user.discloseLocation.equals("false")){
                    myView.backgroundResource = if(user.gender==Gender.FEMALE)R.drawable.red_dot else if(user.gender==Gender.MALE)R.drawable.blue_dot else R.drawable.purple_dot
                }

                val resolvedImage = myView.toBitmap(15)

                val position = LatLng(user.latitude.toDoubleOrNull() ?: 0.0, user.longitude.toDoubleOrNull() ?: 0.0)

                username= if(appData!!.session!!.user!!.userID==user.userID)user.userName+ " (ME)" else user.userName

                val marker = googleMap?.addMarker(MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(resolvedImage)).flat(true).anchor(0.5f, 0.5f)?.title(username))

                val rank=user.rank.toIntOrNull()?: 1

                val accuracy:Int= rank

                val gender=user.gender

               var userCircle:Circle?=  googleMap?.addCircle(
                    CircleOptions()
                            .center(position)
                            .radius(accuracy.times(2).toDouble())
                            .fillColor(if (gender == Gender.MALE) Color.argb(50, 25, 98, 196) else Color.argb(50, 253, 83, 253))
                            .strokeColor(if (gender == Gender.MALE) Color.rgb(25, 98, 196) else Color.rgb(253, 83, 253))
                            .strokeWidth(1f)
                )

                // The dot path passes the bare rank as the peak, so any rank up to 25 pulses to 25
                // m and rank 40 pulses to 40 m.
                markerDetailsUser.put(marker,Pair(user,addPulsatingEffect(position,userCircle,null,accuracy.toFloat())))
            }

        }

    }

    /**
     * Starts at once and repeats from 0 up to accuracy forever, so the caller must keep the
     * returned animator and cancel it. refreshMap does this through markerDetailsUser.
     */
    fun valueAnimate(accuracy: Float, duration: Long, updateListener: ValueAnimator.AnimatorUpdateListener): ValueAnimator {
        Log.d("valueAnimate: ","called")
            var pulse = ValueAnimator.ofFloat(0F, accuracy)
            pulse.duration = duration
            pulse.addUpdateListener(updateListener)
            pulse.repeatCount = ValueAnimator.INFINITE
            pulse.repeatMode = ValueAnimator.RESTART
            pulse.start()
        return pulse
    }
    /**
     * Cancels an earlier animator if one is given (both calls in this class pass null) and
     * recentres the circle. It then returns a new pulse whose every frame sets the circle radius,
     * growing from 0 to at least 25 m over each 2000 ms cycle.
     */
    fun addPulsatingEffect(latlng: LatLng, circle:Circle?, pulseAnimator: ValueAnimator?, userRank: Float): ValueAnimator {

        if (pulseAnimator != null) {
            pulseAnimator.cancel()
            Log.d("onLocationUpdated: ","cancelled")
        }
        circle?.center = latlng
        var usrRank=userRank
        // Raises any peak of 25 or less to 25, so small ranks still pulse visibly; 12.5 becomes 25
        // and 40 stays 40.
        if(userRank<=25f){
            usrRank=25f
        }
        val pulse = valueAnimate(usrRank, pulseDuration.toLong(), ValueAnimator.AnimatorUpdateListener { animation ->
            circle?.radius = (animation.animatedValue as Float).toDouble()
        })
        return pulse
    }

    /**
     * Opens the friend profile only when the host is a HomeActivity and a user is given. Otherwise
     * it shows a long toast with the corrupted_qr_code string. With no context, nothing happens.
     */
    private fun showProfile(user: User?){
        Log.d("showProfile","Show profile called")
                context?.let {
                    Log.d("showProfile","context not null")
                    if (user != null && it is HomeActivity) {
                        Log.d("showProfile","it is HomeActivity, user not null")
                        it.showFriendProfileFrag(user, "${user.firstName}'s Profile",false)
                    } else {
                        Log.d("showProfile","long toast")
                        Toast.makeText(activity, R.string.corrupted_qr_code, Toast.LENGTH_LONG).show()
                    }
                }
        Log.d("showProfile","out")
    }

    private fun showLoader() {
        loader.show()
    }

    private fun hideLoader() {
        loader.hide()
    }

    fun showBlankView() {

    }

    fun hideBlankView() {

    }

    /**
     * Builds the inner view for three kinds of marker, checked in order: the tagged current-user
     * dot, a business, then a user. A marker matching none returns null, and the map then uses its
     * default contents. The loader is shown and hidden within this same call.
     */
    override fun getInfoContents(marker: Marker?): View? {
        // The tag is checked first because the current-user dot has no entry in either lookup map.
        if(marker?.tag!=null && marker.tag.equals("current_user")){

            showLoader()
            // Reads the session user rather than a map entry, and hides the last-seen row because
            // it does not apply to the viewer.
            val user = appData?.session?.user
            val myView:View= layoutInflater.inflate(R.layout.layout_map_user_infocontent, null)

            val name=myView.findViewById<TextView>(R.id.tvUserName)
            name.text = "${user?.userName} (Me)"

            val fameRank = myView.findViewById<TextView>(R.id.tvFameRankVal)
            fameRank.text = user?.rank
            val approachability = myView.findViewById<IndicatorSeekBar>(R.id.sbApproachability)
            approachability?.setProgress(user?.approachability?.toFloatOrNull() ?: 0f)

            val lastSeen = myView.findViewById<TextView>(R.id.tvLastSeen)
            lastSeen?.visibility = View.GONE
            hideLoader()
            return myView
        }

        val business = markerDetails[marker]
        val user = markerDetailsUser[marker]?.first
        business?.let{
            showLoader()
            val myView:View= layoutInflater.inflate(R.layout.layout_map_business_infocontent, null)
            val imageRequest=Glide.with(this).asBitmap().load(it.imgURL)
            // The map draws the window once, as a picture. The image warmed in showBusinesses is
            // set at once from memory; one still loading shows the window again when it arrives.
            var drawn = false
            imageRequest.into(object : SimpleTarget<Bitmap>(50, 50) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    myView.findViewById<ImageView>(R.id.imgBusiness).setImageBitmap(resource)
                    // drawn is still false if Glide delivers during into(), so a cached image
                    // never calls showInfoWindow from inside this rendering. A later delivery
                    // redraws the window, and that redraw runs this method again.
                    if (drawn && marker?.isInfoWindowShown == true) marker.showInfoWindow()
                }
            })
            drawn = true

            val name=myView.findViewById<TextView>(R.id.tvBusinessName)
            name.text=it.businessTitle
            hideLoader()
            return myView
        } ?: user?.let{
            showLoader()
            val myView:View=layoutInflater.inflate(R.layout.layout_map_user_infocontent, null)

            val name=myView.findViewById<TextView>(R.id.tvUserName)
            name.text=it.name

            val fameRank = myView.findViewById<TextView>(R.id.tvFameRankVal)
            fameRank.text = it.rank
            val approachability = myView.findViewById<IndicatorSeekBar>(R.id.sbApproachability)
            approachability?.setProgress(it.approachability.toFloatOrNull() ?: 0f)

            val lastSeen = myView.findViewById<TextView>(R.id.tvLastSeen)
            lastSeen?.visibility = View.VISIBLE

            // lastSeen is read as UTC and shown as 12-hour local time. A time part of 18:05:00
            // shows as "08:05 PM" on a device at UTC+2. On a parse failure, date stays empty and
            // the row shows the bare format text.
            var date = ""
            try {
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                format.timeZone = TimeZone.getTimeZone("UTC")
                val lastSeenDate = format.parse(it.lastSeen)
                val timeFormat = SimpleDateFormat("hh:mm aa")
                timeFormat.timeZone = TimeZone.getDefault()
                date = timeFormat.format(lastSeenDate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.d("MapFragment", date)

            // The last_seen resource is used as a format string with the time filled in as its
            // argument.
            lastSeen?.text = String.format(getString(R.string.last_seen), date)

            hideLoader()
            return myView
        }

        return null
    }
}
