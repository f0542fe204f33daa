/*
 * Opens the QR code screen through HomeActivity; any other context type throws ClassCastException
 * on invoke.
 */
package com.qualevex.dashboard.profile

import android.content.Context
import com.qualevex.dashboard.HomeActivity

class ShowMyQrCodeAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        (context as HomeActivity).showMyQrCodeFrag()
    }
}
