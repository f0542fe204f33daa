/*
 * Scans another user's QR code and opens their profile. Camera permission is requested in
 * onActivityCreated, and only after it is granted is a ZXingScannerView created and added to the
 * container; until then resumeCamera does nothing. handleResult decrypts each decoded code, checks
 * its timestamp and user id, and calls the loadProfile API, whose response on the main thread
 * either opens the friend profile through HomeActivity or shows a toast. Each rejection path calls
 * resumeCamera so scanning can continue.
 */
package com.qualevex.dashboard.addfriend.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import com.google.zxing.Result
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.api.LoadProfileAPIResponse
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.data.User
import com.qualevex.data.store.AppData
import com.qualevex.utils.hideKeyboard
import com.qualevex.utils.isOwnProfile
import com.qualevex.utils.encrypt.MyCrypter
import com.rivuchk.mpermissionhandler.PermissionManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScanQrCodeFrag : Fragment(), ZXingScannerView.ResultHandler {

	private val TAG: String = javaClass.simpleName

	private var mInter: DashboardViewInter? = null
	var mScannerView: ZXingScannerView? = null
	private var mContext: Activity? = null
	var rootView: View? = null
	val permissionManager: PermissionManager by lazy {
		PermissionManager.createInstanceFor(this)
	}

	override fun onAttach(activity: Activity?) {
		super.onAttach(activity)
		mContext = activity
		// Both fields come from the attaching activity; the cast throws ClassCastException if it
		// does not implement DashboardViewInter.
		mInter = activity as DashboardViewInter
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_scan_qr_code, container, false)
		return rootView
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		permissionManager.addRequestPermission(Manifest.permission.CAMERA)
			.setAlertMessages(
				"Please grant camera permission",
				"Camera Permission is required for QRCode Scanner",
				"Go to Settings to grant all permission"
			)
			.setPermissionRequestCallback(object : PermissionManager.PermissionRequestCallback {
				// Without camera access the scanner cannot run, so the host activity is finished
				// after the toast.
				override fun onAllPermissionsDenied(deniedPermissions: Array<out String>?) {
					Toast.makeText(activity, "Camera permission is required", Toast.LENGTH_SHORT)
						.show()
					mContext?.let {
						it.finish()
					}
				}

				override fun onAllPermissionsGranted(grantedPermissions: Array<out String>?) {
					mContext?.let {
						mScannerView = ZXingScannerView(it)   // Programmatically initialize the ZXingScannerView
						rootView?.let { vw ->
							vw.findViewById<FrameLayout>(R.id.scannerContainer)?.let { sc ->
								sc.addView(mScannerView)        // Add ZXingScannerView to the FrameLayout
							}
						}
					}
				}

				// Handled exactly like a full grant, since CAMERA is the only permission
				// requested.
				override fun onPartialPermissionsGranted(grantedPermissions: Array<out String>?) {
					mContext?.let {
						mScannerView = ZXingScannerView(it)   // Programmatically initialize the ZXingScannerView
						rootView?.let { vw ->
							vw.findViewById<FrameLayout>(R.id.scannerContainer)?.let { sc ->
								sc.addView(mScannerView)        // Add ZXingScannerView to the FrameLayout
							}
						}
					}
				}
			}
			).startRequest()
	}

	override fun onResume() {
		super.onResume()
		mInter?.toggleDrawerGesture(false)
		mInter?.toggleDrawerView(true)
		// Restarts the preview on return to the screen; has no effect while mScannerView is still
		// null.
		resumeCamera()
		try {
			activity?.currentFocus?.let {
				it.hideKeyboard()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * Re-registers this fragment as the handler and starts the camera; every rejection path in
	 * handleResult and loadProfile calls this so another code can be scanned.
	 */
	private fun resumeCamera() {
		mScannerView?.apply {
			setResultHandler(this@ScanQrCodeFrag) // Register ourselves as a handler for scan results.
			startCamera() // Start camera on resume
		}
	}

	override fun onPause() {
		try {
			mScannerView?.stopCamera() // Stop camera on pause
		} catch (e: Exception) {
			e.printStackTrace()
		}
		super.onPause()
	}

	override fun handleResult(rawResult: Result) {
		var result = rawResult.text
		try {
			// If decryption throws, result falls back to a fixed value with no ':' part, so the
			// time part is empty and checkValidity rejects it as corrupted.
			result = MyCrypter.decrypt(mContext, rawResult.text)
		} catch (e:Exception) {
			e.printStackTrace()
			result = "123"
		}
		Log.v(TAG, result) // Prints scan results
		Log.v(
			TAG,
			rawResult.barcodeFormat.toString()
		) // Prints the scan format (qrcode, pdf417 etc.)

		if (result.isNotEmpty()) {
			// Expected plain text is "<userId>:<epoch seconds>"; a missing second part becomes "",
			// and anything after a '.' is dropped before parsing, so "42:1000.5" yields id "42"
			// and time 1000.
			val timeLimitQR = result.split(":")
			val friendUserId = timeLimitQR[0]
			val checking = timeLimitQR.getOrNull(1) ?: ""
			Log.d("scan", checking)
			if (checkValidity(checking.substringBefore(".").toLongOrNull())) {
				mContext?.let {
					val sp = AppData(it)
					// Scanning one's own code shows a hint and keeps scanning instead of calling
					// the API.
					if (friendUserId.isOwnProfile(sp)) {
						Toast.makeText(activity, "Oops! You're trying to open your own profile. Consider using My Profile instead.", Toast.LENGTH_LONG).show()
						resumeCamera()
					} else {
						val userID = sp.session?.user?.userID ?: ""
						// The device id sent to the server is Build.ID encoded as Base64 with the
						// CRLF flag.
						val deviceId = Base64.encodeToString(
							Build.ID.toString().toByteArray(),
							Base64.CRLF
						)
						val deviceToken = sp.deviceToken
						loadProfile(userID, deviceId, deviceToken, friendUserId, true)
					}
				}
			} else {
				Toast.makeText(activity, R.string.corrupted_qr_code, Toast.LENGTH_LONG).show()
				resumeCamera()
			}
		} else {
			resumeCamera()
			Toast.makeText(activity, R.string.corrupted_qr_code, Toast.LENGTH_LONG).show()
		}
	}

	/**
	 * Converts the seconds timestamp to milliseconds and accepts it when it is at most 60000 ms
	 * old: time 1000 with the clock at 1050000 ms gives 50000 and passes, while 1070000 ms gives
	 * 70000 and fails. A null time, from a missing or non-numeric part, fails, and a timestamp
	 * ahead of the clock gives a negative difference and passes.
	 */
	private fun checkValidity(time: Long?): Boolean {
		time?.let {
			val difference = System.currentTimeMillis() - (it * 1000)
			Log.d("scan", difference.toString())
			return difference <= 1 * 60000
		}
		return false
	}

	private fun loadProfile(
		userID: String,
		deviceId: String,
		deviceToken: String?,
		friendID: String,
		isFriend: Boolean
	) {
		// The request runs on the single scheduler and results come back on the main thread, where
		// toasts and navigation happen; a null device token is sent as "".
		APIClient.apiService.loadProfile(
			userID, deviceId, deviceToken ?: "", friendID, isFriend, "QR"
		)
			.subscribeOn(Schedulers.single())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				object : Consumer<LoadProfileAPIResponse> {
					override fun accept(t: LoadProfileAPIResponse?) {
						// A null response counts as code ""; anything other than the string "200",
						// or a "200" without data.user, is reported as a corrupted code and
						// scanning resumes.
						val code = t?.responsecode ?: ""
						if (code != "200") {
							Toast.makeText(activity, R.string.corrupted_qr_code, Toast.LENGTH_LONG).show()
							resumeCamera()
						} else {
							t?.data?.user?.let {
								showFriendProfileFrag(it)
							} ?: run {
								Toast.makeText(activity, R.string.corrupted_qr_code, Toast.LENGTH_LONG).show()
								resumeCamera()
							}
						}
					}

				},
				object : Consumer<Throwable> {
					override fun accept(t: Throwable?) {
						t?.printStackTrace()
						// UnknownHostException is reported as no internet and any other error as a
						// server failure; both resume scanning.
						if (t is UnknownHostException) {
							Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_LONG).show()
							resumeCamera()
						} else {
							Toast.makeText(activity, R.string.reach_server_try_again, Toast.LENGTH_LONG).show()
							resumeCamera()
						}
					}
				}
			)
	}

	private fun showFriendProfileFrag(user: User?) {
		// The camera is restarted before navigating and before any early return.
		resumeCamera()
		if (mContext == null) return
		if (user == null) {
			Toast.makeText(activity, R.string.corrupted_qr_code, Toast.LENGTH_LONG).show()
			return
		}
		// Navigation needs a HomeActivity host; the profile replaces this screen without a
		// back-stack entry and shows earned points.
		if (mContext is HomeActivity) {
			(mContext as HomeActivity).showFriendProfileFrag(user, shouldShowEarnedPoints = true, shouldAddToBackStack = false)
		} else {
			Toast.makeText(activity, R.string.corrupted_qr_code, Toast.LENGTH_LONG).show()
		}
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		try {
			// Forwarding the result lets PermissionManager invoke the callbacks set in
			// onActivityCreated; exceptions from it are only logged.
			permissionManager.onRequestPermissionResult(requestCode, permissions, grantResults);
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		try {
			// Activity results are passed to PermissionManager too, with exceptions only logged.
			permissionManager.onActivityResult(requestCode, resultCode, data);
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
}
