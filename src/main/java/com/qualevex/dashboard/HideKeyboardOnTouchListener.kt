/*
 * Calls hideKeyboard with the touched view whenever a touch event reaches this listener.
 */
package com.qualevex.dashboard

import android.view.MotionEvent
import android.view.View
import com.qualevex.utils.hideKeyboard

object HideKeyboardOnTouchListener : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        hideKeyboard(view)
        return false // Gesture is not consumed.
    }
}
