/*
 * Shows a full-screen tutorial that closes on any tap of its container, then runs the callback
 * another screen placed in the shared onDone slot.
 */
package com.qualevex.social_connect

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.qualevex.R
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView

import kotlinx.android.synthetic.main.activity_fb_tutorials.*

class FBTutorialsActivity : AppCompatActivity() {

    companion object {
        /**
         * This is a static slot, so set it before starting the activity. The default callback does
         * nothing.
         */
        var onDone:() -> Unit = {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fb_tutorials)
        RxView.clicks(tutsContainer).map(VoidToUnit).subscribe {
            finish()
        }
    }

    // Runs once, when the tutorial closes (a tap or Back), and is then cleared.
    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            onDone.invoke()
            onDone = {}
        }
    }
}
