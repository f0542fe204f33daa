/*
 * A screen that only inflates the activity_signin_details layout when it is created and holds no
 * logic or state.
 */
package com.qualevex.loginoptions

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.qualevex.R

class SigninDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin_details)
    }
}
