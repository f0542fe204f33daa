/*
 * Adapts a no-argument function to View.OnClickListener, running it on every click and ignoring
 * the clicked view.
 */
package com.qualevex.dashboard

import android.view.View

internal class DisplayProfileQrClickListener(private val onClickListener: () -> Unit) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        onClickListener.invoke()
    }

}
