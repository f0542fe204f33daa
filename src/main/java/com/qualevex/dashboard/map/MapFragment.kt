/*
 * Shows a Google map of nearby users around the signed-in user's position, with coloured dots,
 * rank-sized pulsing circles and info windows, and keeps it refreshed while the screen is resumed.
 * onResume reloads the profile, asks for the map and starts a ten-minute poll. onMapReady and each
 * poll call loadAndRefreshMap, whose people list goes into the userList setter, which redraws
 * through refreshMap, showUsers and showCurrentLocation. Location fixes arrive through
 * locationCallback into appData, which getCurrentLatLong reads for every placement. Marker-to-data
 * maps link drawn markers back to users and venues for info windows and taps, and the fragment
 * expects its host activity to implement DashboardViewInter.
 */
package com.qualevex.dashboard.map

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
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
import com.qualevex.api.APIClient
import com.qualevex.api.Settings
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.dashboard.sideview.SideViewActivity
import com.qualevex.data.Gender
import com.qualevex.data.User
import com.qualevex.data.models.Business
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.getDrawableId
import com.qualevex.utils.toBitmap
import com.rivuchk.mpermissionhandler.PermissionManager
import com.warkiz.widget.IndicatorSeekBar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.selector

/**
 * Acts as its own map-ready callback and info-window adapter; showCurrentLocation registers it
 * with the map.
 */
class MapFragment : Fragment(), OnMapReadyCallback, GoogleMap.InfoWindowAdapter {
    /**
     * Returning null makes the map keep its default window frame and ask getInfoContents for the
     * body.
     */
    override fun getInfoWindow(marker: Marker?): Nothing? {
        return null
    }

    var user: User? = null
    get()
    {
        // Reading a null user starts a forced profile load but still returns null here; the value
        // arrives later through the load handlers.
        if(field == null)
            loadOrRefreshData()

        return field

    }
    set(value)
    {
        // Null assignments are ignored, so once set the user can only be replaced, never cleared.
        if(value != null) {
            field = value
            // Only a fragment that is on screen pushes the new value to the host.
            if (isAdded && !isDetached && isVisible) {
                refreshData(value)
            }
        }
    }

    /**
     * Forwards the user's discloseLocation flag to HomeActivity; other hosts get nothing.
     */
    private fun refreshData(user: User) {
        if (mContext is HomeActivity) {
            (mContext as HomeActivity).datapass(user.discloseLocation)
        }
    }

    var businessList: List<Business>? = null
    get()
    {
        // Null is read back as an empty list, so callers iterate without null checks.
        return if(field==null) listOf() else field
    }
    set(value)
    {
        field = value
    }



    var userList : List<User>? = null
    get()
    {
        // Same empty-list rule as businessList.
        return if(field==null) listOf() else field
    }
    /**
     * Synchronized on the fragment, like refreshMap and showUsers, so a new list is not swapped in
     * while markers are being rebuilt; the nested call into refreshMap is allowed because JVM
     * monitors are reentrant.
     */
    @Synchronized set(value)
    {
        field = value
        try {
            // Redraws only when visible with a ready map; otherwise the list is just stored until
            // a later assignment or refreshMap call draws it.
            if(isVisible && googleMap!=null){
                refreshMap(googleMap)
            }
        }
        catch(err:Throwable){
            err.printStackTrace()
        }
    }

    private val permissionManager by lazy {
        PermissionManager.createInstanceFor(this)
    }

    /**
     * Links each business marker to its venue; mutableMapOf gives a LinkedHashMap, so entries keep
     * insertion order, which onActivityResult uses when it picks an entry by position. Keys are
     * nullable because addMarker yields null without a map.
     */
    val markerDetailsBusiness = mutableMapOf<Marker?, Business>()
    /**
     * Each user marker's user and its running pulse animator; refreshMap cancels every animator
     * before clearing the map.
     */
    val markerDetailsUser = mutableMapOf<Marker?, Pair<User, ValueAnimator>>()
    /**
     * When true, the next showCurrentLocation zooms the camera to the user; onResume sets it and
     * showCurrentLocation clears it.
     */
    private var firstOpen = true

    /**
     * The signed-in user's range circle, replaced on each showCurrentLocation outside ghost mode.
     */
    private var circle: Circle? = null

    private var googleMap: GoogleMap? = null

    var appData: AppData? = null

    /**
     * Pulse animator of the own circle; passed back into addPulsatingEffect so the old one is
     * cancelled before a new one starts.
     */
    private var pulse: ValueAnimator? = null

    /**
     * Request code for SideViewActivity, distinct from REQUEST_CHECK_SETTINGS so onActivityResult
     * can tell the two results apart.
     */
    private val REQUEST_CODE_SIDEVIEW = 1101

    private var settings : Settings? = null

    private var mInter : DashboardViewInter? = null

    private var mContext : Context? = null

    private fun getCurrentLatLong() : LatLng
    {
        // Builds the position from appData's stored strings; with no appData or no stored value
        // the result is 0.0, 0.0.
        return LatLng(appData?.latitude?.toDouble() ?: 0.0, appData?.longitude?.toDouble() ?: 0.0)
    }

    // The current position is always read from appData
    private fun setCurrentLatLong(value: LatLng)
    {
    }

    private var businessesAdded = false

    /**
     * Subscription of the ten-minute reload started in onResume and disposed in onPause.
     */
    var disp: Disposable? = null


    var isAllBusiness: Boolean = false


    /**
     * Created in activateFusedLocation; onDestroyView removes locationCallback from it.
     */
    internal var fusedLocationClient: FusedLocationProviderClient? = null

    val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult?.let {
                // Only the first entry of each result is considered: the break after it ends the
                // loop whether or not that entry held a location.
                for(loc in locationResult.locations) {
                    loc?.let {
                        // A fix with a zero latitude or longitude ends the whole callback, leaving
                        // the stored position as it was.
                        if (it.latitude == 0.0 || it.longitude == 0.0) return@onLocationResult
                        // Stored as strings in appData, which getCurrentLatLong reads;
                        // showCurrentLocation then moves the own marker and circle there.
                        appData?.latitude = "${it.latitude}"
                        appData?.longitude = "${it.longitude}"
                        showCurrentLocation()
                        Log.d("location_update", "${it.latitude} ${it.longitude}")
                    }
                    break
                }
            }
        }
    }


    /**
     * Request code for the location-settings resolution dialog started in onActivityCreated.
     */
    val REQUEST_CHECK_SETTINGS = 110
    val locationRequest by lazy {
        LocationRequestProvider()
    }

    val loader by lazy {
        // Created on first use with the context available at that moment, then reused by every
        // showLoader and hideLoader call.
        LoaderDialog(context)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement DashboardViewInter; any other host makes this cast throw.
        mInter = context as DashboardViewInter
        mContext = context
    }

    override fun onResume() {
        super.onResume()
        // Drawer gestures and the drawer view are turned off while the map is shown.
        mInter?.toggleDrawerGesture(false)
        mInter?.toggleDrawerView(false)

        // Forced reload, so the profile is fetched from the server even if HomeActivity already
        // holds one.
        loadOrRefreshData()

        // Each resume asks for the map again; onMapReady then clears it and reloads users.
        val mapFragment = (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)
        mapFragment.getMapAsync(this)


        val con = mContext
        if(con!=null && con is HomeActivity){
            (con).setHeaderTitle(con.resources.getText(R.string.title_map).toString())
            con.hideAllAction()
            con.displayMapSettingsIcon()
        }


        // The first tick comes ten minutes after subscribing, so the immediate load on resume
        // comes from onMapReady; ticks are observed on the main thread, where the map may be
        // touched.
        disp = Observable.interval(10, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    try {
                        loadAndRefreshMap()
                    }
                    catch (ex: Exception){ex.printStackTrace()}
                }

        // Makes the next showCurrentLocation zoom to the user again after every resume.
        firstOpen = true

        // Hosts other than HomeActivity make this cast throw, and the exception is swallowed.
        try {
            val home = activity as HomeActivity
            home.hideChatIcon()
        }
        catch (ignored: Exception){}

    }

    /**
     * Elapsed-realtime stamp of the last map load, set by loadAndRefreshMap.
     */
    var lastLoadingTime = 0L


    fun getDataFromActivity(discloaselocation: String) {
        Log.d("GetBooleanData", ""+discloaselocation)
        try {
            // Saves the given disclose-location value to the profile only when hosted by
            // HomeActivity; exceptions thrown while starting the save are swallowed.
            if(mContext!=null && mContext is HomeActivity) {
                saveProfile(discloaselocation, GetDataFromActivityCallback)
            }
        }
        catch (ex: Exception){
        }
    }

    /**
     * Sends the current profile fields back unchanged except for the disclose-location value; the
     * loader stays up until the server answers, and onSuccess runs only on a successful response.
     */
    private fun saveProfile(discloselocation: String, onSuccess: () -> Unit) {
        if(mContext!=null) {
            val appdata = AppData(mContext!!)
            showLoader()
            // The second argument is Build.ID as UTF-8 bytes, Base64-encoded with CRLF line
            // endings; loadProfile and loadMap send the same value.
            val observable = APIClient.apiService.editProfile(
                    appdata.session?.user?.userID ?: "",
                    android.util.Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), android.util.Base64.CRLF),
                    appdata.deviceToken,
                    user!!.mobileNumber,
                    user!!.email,
                    user!!.fbURL,
                    user!!.twitterURL,
                    user!!.instagramURL,
                    user!!.gender.toString(),
                    user!!.discloseGender,
                    discloselocation,
                    user!!.bio,
                    user!!.dob,
                    user!!.shareMobile,
                    user!!.userName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())



            // Network-unreachable errors get the no-internet message; any other failure gets the
            // profile error message.
            observable.subscribeBy(
                    onError = {
                        hideLoader()
                        val toast = if(it is UnknownHostException) Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG) else Toast.makeText(activity, R.string.profile_edit_error, Toast.LENGTH_LONG)
                        toast.show()

                    },
                    onNext = {
                        hideLoader()
                        onSuccess()
                    }
            )
        }
    }

    /**
     * With forceload false and a user already loaded by HomeActivity, that cached user is reused
     * without a request; otherwise the profile is fetched, and LoadProfileErrorHandler or
     * LoadProfileSuccessHandler handle the result.
     */
    fun loadOrRefreshData(forceload : Boolean = true)
    {
        val con = mContext
        // Before onAttach, with no context stored, nothing is loaded.
        if(con==null){

        }
        else {
            if(!forceload && (con is HomeActivity) && con.loadedCurrentUser != null)
            {
                user = con.loadedCurrentUser
            }
            else
            {
                showLoader()
                val appdata = AppData(con)

                // The session user id is passed in both the first and fourth positions; a missing
                // session sends empty strings for both.
                val observable = APIClient.apiService.loadProfile(
                        appdata.session?.user?.userID ?: "",
                        android.util.Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), android.util.Base64.CRLF),
                        appdata.deviceToken,
                        appdata.session?.user?.userID ?: "",
                        false,
                        "")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())


                observable.subscribeBy(
                        onError = LoadProfileErrorHandler(con, appdata, this, forceload),
                        onNext = LoadProfileSuccessHandler(con, this, forceload)
                )
            }
        }
    }

    override fun onPause() {
        // Stops the ten-minute reload; onResume starts a new one.
        disp?.dispose()
        super.onPause()
    }

    private var currentMarker : Marker? = null

    /**
     * Stores and clears the map, then loads users; the camera first animates to zoom 14 on the
     * stored position and, once that finishes, on to zoom 18.
     */
    override fun onMapReady(map: GoogleMap?) {
        businessesAdded = false
        googleMap = map
        googleMap!!.clear()
        loadAndRefreshMap()


        // If the first animation is cancelled, the second zoom step is skipped.
        map?.animateCamera(CameraUpdateFactory.newLatLngZoom(getCurrentLatLong(), 14f), object : GoogleMap.CancelableCallback{
            override fun onFinish() {
                map?.animateCamera(CameraUpdateFactory.newLatLngZoom(getCurrentLatLong(), 18f))
            }

            override fun onCancel() {
            }

        })
    }

    /**
     * Fetches people and map settings around the stored position with the chosen visibility, "0"
     * when no map settings are stored; runs only while a context is attached, and results are
     * applied on the main thread.
     */
    fun loadAndRefreshMap() {
        if(lastLoadingTime - SystemClock.elapsedRealtime() <= 2000)
        {
            // Stamps the load time before the request goes out.
            lastLoadingTime = SystemClock.elapsedRealtime()
            context?.let{
                val appdata = AppData(it)

                showLoader()


                val observable = APIClient.apiService.loadMap(
                        appdata.session?.user?.userID ?: "",
                        Base64.encodeToString(Build.ID.toString().toByteArray(Charsets.UTF_8), Base64.CRLF),
                        appdata.deviceToken,
                        appdata.latitude,
                        appdata.longitude,
                        appdata.mapSettings?.desiredVisibility ?: "0")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                // Any failure closes the loader, shows the no-active-users toast and then a
                // network or server message.
                observable.subscribeBy(onError = {
                    hideLoader()
                    showBlankView()
                    if(it is UnknownHostException)
                    {
                        val toast = Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG)
                        toast.show()
                    }
                    else{
                        val toast = Toast.makeText(activity, R.string.reach_server_try_again, Toast.LENGTH_LONG)
                        toast.show()
                    }
                    it.printStackTrace()
                }, onNext = {
                    hideLoader()
                    when(it.responsecode){
                        "200" -> {
                            // Settings must be stored before userList, because assigning userList
                            // redraws through its setter and showCurrentLocation reads settings
                            // for the ghost-mode check.
                            settings = it.data.settings
                            userList = it.data.people
                            mInter?.updateMapSettings(it.data.settings)
                        }
                        else -> {

                            // Any response code other than "200" is treated as an empty map.
                            showBlankView()

                        }
                    }
                })
            }
        }
    }

    /**
     * Synchronized with the userList setter and showUsers so one rebuild finishes before another
     * starts.
     */
    @Synchronized
    private fun refreshMap(googleMap: GoogleMap? = this.googleMap)
    {
        // clear() removes the current marker and circle too, so showCurrentLocation must run after
        // showUsers to put them back on top. The old users' pulses stop with their markers.
        markerDetailsUser.values.forEach { it.second.cancel() }
        // Emptied together with the map so stale markers no longer resolve to users in info
        // windows.
        markerDetailsUser.clear()
        googleMap?.clear()
        showUsers(googleMap)
        showCurrentLocation()
    }

    /**
     * Redraws the signed-in user's dot and range circle at the stored position, zooms on the first
     * call after a resume, and registers this fragment for info windows; any exception is printed
     * and the remaining steps are skipped.
     */
    @SuppressLint("DefaultLocale")
    fun showCurrentLocation() {
        try {
            val markerView = layoutInflater.inflate(R.layout.map_marker_dot, null)
            markerView.setBackgroundResource(R.drawable.green_dot)
            val bitmap = markerView.toBitmap(15)
            // The old own marker is removed first so only one green dot exists.
            currentMarker?.remove()
            currentMarker = googleMap?.addMarker(MarkerOptions().position(getCurrentLatLong()).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).flat(true).anchor(0.5f, 0.5f))
            // Tag checked by getInfoContents to show the own info card.
            currentMarker?.tag = "current_user"

            // In ghost mode the own range circle is not drawn
            if(!settings?.ghostMode.equals("true", true)) {
                // Rank sets the circle radius in metres as rank × 2, so rank 25 gives 50 m; an
                // unparsable rank counts as 1, giving 2 m. Ghost mode is compared
                // case-insensitively, and with no settings loaded the circle is drawn.
                val rank = appData?.session?.user?.rank?.toIntOrNull() ?: 1
                val gender = appData?.session?.user?.gender
                circle?.remove()
                // Male users get a blue circle and every other gender value pink, each with a
                // translucent fill of alpha 50.
                circle = googleMap?.addCircle(
                        CircleOptions()
                                .center(getCurrentLatLong())
                                .radius((rank * 2).toDouble())
                                .fillColor(if (gender == Gender.MALE) Color.argb(50, 25, 98, 196) else Color.argb(50, 253, 83, 253))
                                .strokeColor(if (gender == Gender.MALE) Color.rgb(25, 98, 196) else Color.rgb(253, 83, 253))
                                .strokeWidth(1f))

                // The previous pulse is cancelled inside addPulsatingEffect before the new one
                // starts.
                pulse = addPulsatingEffect(getCurrentLatLong(), circle, pulse, rank.toFloat())
            }


            if(firstOpen)
            {
                googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(getCurrentLatLong(), 18f))
            }

            firstOpen = false


            // Registered again on each call; setting the adapter and listener replaces the earlier
            // ones.
            googleMap?.setInfoWindowAdapter(this)

            googleMap?.setOnInfoWindowClickListener(object : GoogleMap.OnInfoWindowClickListener{
                override fun onInfoWindowClick(marker: Marker) {
                    // Only user markers open a profile; taps on business or own info windows find
                    // no entry and do nothing.
                    val data = markerDetailsUser[marker]
                    data?.first?.let { showProfile(it) }
                }
            })

        }
        catch (err: Exception){
            err.printStackTrace()
        }

    }

    /**
     * Builds the info window body by marker type: the own marker is found by its tag, then
     * business markers, then user markers; any other marker gets null, so the map shows its
     * default contents.
     */
    override fun getInfoContents(marker: Marker?): View? {
        if(marker!=null && marker.tag!=null && marker.tag == "current_user"){
            showLoader()

            // Own details come from the session, not from the user field.
            val user = appData?.session?.user
            val markerView = layoutInflater.inflate(R.layout.layout_map_user_infocontent, null)

            var tvUserName = markerView.findViewById<TextView>(R.id.tvUserName)
            tvUserName.text = "${user?.name} (Me)"
            markerView.findViewById<TextView>(R.id.tvFameRankVal).text = user?.rank

            markerView.findViewById<IndicatorSeekBar>(R.id.sbApproachability)?.let {
                // An unparsable approachability value sets the slider to 0.
                it.setProgress(user?.approachability?.toFloatOrNull() ?: 0f)
            }

            hideLoader()
            return markerView
        }
        val business = markerDetailsBusiness[marker]
        val userData = markerDetailsUser[marker]
        val user = userData?.first

        return if(business!=null){
            showLoader()

            val markerView = layoutInflater.inflate(R.layout.layout_map_business_infocontent, null)

            Glide.with(this).load(business.imgURL).into(markerView.findViewById<ImageView>(R.id.imgBusiness))
            markerView.findViewById<TextView>(R.id.tvBusinessName).text = business.businessTitle

            hideLoader()
            // The last-seen row is hidden for venues.
            markerView.findViewById<TextView>(R.id.tvLastSeen)?.visibility = View.GONE
            markerView
        }
        else if(user!=null){
            showLoader()

            val markerView = layoutInflater.inflate(R.layout.layout_map_user_infocontent, null)

            markerView.findViewById<TextView>(R.id.tvUserName).text = user.userName

            markerView.findViewById<TextView>(R.id.tvFameRankVal).text = user.rank

            markerView.findViewById<IndicatorSeekBar>(R.id.sbApproachability)?.let {
                it.setProgress(user.approachability.toFloatOrNull() ?: 0f)
            }

            markerView.findViewById<TextView>(R.id.tvLastSeen)?.visibility = View.VISIBLE

            // Stays empty when lastSeen cannot be parsed, so the label is formatted with an empty
            // time.
            var timeAgo = ""
            try {
                // lastSeen is read as UTC and shown as a 12-hour clock time in the device's zone;
                // for example, 14:05:00 UTC on a device at UTC+2 shows as 04:05 PM.
                val date =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply {
                            timeZone = TimeZone.getTimeZone("UTC")
                        }.parse(user.lastSeen)

                val dateTimeFormat = SimpleDateFormat("hh:mm aa").apply {
                    timeZone = TimeZone.getDefault()
                }

                timeAgo = dateTimeFormat.format(date)
            }
            catch (ex: Exception){
                ex.printStackTrace()
            }

            Log.d("MapFragment", timeAgo)
            markerView.findViewById<TextView>(R.id.tvLastSeen)?.text = java.lang.String.format(getString(R.string.last_seen), timeAgo)


            hideLoader()
            markerView
        }
        else{
            null
        }
    }

    /**
     * Adds one marker per venue, showing the category icon on a rating-graded dot, and records
     * each marker in markerDetailsBusiness; missing or unparsable coordinates place the marker at
     * 0.0, 0.0.
     */
    private fun showBusinesses(googleMap: GoogleMap?) {
        businessesAdded = true
        businessList?.let {
            for (business in it) {
                val layout = layoutInflater.inflate(R.layout.map_business_icon, null)
                val latlng = LatLng(business.latitude.toDoubleOrNull() ?: 0.0, business.longitude.toDoubleOrNull() ?: 0.0)
                // The icon resource is looked up by the name ic_<iconName>_icon.
                layout.findViewById<ImageView>(R.id.ivCategoryImage).setImageResource(
                        layout.context.resources.getDrawableId("ic_" + business.primaryCategory.iconName + "_icon"))

                val categoryName = business.primaryCategory.categoryName
                // Rating is rounded to a whole number: 3.6 gives 4 and the _4 drawable, while any
                // value outside 1 to 4, including 0 for an unparsable rating, gets the _5
                // drawable.
                val rating = (business.rating.toFloatOrNull() ?: 0f).roundToInt()
                // Nightlife, hotels and all other venues get their own dot colour, graded by rating
                val background = if (categoryName.contains("Bar", true)
                        || categoryName.contains("Night", true)
                        || categoryName.contains("Event", true)) {
                    when (rating) {
                        1 -> R.drawable.cyan_dot_1
                        2 -> R.drawable.cyan_dot_2
                        3 -> R.drawable.cyan_dot_3
                        4 -> R.drawable.cyan_dot_4
                        else -> R.drawable.cyan_dot_5
                    }
                }
                else if (categoryName.contains("hotel", true) || categoryName.contains("casino", true)) {
                    when (rating) {
                        1 -> R.drawable.brown_dot_1
                        2 -> R.drawable.brown_dot_2
                        3 -> R.drawable.brown_dot_3
                        4 -> R.drawable.brown_dot_4
                        else -> R.drawable.brown_dot_5
                    }
                }
                else {
                    when (rating) {
                        1 -> R.drawable.orange_dot_1
                        2 -> R.drawable.orange_dot_2
                        3 -> R.drawable.orange_dot_3
                        4 -> R.drawable.orange_dot_4
                        else -> R.drawable.orange_dot_5
                    }
                }
                layout.setBackgroundResource(background)

                val bitmap = layout.toBitmap()
                val marker = googleMap?.addMarker(MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).title(business.businessTitle))
                // Preloads the venue image at 50 × 50 into Glide's cache ahead of the info window
                // that shows it.
                Glide.with(this).asBitmap().load(business.imgURL).preload(50, 50)
                markerDetailsBusiness[marker] = business
            }
        }
    }

    /**
     * Opens the friend profile screen titled with the user's first name; without a user, or
     * outside HomeActivity, it shows the corrupted QR code message instead.
     */
    private fun showProfile(user: User?) {
        val con = context
        con?.let {
            Log.d("showProfile", "context not null")
            if (user!=null && it is HomeActivity) {
                Log.d("showProfile", "it is HomeActivity, user not null")
                it.showFriendProfileFrag(user, user.firstName + "'s Profile", false)

            } else {
                Log.d("showProfile", "long toast")
                Toast.makeText(activity, R.string.corrupted_qr_code, Toast.LENGTH_LONG).show()
            }
        }
        Log.d("showProfile", "out")
    }

    /**
     * Selector index 0 opens the side view and 1 the venue details.
     */
    private fun showOptions(business: Business) {
        activity?.selector("Open Venue in", arrayListOf("Side View", "Venue Details")) { _, i ->
            when (i) {
                0 -> openSideView(business)
                1 -> openBusinessDetails(business)
            }
        }

    }

    /**
     * Passes the whole list plus the index of the chosen venue, which is -1 for a venue not in the
     * list; the result comes back to onActivityResult under REQUEST_CODE_SIDEVIEW.
     */
    private fun openSideView(business: Business?) {
        businessList?.let{
            val intent = Intent(activity, SideViewActivity::class.java)
            intent.putExtra("business_list", it as Serializable)
            intent.putExtra("position", businessList?.indexOf(business) ?: 0)
            startActivityForResult(intent, REQUEST_CODE_SIDEVIEW)
        }
    }

    /**
     * Opens AddBusinessActivity in details mode with the venue attached.
     */
    private fun openBusinessDetails(business: Business) {
        context?.let {
            it.startActivity(
                    it.intentFor<AddBusinessActivity>().putExtra("title", "Venue Details").putExtra("business", business).putExtra("is_details", true)
            )
        }
    }

    /**
     * Draws a marker, a rank-sized circle and a pulse for each user that passes the activity and
     * drawer filters, and records them in markerDetailsUser; friends with a picture are handed to
     * MarkerTarget instead of getting a dot here.
     */
    @Synchronized
    private fun showUsers(googleMap: GoogleMap?) {
        val users = userList ?: return
        val list = users
                .filter {
                    // Users who disclose their location are always kept; the rest only if they
                    // were last seen within 15 minutes, that is 15 × 60 × 1000 = 900000 ms before
                    // now.
                    if (it.discloseLocation.equals("true", true)) true
                    else {

                        // A parse failure yields -1, which passes the 15-minute test.
                        val activeLastTime: Long = try {
                            val date =
                                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply {
                                        timeZone = TimeZone.getTimeZone("UTC")
                                    }.parse(it.lastSeen)

                            // Milliseconds since lastSeen; a lastSeen in the future gives a
                            // negative value, which also passes.
                            Date().time - date.time

                        } catch (ex: Exception) {
                            -1L
                        }

                        activeLastTime <= 15 * 60 * 1000

                    }

                }
                .filter {
                    // The new-users option takes priority over the friends option: with it set
                    // only non-friends stay, with only the friends option set only friends stay,
                    // and with neither everyone stays.
                    if(mInter?.isShowNewUsersChecked() == true)
                        !it.isFriend

                    else if(mInter?.isShowFriendsChecked() == true)
                        it.isFriend

                    else true
                }

        // An empty result still continues past the toast, and the loop below draws nothing.
        if(list.isEmpty()){
            val toast = Toast.makeText(activity, R.string.map_no_active_user, Toast.LENGTH_LONG)
            toast.show()
        }

        // One counter is shared by every MarkerTarget and incremented for each user before the
        // branch; targets hold the object itself, so they see later increments.
        val count = Ref.IntRef()
        for(user in list){
            count.element++
            if(user.isFriend && !user.imgURL.isNullOrBlank()) {
                Glide.with(this)
                        .load(if(user.imgURL.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else user.imgURL)
                        .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_placeholder_icon))
                        .into(MarkerTarget(user, this, count, googleMap))
                continue
            }
            val markerView = layoutInflater.inflate(R.layout.map_marker_dot, null)
            // Here discloseLocation is compared case-sensitively: "true" picks the _icon dots,
            // "false" the plain dots, and any other value keeps the layout's own background. An
            // undisclosed gender ("0") is purple, female red, and anything else blue.
            if(user.discloseLocation.equals("true")){
                markerView.setBackgroundResource(
                        if(user.discloseGender.equals("0", true)) R.drawable.purple_dot_icon
                        else if(user.gender == Gender.FEMALE) R.drawable.red_dot_icon else R.drawable.blue_dot_icon
                )
            }
            else if(user.discloseLocation.equals("false")){
                markerView.setBackgroundResource(
                        if(user.discloseGender.equals("0", true)) R.drawable.purple_dot
                        else if(user.gender == Gender.FEMALE) R.drawable.red_dot else R.drawable.blue_dot
                )
            }

            val bitmap = markerView.toBitmap(15)
            val latlng = LatLng(user.latitude.toDoubleOrNull() ?: 0.0, user.longitude.toDoubleOrNull() ?: 0.0)
            // Flat marker centred on the position; coordinates that do not parse become 0.0.
            val marker = googleMap?.addMarker(MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).flat(true).anchor(0.5f, 0.5f)?.title(user.userName))
            val rank = user.rank.toIntOrNull() ?: 1
            val gender = user.gender
            // Same radius rule as the own circle, rank × 2 metres with 1 as the fallback rank; an
            // undisclosed gender uses a translucent purple for both fill and stroke.
            val circle =  googleMap?.addCircle(
                    CircleOptions()
                            .center(latlng)
                            .radius((rank * 2).toDouble())
                            .fillColor(if(user.discloseGender.equals("0", true)) Color.argb(50, 80, 0, 80) else if (gender == Gender.MALE) Color.argb(50, 25, 98, 196) else Color.argb(50, 253, 83, 253))
                            .strokeColor(if(user.discloseGender.equals("0", true)) Color.argb(50, 80, 0, 80) else if (gender == Gender.MALE) Color.rgb(25, 98, 196) else Color.rgb(253, 83, 253))
                            .strokeWidth(1f))
            // Each user gets a fresh animator, so no previous one is passed; refreshMap cancels
            // these before the next redraw.
            markerDetailsUser[marker] = user to addPulsatingEffect(latlng, circle, null, rank.toFloat())
        }
    }

    /**
     * The layout must contain the SupportMapFragment with id map that onResume looks up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_map, container, false)
    }

    /**
     * Creates appData, checks that device location settings meet locationRequest, starts
     * location-permission handling and shows the tutorial when it has not been shown.
     */
    @SuppressLint("MissingPermission")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let{
            appData = AppData(it)
            val builder = LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
            // Asks for the settings dialog to appear without a "never" choice.
            builder.setAlwaysShow(true)
            builder.setNeedBle(false)
            val task = LocationServices.getSettingsClient(activity!!).checkLocationSettings(builder.build())

            task.addOnSuccessListener {
            }

            // Only RESOLUTION_REQUIRED leads to the system dialog, whose answer returns through
            // onActivityResult with REQUEST_CHECK_SETTINGS; other status codes are ignored.
            task.addOnFailureListener { e ->
                when((e as ApiException).statusCode){
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        try {
                            (e as ResolvableApiException).startResolutionForResult(activity!!, REQUEST_CHECK_SETTINGS)
                        }
                        catch (ignored: Exception){}
                    }
                }

            }

            // Runs right away, without waiting for the settings check to finish.
            activateFusedLocation(activity!!)

            showTutorials()
        }
    }

    private fun showTutorials() {
        // A null flag counts as not shown.
        if(appData?.mapTutorialShown != true)
            startActivity(Intent(activity, MapTutorialsActivity::class.java))
    }


    /**
     * Creates the location client, then requests fine-location permission through
     * PermissionManager with ActivateFusedLocationCallback as the result handler; results reach
     * the manager through onRequestPermissionsResult and onActivityResult.
     */
    fun activateFusedLocation(activity: Activity) {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)

        permissionManager.addRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .setAlertMessages("Location Permission Required", "Please grant location permissions to QualeVex","Please go to permissions settings to grant all permissions")
                .setPermissionRequestCallback(ActivateFusedLocationCallback(this))
                .startRequest()
    }


    private fun showLoader() {
        loader.show()
    }

    fun hideLoader() {
        loader.hide()
    }

    /**
     * Side-view results replace the venue list when one is returned, then open the info window of
     * the marker at the returned position, counted in markerDetailsBusiness insertion order.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SIDEVIEW && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra("business_list") as? List<Business>)?.let {
                businessList = it
            }

            data?.let{
                if(it.hasExtra("position")){
                    val pos = it.getIntExtra("position", 0)
                    // elementAtOrNull gives null for a position outside the map, and then no
                    // window opens.
                    val entry = markerDetailsBusiness.entries.elementAtOrNull(pos)
                    entry?.key?.showInfoWindow()

                }
            }


        }
        else if(requestCode == REQUEST_CHECK_SETTINGS )
        {
            // After the settings dialog, OK restarts the location setup, cancel shows a toast, and
            // other codes go to the permission manager.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    activity?.let{
                        activateFusedLocation(it)
                    }
                }
                Activity.RESULT_CANCELED -> {
                    val toast = Toast.makeText(activity, "Please turn on your location to continue with QualeVex", Toast.LENGTH_LONG)
                    toast.show()
                }
                else -> permissionManager.onActivityResult(requestCode, resultCode, data)
            }
        }
        else{
            // Every other request code is forwarded to the permission manager.
            permissionManager.onActivityResult(requestCode, resultCode, data)
        }
    }






    /**
     * Length of one pulse cycle in milliseconds.
     */
    val pulseDuration = 2000

    /**
     * Cancels the previous animator if any, recentres the circle and starts a new endless pulse
     * from 0 to the rank, raised to 11 for ranks of 10 or less: rank 4 pulses to 11 and rank 30 to
     * 30. PulsatingEffectListener receives each animated value for that circle.
     */
    public fun addPulsatingEffect(latlng: LatLng, circle: Circle?, pulseAnimator: ValueAnimator?, userRank: Float): ValueAnimator {
        if (pulseAnimator != null) {
            pulseAnimator.cancel()
            Log.d("onLocationUpdated: ", "cancelled")
        }
        circle?.center = latlng
        return valueAnimate(if(userRank <= 10) 11f else  userRank, this.pulseDuration.toLong(), PulsatingEffectListener(circle))
    }

    /**
     * Builds and starts an animator from 0 to the given value that restarts forever; it stops only
     * when a caller cancels it.
     */
    fun valueAnimate(accuracy: Float, duration: Long, updateListener: ValueAnimator.AnimatorUpdateListener): ValueAnimator {
        Log.d("valueAnimate: ", "called")
        return ValueAnimator.ofFloat(0.0F, accuracy).apply {
            this.duration = duration
            addUpdateListener(updateListener)
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            start()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results must reach the manager for its callback to run.
        permissionManager.onRequestPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onDestroyView() {
        // Stops location updates before the view goes, so locationCallback no longer moves
        // markers.
        fusedLocationClient?.removeLocationUpdates(locationCallback)
        super.onDestroyView()
    }

    /**
     * Shows the no-active-users toast; failed loads use it too.
     */
    fun showBlankView() {
        val toast = Toast.makeText(activity, R.string.map_no_active_user, Toast.LENGTH_LONG)
        toast.show()
    }

    fun hideBlankView() {
    }
}
