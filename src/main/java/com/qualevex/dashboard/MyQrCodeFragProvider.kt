/*
 * Creates a new MyQrCodeFrag on each invoke with a fresh arguments bundle whose hideQrCode flag is
 * set to true.
 */
package com.qualevex.dashboard

import android.os.Bundle

import com.qualevex.dashboard.addfriend.fragments.MyQrCodeFrag

internal object MyQrCodeFragProvider : () -> MyQrCodeFrag {
    override fun invoke(): MyQrCodeFrag {
        val myQrCodeFrag = MyQrCodeFrag()
        val bundle = Bundle()
        bundle.putBoolean("hideQrCode",true)
        myQrCodeFrag.arguments = bundle
        return myQrCodeFrag
    }
}
