/*
 * Runs the splash screen: it shows a centre-cropped image, starts AdMob, wires up a
 * SplashPresenter, and logs a digest of the package's signing certificates. The presenter drives
 * the flow by calling back into this view. After its timer, it asks for the fine-location
 * permission. A granted permission leads to a Play services check of the location settings. Once
 * the settings pass, the position is read through GPSTracker and stored as text in appData, and
 * the presenter then picks the next screen.
 */
package com.qualevex.splash

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import com.qualevex.BaseActivity
import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.data.store.AppData
import com.qualevex.loginoptions.SignInOptionsActivity
import com.qualevex.register.RegistrationActivity
import com.qualevex.social_connect.SocialMediaActivity
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.GPSTracker
import com.rivuchk.mpermissionhandler.PermissionManager

import io.reactivex.disposables.Disposable

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity(), SplashContract.View {

    /**
     * Created on first use, so the dialog is only built if the presenter asks to show the loader.
     */
    private val loader: LoaderDialog by lazy { LoaderDialog(this) }
    /**
     * Request code given to startResolutionForResult; onActivityResult matches it to tell a
     * settings-dialog result from a permission-manager result.
     */
    private val REQUEST_CHECK_SETTINGS = 100
    override fun onCreated(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_splash)

        MobileAds.initialize(this, resources.getString(R.string.ADMOB_LICENSE_KEY))

        // The presenter must be set before start(), because start() schedules the timer whose
        // callback reaches checkLocationPermission and later mPresenter calls.
        setPresenter(SplashPresenter(this, AppData(this)))
        mPresenter.start()

        Glide.with(this)
                .load(R.drawable.ic_splash_screen)
                .apply(RequestOptions.centerCropTransform())
                .into(findViewById<ImageView>(R.id.imgSplash))

        // Logs the app's signing key hash
        try {
            // Looks up the package by a fixed name; if no such package is installed, the
            // NameNotFoundException is only printed.
            val info = packageManager.getPackageInfo("com.qualevex", PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                // A fresh digest is used per signature, so each certificate's hash is
                // Base64-encoded and logged on its own line.
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

    }

    override fun showLocationRequest() {

    }

    /**
     * Asks for fine location only; the outcome reaches one of the three callbacks after the
     * activity forwards the system result to permissionManager.
     */
    override fun checkLocationPermission() {
        permissionManager
                .addRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .setAlertMessages("QualeVex needs your Location", "Please provide location permission to continue using QualeVex", "Go to location to grant Location permissions")
                .setPermissionRequestCallback(object : PermissionManager.PermissionRequestCallback {
                    override fun onAllPermissionsGranted(missingPermissions: Array<out String>?) {
                        createLocationRequest()
                    }

                    override fun onAllPermissionsDenied(missingPermission: Array<out String>?) {
                        showNoPermission()
                    }

                    override fun onPartialPermissionsGranted(
                            grantedPermissionList: Array<out String>?) {
                        // With a partial grant, the settings check runs only if fine location was
                        // granted; otherwise nothing further happens and the splash stays open.
                        if (grantedPermissionList?.contains(Manifest.permission.ACCESS_FINE_LOCATION) == true) {
                            createLocationRequest()
                        }
                    }
                })
                .startRequest()
    }

    /**
     * Used both for a denied permission and for GPSTracker reporting that it cannot get a
     * location; either way the splash closes.
     */
    override fun showNoPermission() {
        Toast.makeText(this, "Location Permission needed to use QualeVex", Toast.LENGTH_LONG).show()
        finish()
    }

    override fun createLocationRequest() {
        // Asks for high-accuracy updates every 10 000 ms and no faster than every 5 000 ms; here
        // the request only describes the needed settings to checkLocationSettings.
        var locationRequest: LocationRequest = LocationRequest.create()
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 5000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)

        builder.setAlwaysShow(true)
        builder.setNeedBle(false)

        // The check is asynchronous. On success both the complete and the success listener read
        // GPS and call determineNextActivity, and the presenter's 3000 ms guard lets only the
        // first call navigate.
        val result: Task<LocationSettingsResponse> = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
        result.addOnCompleteListener {
            try {
                // getResult rethrows a failed check as ApiException, which sends control to the
                // catch block instead of reading GPS.
                it.getResult(ApiException::class.java)
                val gpsTracker: GPSTracker = GPSTracker(this)
                if (gpsTracker.canGetLocation) {
                    location = mPresenter.fetchGPS(gpsTracker)
                    // A null location is stored as empty strings for both latitude and longitude.
                    appData.latitude = location?.latitude?.toString() ?: ""
                    appData.longitude = location?.longitude?.toString() ?: ""
                    mPresenter.determineNextActivity()
                } else {
                    showNoPermission()
                }
            } catch (e: ApiException) {
                e.printStackTrace()
                // Only two status codes are handled; any other code is printed and leaves the
                // splash open.
                when (e.statusCode) {
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                        Toast.makeText(this, "Please turn on your location to continue with QualeVex", Toast.LENGTH_LONG).show()
                    }
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        Toast.makeText(this, "Please turn on your location to continue with QualeVex", Toast.LENGTH_LONG).show()

                        try {
                            (e as ResolvableApiException).startResolutionForResult(this, REQUEST_CHECK_SETTINGS)
                        } catch (ex: Exception) {

                        }
                    }
                }
            }
        }

        result.addOnSuccessListener {
            val gpsTracker: GPSTracker = GPSTracker(this)
            if (gpsTracker.canGetLocation) {
                location = mPresenter.fetchGPS(gpsTracker)
                appData.latitude = location?.latitude?.toString() ?: ""
                appData.longitude = location?.longitude?.toString() ?: ""
                mPresenter.determineNextActivity()
            } else {
                showNoPermission()
            }
        }
    }

    /**
     * Each open method starts the target screen and then finishes the splash, so back navigation
     * does not return here.
     */
    override fun openLoginActivity() = startActivity<SignInOptionsActivity>().also { finish() }

    override fun openRegistrationActivity() = startActivity<RegistrationActivity>().also { finish() }

    override fun openDashboard() = startActivity<HomeActivity>().also { finish() }

    override fun openSocialConnect() = startActivity<SocialMediaActivity>().also { finish() }

    /**
     * Assigned in onCreated through setPresenter; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: SplashContract.Presenter

    override fun setPresenter(presenter: SplashContract.Presenter) {
        mPresenter = presenter
    }

    override fun addDisposable(disposable: Disposable) {

    }

    override fun showLoader() {
        loader.show()
    }

    override fun hideLoader() {
        loader.hide()
    }


    /**
     * Last position read through the presenter; null when GPSTracker returned none.
     */
    private var location: Location? = null


    /**
     * A separate AppData object from the one passed to the presenter; it receives the latitude and
     * longitude strings.
     */
    val appData: AppData by lazy { AppData(this) }

    /**
     * The same lazily created instance must receive the forwarded results so that its registered
     * callback fires.
     */
    val permissionManager by lazy { PermissionManager.createInstanceFor(this) }

    /**
     * For REQUEST_CHECK_SETTINGS, RESULT_OK reads GPS and decides navigation, RESULT_CANCELED
     * closes the splash, and any other result code goes to permissionManager like other request
     * codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val states: LocationSettingsStates? = data?.let { LocationSettingsStates.fromIntent(it) }

        if (requestCode == REQUEST_CHECK_SETTINGS) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val gpsTracker: GPSTracker = GPSTracker(this)
                    location = mPresenter.fetchGPS(gpsTracker)
                    appData.latitude = location?.latitude?.toString() ?: ""
                    appData.longitude = location?.longitude?.toString() ?: ""
                    mPresenter.determineNextActivity()
                }
                Activity.RESULT_CANCELED -> {
                    Toast.makeText(this, "Please turn on your location to continue with QualeVex", Toast.LENGTH_LONG).show()
                    finish()
                }
                else -> {
                    permissionManager.onActivityResult(requestCode, resultCode, data)
                }
            }
        } else {
            permissionManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets the manager match the result to the callback set in checkLocationPermission.
        permissionManager.onRequestPermissionResult(requestCode, permissions, grantResults)
    }

}
