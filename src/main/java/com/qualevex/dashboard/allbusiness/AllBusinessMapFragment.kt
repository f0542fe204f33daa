/*
 * Shows a Google map with a dot for the device's position and, depending on isAllBusiness, either
 * business markers coloured by category and rating or a few people markers placed near that
 * position. Location flows from onActivityCreated through a settings check and a permission
 * request into fused location updates, which store coordinates in AppData and move the
 * current-position marker. Each onResume asks for the map again, and onMapReady then redraws it;
 * the businessList setter uses that path while no businesses are drawn. markerDetails links each
 * business marker to its Business, so info-window content, the tap selector and results from the
 * side view can find it.
 */
package com.qualevex.dashboard.allbusiness

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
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

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.qualevex.R
import com.qualevex.addbusiness.AddBusinessActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.dashboard.sideview.SideViewActivity
import com.qualevex.data.models.Business
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.getDrawableId
import com.qualevex.utils.toBitmap
import com.rivuchk.mpermissionhandler.PermissionManager
import com.warkiz.widget.IndicatorSeekBar

import java.io.Serializable

import kotlin.math.roundToInt

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageBitmap
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.selector

class AllBusinessMapFragment: Fragment(),OnMapReadyCallback, GoogleMap.InfoWindowAdapter {
    /**
     * Only results carrying this code are handled in onActivityResult; other codes are passed to
     * the superclass and otherwise ignored.
     */
    private val REQUEST_CODE_SIDEVIEW: Int = 101
    /**
     * Created in activateFusedLocation and used again in onDestroyView to stop updates, so it
     * stays null if activation never ran.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Created once by showCurrentLocation and then only moved; its tag "current_user" is how
     * getInfoContents tells it apart from business markers.
     */
    var currentMarker: Marker? = null
    /**
     * Read only in onMapReady: true draws businessList, false draws the people markers from
     * fetchFriendsLocations.
     */
    var isAllBusiness: Boolean = false
    /**
     * The getter never returns null: an unset or null list reads as empty, so showBusinesses draws
     * nothing instead of failing.
     */
    var businessList: List<Business>? = null
        get() = if (field != null) field else emptyList()
        set(value) {
            field = value
            try {
                // While no businesses are drawn, a new list starts the onResume path, which
                // requests the map and so redraws through onMapReady. Any throwable is printed and
                // dropped, for example when onResume runs before the map child fragment exists and
                // the cast fails.
                if(!businessesAdded) onResume()
            }
            catch (t: Throwable){t.printStackTrace()}
        }
    /**
     * Set true by showBusinesses and reset by each onMapReady, so it stays true between a drawing
     * and the next map callback.
     */
    private var businessesAdded: Boolean = false
    private var mInter: DashboardViewInter? = null
    private val permissionManager: PermissionManager by lazy { PermissionManager.createInstanceFor(this@AllBusinessMapFragment) }
    /**
     * Keys can be null because addMarker is skipped when the map is null. mutableMapOf keeps
     * insertion order, so entry n is the marker of the n-th business drawn, and onActivityResult
     * relies on that.
     */
    val markerDetails: MutableMap<Marker?, Business> = mutableMapOf()

    /**
     * A missing AppData or missing stored coordinate falls back to 0.0, so before any fix the
     * camera and the people markers use (0.0, 0.0).
     */
    private fun getCurrentLatLong(): LatLng = LatLng(appData?.latitude?.toDouble() ?: 0.0,appData?.longitude?.toDouble() ?: 0.0)
    private var googleMap: GoogleMap? = null
    internal val REQUEST_CHECK_SETTINGS = 110

    val locationCallback: LocationCallback = object: LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult?.run{
                // only the first reported location is considered
                for (location in locations){
                    // A fix at exactly 0.0 latitude or longitude is treated as invalid and not
                    // stored.
                    if(location != null && location.latitude != 0.0 && location.longitude != 0.0) {
                        appData?.latitude = location.latitude.toString()
                        appData?.longitude = location.longitude.toString()
                        // Called with no argument, so it uses the stored map; before onMapReady
                        // that map is null and only the stored coordinates change.
                        showCurrentLocation()
                        Log.d("location_update", "${location.latitude} ${location.longitude}")
                    }
                    break
                }
            }
        }
    }
    val locationRequest: LocationRequest by lazy { LocationRequest.create().apply {
        // Values are in milliseconds: updates are asked for every 5 s but accepted as often as
        // every 2 s.
        interval = 5000 // 5 seconds
        fastestInterval = 2000 // 2 seconds
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    } }

    var appData:AppData? = null

    // Built again at each attach, so an instance kept by its retained parent shows it in the
    // current activity.
    lateinit var loader: LoaderDialog
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The host activity must implement DashboardViewInter; otherwise this cast throws during
        // attach.
        mInter = activity as DashboardViewInter
        loader = LoaderDialog(activity)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_map, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The drawer is locked and closed each time the map is shown, so swipes over the map move
        // the map and do not open the drawer.
        mInter?.toggleDrawerGesture(false)
        mInter?.toggleDrawerView(false)
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let { ac ->
            appData = AppData(ac)

            LocationSettingsRequest.Builder().run {
                this.addLocationRequest(locationRequest)
                // Makes the resolution dialog appear even when the user turned it off before.
                setAlwaysShow(true)
                setNeedBle(false)
                val client: SettingsClient = LocationServices.getSettingsClient(ac)
                val task: Task<LocationSettingsResponse> = client.checkLocationSettings(build())
                task.addOnSuccessListener { activateFusedLocation(ac) }
                task.addOnFailureListener(
                        object : OnFailureListener {
                            override fun onFailure(e: Exception) {
                                if (e is ResolvableApiException){
                                    // Location settings are not satisfied, but this can be fixed
                                    // by showing the user a dialog.
                                    try {
                                        // Show the dialog by calling startResolutionForResult().
                                        e.startResolutionForResult(ac,
                                                REQUEST_CHECK_SETTINGS)
                                    } catch (sendEx: IntentSender.SendIntentException) {
                                        sendEx.printStackTrace()
                                    }
                                }
                            }
                        }
                )
            }

            // Runs at once without waiting for the settings check, so the permission request
            // starts either way; when the check succeeds, activateFusedLocation runs a second time
            // from the success listener.
            activateFusedLocation(ac)
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // Cleared first because this callback redraws everything; showBusinesses sets it again.
        businessesAdded = false
        this.googleMap = googleMap
        showCurrentLocation(googleMap)

        if(!isAllBusiness) fetchFriendsLocations(googleMap)
        else showBusinesses(googleMap)
    }

    fun showCurrentLocation(googleMap: GoogleMap? = this.googleMap){
        // If the marker exists, only its position is updated and the camera stays where the user
        // left it. Otherwise a new marker is made; if the map is still null, currentMarker stays
        // null and the next call tries again.
        currentMarker?.run {position = getCurrentLatLong() } ?: run {
            val markerView = layoutInflater.inflate(R.layout.map_marker_dot,null)
            markerView.backgroundResource = R.drawable.green_dot
            val markerBitmap = markerView.toBitmap(15)

            currentMarker = googleMap?.addMarker(MarkerOptions().position(getCurrentLatLong())
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)).anchor(0.5f,0.5f))
            currentMarker?.tag = "current_user"
            // Two-step zoom: 12 first, then 16 when that animation finishes. If it is cancelled,
            // for example by a user gesture, onCancel does nothing and the zoom stays at the first
            // level.
            googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(getCurrentLatLong(),12f), object: GoogleMap.CancelableCallback{
                override fun onFinish() {
                    googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(getCurrentLatLong(),16f))
                }

                override fun onCancel() {
                }

            })
        }
    }

    @SuppressLint("MissingPermission")
    fun activateFusedLocation(activity: Activity){
        this@AllBusinessMapFragment.fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)

        // The two granted branches run the same code: continuous updates plus one read of the last
        // known location for an immediate fix. Denial does nothing, so the map keeps the stored or
        // (0.0, 0.0) position.
        permissionManager
                .addRequestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .setAlertMessages("Location Permission Required",
                        "Please grant location permissions to QualeVex",
                        "Please go to permissions settings to grant all permissions")
                .setPermissionRequestCallback(object: PermissionManager.PermissionRequestCallback{
                    override fun onAllPermissionsGranted(grantedPermissions: Array<out String>?) {
                        fusedLocationClient?.requestLocationUpdates(locationRequest, locationCallback, null)
                        // lastLocation may be null, for example right after location was switched
                        // on, and the null check then skips it.
                        fusedLocationClient?.lastLocation?.addOnSuccessListener { location ->
                            if (location != null && location.latitude != 0.0 && location.longitude != 0.0) {
                                appData?.latitude = location.latitude.toString()
                                appData?.longitude = location.longitude.toString()
                                showCurrentLocation()
                                Log.d("location_update", "${location.latitude} ${location.longitude}")
                            }
                        }
                    }

                    override fun onPartialPermissionsGranted(grantedPermissions: Array<out String>?) {
                        fusedLocationClient?.requestLocationUpdates(locationRequest, locationCallback, null)
                        fusedLocationClient?.lastLocation?.addOnSuccessListener { location ->
                            if (location != null && location.latitude != 0.0 && location.longitude != 0.0) {
                                appData?.latitude = location.latitude.toString()
                                appData?.longitude = location.longitude.toString()
                                showCurrentLocation()
                                Log.d("location_update", "${location.latitude} ${location.longitude}")
                            }
                        }
                    }

                    override fun onAllPermissionsDenied(deniedPermissions: Array<out String>?) {
                    }

                })
                .startRequest()
    }

    private fun showBusinesses(googleMap: GoogleMap?) {
        businessesAdded = true
        // Each map callback draws the list again, so the markers of the last drawing go first.
        markerDetails.keys.forEach { it?.remove() }
        markerDetails.clear()

        businessList?.forEach {
            val view = layoutInflater.inflate(R.layout.map_business_icon,null)
            // A missing or non-numeric coordinate becomes 0.0 on that axis instead of skipping the
            // business.
            val markerLatLng = LatLng(it.latitude?.toDoubleOrNull() ?: 0.0,it.longitude?.toDoubleOrNull() ?: 0.0)
            view.findViewById<ImageView>(R.id.ivCategoryImage).imageResource = view.context.resources.getDrawableId("ic_" + it.primaryCategory.iconName +"_icon")

            val categoryName = it.primaryCategory.categoryName

            var drawable = R.drawable.cyan_dot_5
            val rating = it.rating.toFloatOrNull() ?: 0f
            // Names are matched case-insensitively in this order: "Bar", "Night" or "Event" gives
            // cyan, then "hotel" or "casino" gives brown, and anything else gives orange. A "Hotel
            // Bar" therefore matches cyan first.
            when {
                (categoryName.contains("Bar",true) || categoryName.contains("Night",true)
                        || categoryName.contains("Event",true)) -> {
                    // Ratings round to the nearest whole number, half up: "2.4" gives 2 and
                    // cyan_dot_2, and "3.5" gives 4. A rating of 0, 5 or above, or text that is
                    // not a number (read as 0) falls to the _5 drawable.
                    drawable = when(rating.roundToInt()) {
                        1 -> R.drawable.cyan_dot_1
                        2 -> R.drawable.cyan_dot_2
                        3 -> R.drawable.cyan_dot_3
                        4 -> R.drawable.cyan_dot_4
                        else -> R.drawable.cyan_dot_5
                    }
                }
                (categoryName.contains("hotel",true) || categoryName.contains("casino",true)) -> {
                    drawable = when(rating.roundToInt()) {
                        1 -> R.drawable.brown_dot_1
                        2 -> R.drawable.brown_dot_2
                        3 -> R.drawable.brown_dot_3
                        4 -> R.drawable.brown_dot_4
                        else -> R.drawable.brown_dot_5
                    }
                }
                else -> {
                    drawable = when(rating.roundToInt()) {
                        1 -> R.drawable.orange_dot_1
                        2 -> R.drawable.orange_dot_2
                        3 -> R.drawable.orange_dot_3
                        4 -> R.drawable.orange_dot_4
                        else -> R.drawable.orange_dot_5
                    }
                }
            }


            view.backgroundResource = drawable
            val markerBitmap = view.toBitmap()

            var marker: Marker? = googleMap?.addMarker(MarkerOptions().position(markerLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)).title(it.businessTitle))

            // Loads the image at the 50×50 size the info window asks for, so getInfoContents can
            // often set it straight away.
            Glide.with(this@AllBusinessMapFragment).asBitmap().load(it.imgURL).preload(50,50)

            // Two businesses can share a null key when the map is null; the later one then
            // replaces the earlier.
            markerDetails[marker] = it
        }

        // With this fragment as adapter, getInfoWindow returns null, so the map keeps its default
        // frame and fills it from getInfoContents.
        googleMap?.setInfoWindowAdapter(this)
        googleMap?.setOnInfoWindowClickListener(object: GoogleMap.OnInfoWindowClickListener{
            override fun onInfoWindowClick(marker: Marker) {
                // Markers not in the map, such as the current-position dot, give null here and
                // reach the selector with no business.
                val business = markerDetails[marker]
                showOptions(business)
            }

        })
    }

    private fun showOptions(business: Business?) {
        // The item index picks the action: 0 opens the side view and 1 opens the detail screen.
        // Any other index does nothing.
        activity?.selector(title = "Open Venue in", items = arrayListOf("Side View","Venue Details"), onClick = { dialogInterface, i ->
            when(i){
                0 -> openSideView(business)
                1 -> openBusinessDetails(business)
            }
        })
    }

    private fun openSideView(business: Business?) {
        businessList?.let {
            val intent = Intent(activity, SideViewActivity::class.java).apply {
                // The cast needs the list object itself to be Serializable, because the whole list
                // is passed, not just the chosen business.
                putExtra("business_list",it as Serializable)
                // The elvis only covers a null list: a business that is not in the list gives
                // indexOf -1, and that value is passed on.
                putExtra("position",businessList?.indexOf(business) ?: 0)
            }
            // Started for result, so the side view can send back a changed list and position,
            // which onActivityResult uses.
            startActivityForResult(intent, REQUEST_CODE_SIDEVIEW)
        }
    }

    private fun openBusinessDetails(business: Business?) {
        context?.apply {
            // Opens AddBusinessActivity with is_details true and a fixed title, passing only this
            // one business.
            startActivity(intentFor<AddBusinessActivity>().putExtra("title", "Venue Details").putExtra("business",business).putExtra("is_details", true))
        }
    }

    override fun getInfoWindow(marker: Marker?): View? {
        // Null means the map draws its own frame and calls getInfoContents for the inside.
        return null
    }

    override fun getInfoContents(marker: Marker?): View? {
        val business = markerDetails[marker]

        // The tag is checked before the business lookup, so the device's own marker always gets
        // the user layout.
        if(marker?.tag != null && marker?.tag == "current_user"){
            // The loader is shown and hidden inside this same call, since the content is built in
            // one pass on the calling thread.
            showLoader()
            val user = appData?.session?.user
            return layoutInflater.inflate(R.layout.layout_map_user_infocontent, null).apply {
                // A missing user or name shows as "null (Me)", because string templates print null
                // as text.
                findViewById<TextView>(R.id.tvUserName).text = "${user?.name} (Me)"
                findViewById<TextView>(R.id.tvFameRankVal).text = user?.rank
                findViewById<IndicatorSeekBar>(R.id.sbApproachability)?.apply {
                    // Approachability that is missing or not a number sets the bar to 0.
                    setProgress(user?.approachability?.toFloatOrNull() ?: 0f)
                }

                hideLoader()
            }
        }

        if(business != null) {
            showLoader()
            return layoutInflater.inflate(R.layout.layout_map_business_infocontent, null)
                    .apply {
                        // The map draws the window once, as a picture. The image preloaded in
                        // showBusinesses is set at once from memory; one still loading shows the
                        // window again when it arrives.
                        var drawn = false
                        // Requests 50×50 to match the preloaded size, so a preloaded image is
                        // found in memory.
                        Glide.with(this@AllBusinessMapFragment).asBitmap()
                                .load(business.imgURL)
                                .into(object : SimpleTarget<Bitmap>(50, 50) {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        findViewById<ImageView>(R.id.imgBusiness).setImageBitmap(resource)
                                        // showInfoWindow makes the map call getInfoContents again;
                                        // by then the bitmap is cached, so the new view gets it
                                        // before being drawn.
                                        if (drawn && marker?.isInfoWindowShown == true) marker.showInfoWindow()
                                    }
                                })
                        drawn = true

                        findViewById<TextView>(R.id.tvBusinessName).text = business.businessTitle

                        hideLoader()
                    }

        }
        // Markers that are neither the current position nor a business, such as the people
        // markers, get null here, so the map shows its default content with the marker title.
        return null
    }
    private fun fetchFriendsLocations(googleMap: GoogleMap?){

        // Each picture loads on its own, so the two people markers can appear in either order, and
        // only if the result is a BitmapDrawable.
        Glide.with(this@AllBusinessMapFragment)
                .load(R.drawable.boy)
                .into(object: SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable,
                                                 transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                        if(resource is BitmapDrawable){
                            val friendView = layoutInflater.inflate(R.layout.map_marker,null)
                            friendView.findViewById<ImageView>(R.id.friendPic).imageBitmap = resource.bitmap
                            val friendBitmap = friendView.toBitmap()

                            // Offsets are in degrees from the current position, read when the
                            // image arrives: from (10.0, 20.0) this gives (10.001, 20.001), the
                            // second marker (10.002, 19.999) and the red dot (10.004, 19.997).
                            val friendLatLng = LatLng(getCurrentLatLong().latitude + 0.001,getCurrentLatLong().longitude + 0.001)
                            googleMap?.addMarker(MarkerOptions().position(friendLatLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(friendBitmap)).title("Friend 1"))
                        }
                    }

                })


        Glide.with(this@AllBusinessMapFragment)
                .load(R.drawable.girl)
                .into(object: SimpleTarget<Drawable>(){
                    override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                        if(resource is BitmapDrawable){
                            val friendView = layoutInflater.inflate(R.layout.map_marker,null)
                            friendView.findViewById<ImageView>(R.id.friendPic).imageBitmap = resource.bitmap
                            val friendBitmap = friendView.toBitmap()

                            val friendLatLng = LatLng(getCurrentLatLong().latitude + 0.002,getCurrentLatLong().longitude - 0.001)
                            googleMap?.addMarker(MarkerOptions().position(friendLatLng)
                                    .icon(BitmapDescriptorFactory.fromBitmap(friendBitmap)).title("Friend 2"))
                        }
                    }

                })

        // The red dot is added at once, not through Glide, so it can appear before the picture
        // markers.
        val dotView = layoutInflater.inflate(R.layout.map_marker_dot,null)
        dotView.backgroundResource = R.drawable.red_dot
        val dotBitmap = dotView.toBitmap(15)

        val dotLatLng = LatLng(getCurrentLatLong().latitude + 0.004, getCurrentLatLong().longitude - 0.003)
        // These markers are not stored in markerDetails, so showBusinesses does not remove them
        // and taps on them find no business.
        googleMap?.addMarker(MarkerOptions().position(dotLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(dotBitmap)).title("User 2"))
    }
    fun hideBlankView(){}
    fun showBlankView(){}

    private fun showLoader(){
        // loader is set in onAttach, so calling this before attach throws because the property is
        // not yet set.
        loader.show()
    }

    private fun hideLoader(){
        loader.hide()
    }

    override fun onDestroyView() {
        // Stops location updates along with the view, so the callback no longer reaches a
        // fragment that has left the screen.
        fusedLocationClient?.removeLocationUpdates(locationCallback)
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_CODE_SIDEVIEW && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra("business_list") as? List<Business>)?.let {
                businessList = it
            }
            if(data?.hasExtra("position") == true){
                val position = data.getIntExtra("position",0)
                // The position is read as an index into markerDetails' insertion order: 2 opens
                // the third marker drawn. A negative or too-large position finds nothing and shows
                // no window.
                markerDetails.entries.elementAtOrNull(position)?.key?.showInfoWindow()
            }
        }
    }
}
