/*
 * Shows the signed-in user's QR code and replaces it once a minute. refreshQRCode encrypts the
 * user id joined by ':' to the current epoch seconds and draws it as a 100x100 bitmap.
 * onActivityCreated draws the first code and starts a one-second timer on the main thread that
 * updates the countdown text and regenerates the code every 60 ticks. onDestroyView disposes the
 * timer.
 */
package com.qualevex.dashboard.addfriend.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.qualevex.R
import com.qualevex.dashboard.HomeActivity
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.data.store.AppData
import com.qualevex.utils.hideKeyboard
import com.qualevex.utils.encrypt.MyCrypter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import net.glxn.qrgen.android.QRCode

class MyQrCodeFrag : Fragment() {

	private val TAG: String = javaClass.simpleName
	private var mInter: DashboardViewInter? = null
	var rootView: View? = null
	private var hideQrCode: Boolean = false
	var countDownDisp: Disposable? = null

	override fun onAttach(context: Context?) {
		super.onAttach(context)
		// The host must implement DashboardViewInter; any other context makes this cast throw
		// ClassCastException.
		mInter = context as DashboardViewInter
	}

	override fun onResume() {
		super.onResume()
		mInter?.toggleDrawerGesture(true)
		mInter?.toggleDrawerView(true)
		try {
			activity?.currentFocus?.let {
				it.hideKeyboard()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		// When the arguments carry hideQrCode=true and the host is a HomeActivity, the header
		// shows the QR title and the back button and profile QR entry are hidden.
		val arguments = this.arguments
		arguments?.let {
			if (it.getBoolean("hideQrCode", false)) {
				hideQrCode = true
				val ctx = context
				if (ctx != null) {
					if (ctx is HomeActivity) {
						ctx.setHeaderTitle(ctx.resources.getText(R.string.title_my_qr_code).toString())
						ctx.displayBack(false)
						ctx.hideProfileQR()
					}
				}
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_my_qr_code, container, false)
		return rootView
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		refreshQRCode()
		// interval emits 0 after one second, then 1, 2 and so on; skip(1) drops the 0, so the
		// first handled tick comes at about two seconds. Ticks are observed on the main thread
		// because the handler updates views.
		countDownDisp = Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.skip(1)
			.subscribe(object : Consumer<Long> {
				override fun accept(tick: Long?) {
					try {
						// tick % 60 is the position within the current minute; ticks 60, 120 and
						// so on give 0, which regenerates the code and resets the text to a full
						// minute.
						val second = tick!! % 60
						if (second <= 0) {
							refreshQRCode()
							rootView?.findViewById<TextView>(R.id.txtQRCountdown)?.let {
								it.text = "QR code valid for 01:00"
							}
						} else {
							// For tick 15, remaining is 45, remaining / 60 is 0 and remaining % 60
							// is 45, so the text reads "00:45".
							rootView?.findViewById<TextView>(R.id.txtQRCountdown)?.let {
								// Seconds left until the next QR code refresh
								val remaining = 60 - second
								it.text = "QR code valid for ${if (remaining / 60 < 60) {
									"${if (remaining / 60 >= 10) {
										"${remaining / 60}"
									} else {
										"0${remaining / 60}"
									}}:${if (remaining % 60 >= 10) {
										"${remaining % 60}"
									} else {
										"0${remaining % 60}"
									}}"
								} else {
									"${if (remaining / 3600000 % 24 >= 10) {
										"${remaining / 3600000 % 24}"
									} else {
										"0${remaining / 3600000 % 24}"
									}}:" +
											"${if (remaining / 60000 % 60 >= 10) {
												"${remaining / 60000 % 60}"
											} else {
												"0${remaining / 60000 % 60}"
											}}"
								}}"
							}
						}
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}
			})
	}

	private fun refreshQRCode() {
		activity?.let {
			val sp = AppData(it)
			val userID = sp.session?.user?.userID
			// The plain payload is "<userID>:<epoch seconds>", which ScanQrCodeFrag splits on ':'
			// after decrypting and accepts for at most 60 seconds.
			val content = MyCrypter.encrypt(it, "$userID:${(System.currentTimeMillis() / 1000)}")
			val myBitmap = QRCode.from(content)
				.withColor(Color.BLACK, Color.WHITE)
				.withSize(100, 100).bitmap()

			rootView?.findViewById<ImageView>(R.id.ivQr)?.let {
				it.setImageBitmap(myBitmap)
			}
		}
	}

	/**
	 * Returns bitmap unchanged when overlay is null; otherwise draws overlay centred on a
	 * same-sized copy, e.g. a 20x20 overlay on 100x100 lands at (40, 40).
	 */
	fun mergeBitmaps(overlay: Bitmap?, bitmap: Bitmap): Bitmap {
		if (overlay == null) {
			return bitmap
		}
		val height = bitmap.height
		val width = bitmap.width

		val combined = Bitmap.createBitmap(width, height, bitmap.config)
		val canvas = Canvas(combined)
		val canvasWidth = canvas.width
		val canvasHeight = canvas.height
		canvas.drawBitmap(bitmap, Matrix(), null)

		val centreX = (canvasWidth - overlay.width) / 2
		val centreY = (canvasHeight - overlay.height) / 2
		canvas.drawBitmap(overlay, centreX.toFloat(), centreY.toFloat(), null)

		return combined
	}

	override fun onDestroyView() {
		// Disposing first stops ticks from updating the released view or regenerating codes.
		countDownDisp?.dispose()
		super.onDestroyView()
	}
}
