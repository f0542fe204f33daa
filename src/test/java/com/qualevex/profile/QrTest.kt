/*
 * Checks that the profile's QR code encodes the signed-in user, and that scanning codes on the
 * add-friend tab either adds a friend or refuses the code. The QR bitmap is read back from its
 * ImageView, decoded with ZXing, and decrypted with MyCrypter into a user id and a time in
 * seconds. Scans are simulated by taking the scanner view's private result handler through
 * reflection and calling it with a built Result. The shown() helper searches child fragment
 * managers as well as the top activity's.
 */
package com.qualevex.profile

import android.graphics.drawable.BitmapDrawable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.ViewGroup
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.dashboard.addfriend.fragments.FriendProfileFrag
import com.qualevex.dashboard.addfriend.fragments.MyQrCodeFrag
import com.qualevex.dashboard.addfriend.fragments.ScanQrCodeFrag
import com.qualevex.utils.encrypt.MyCrypter
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** J35 my QR code (header QR icon on the profile) and scanning a friend's code (add-friend tab). */
@RunWith(RobolectricTestRunner::class)
class QrTest {
    /**
     * Each test instance builds its own driver.
     */
    private val p = ProfileDriver()
    private val device = p.device

    @Before
    fun setUp() {
        // Resetting clears accounts left by earlier tests.
        p.server.reset()
    }

    /**
     * Depth-first: each fragment is followed by all fragments under its childFragmentManager,
     * recursively. An empty manager ends the recursion.
     */
    private fun all(fm: android.support.v4.app.FragmentManager): List<Fragment> =
            fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private inline fun <reified F : Fragment> shown(): F {
        // found is a lambda, so the search runs again on every wait pass and once more afterwards.
        // firstOrNull takes the first resumed match without requiring only one.
        val found = { all((device.top as FragmentActivity).supportFragmentManager).filterIsInstance<F>().firstOrNull { it.isResumed } }
        device.waitUntil(what = F::class.java.simpleName) { found() != null }
        return found()!!
    }

    /** The add-friend tab: its scanner, once the camera is granted. */
    private fun openScanner(): ZXingScannerView {
        device.click(R.id.addFriendTab)
        val container = shown<ScanQrCodeFrag>().view!!.findViewById<ViewGroup>(R.id.scannerContainer)
        // A child in the container shows that the scanner view was added; the cast assumes the
        // first child is it.
        device.waitUntil(what = "the scanner") { container.childCount > 0 }
        return container.getChildAt(0) as ZXingScannerView
    }

    /** The camera sees a code: the scanner hands it once to the handler it has, if any, as ZXingScannerView does. */
    private fun scan(scanner: ZXingScannerView, text: String) {
        // mResultHandler is private, so reflection with isAccessible reads the field and then
        // clears it.
        val field = ZXingScannerView::class.java.getDeclaredField("mResultHandler").apply { isAccessible = true }
        val handler = field.get(scanner) as ZXingScannerView.ResultHandler?
        field.set(scanner, null)
        // Because the field was cleared first, a later scan on the same scanner reaches a handler
        // only if the app sets one again, as it must after the hint for the user's own code.
        handler?.handleResult(Result(text, null, null, BarcodeFormat.QR_CODE))
        device.pump(100)
    }

    private fun scan(text: String) = scan(openScanner(), text)

    /**
     * Loads the other user's profile as me and reads isFriend.
     */
    private fun isFriend(me: String, other: String) =
            APIClient.apiService.loadProfile(me, p.deviceId, "", other, false, "").blockingFirst().data.user.isFriend

    @Test
    fun myCodeCarriesMyIdAndAFriendsCodeAddsThem() {
        val me = p.signedIn()
        val friend = p.account("kim@example.com", "secret1", "9876500033")
        p.openProfile()
        device.click(R.id.ivProfileQR)
        val qr = shown<MyQrCodeFrag>().view!!.findViewById<ImageView>(R.id.ivQr).drawable as BitmapDrawable
        val bmp = qr.bitmap
        // getPixels fills one ARGB int per pixel, row by row with a stride of width.
        // RGBLuminanceSource and HybridBinarizer turn those into black and white for QRCodeReader.
        val pixels = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, pixels)))).text
        // The decrypted text is id, a colon and seconds; destructuring throws if it has fewer than
        // two parts.
        val (id, seconds) = MyCrypter.decrypt(device.app, text).split(":")
        assertEquals(me.userID, id)
        // The stamp must be under 60 seconds old; for example, a stamp of 1000030 read at 1000060
        // is 30 seconds old.
        assertTrue(System.currentTimeMillis() / 1000 - seconds.toLong() < 60)

        // my own code gives a hint, and the scanner goes on to the friend's
        val scanner = openScanner()
        scan(scanner, text)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oops! You're trying to open your own profile"))
        // Builds the friend's code the way the app's code decodes: id, a colon and the current
        // seconds, then encrypted.
        scan(scanner, MyCrypter.encrypt(device.app, "${friend.userID}:${System.currentTimeMillis() / 1000}"))
        val shownFriend = shown<FriendProfileFrag>()
        // FriendProfileFrag receives the scanned user as the serializable argument "user".
        assertEquals(friend.userID, (shownFriend.arguments!!.getSerializable("user") as com.qualevex.data.User).userID)
        assertTrue(isFriend(me.userID, friend.userID))
    }

    @Test
    fun oldOrForeignCodesAreRefused() {
        val me = p.signedIn()
        val friend = p.account("kim@example.com", "secret1", "9876500033")
        p.openProfile()
        // A stamp from 120 seconds ago gets the same corrupted-code toast as text that does not
        // decrypt.
        scan(MyCrypter.encrypt(device.app, "${friend.userID}:${System.currentTimeMillis() / 1000 - 120}"))
        assertEquals(device.app.getString(R.string.corrupted_qr_code), ShadowToast.getTextOfLatestToast())
        // Resetting makes the next assertion read the second scan's toast, not this one.
        ShadowToast.reset()
        scan("not a code of this app")
        assertEquals(device.app.getString(R.string.corrupted_qr_code), ShadowToast.getTextOfLatestToast())
        // Neither refused scan may make the two users friends.
        assertFalse(isFriend(me.userID, friend.userID))
    }
}
