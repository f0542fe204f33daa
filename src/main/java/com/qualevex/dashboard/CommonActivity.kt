package com.qualevex.dashboard

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Started by the friend profile after a block or an unfriend, with isRefreshNearby or
 * isRefreshFriendList. It shows nothing itself: it restarts the dashboard (the HomeActivity below
 * it is cleared and built again, with these extras), so every list is loaded afresh without the
 * removed friend, and finishes.
 */
class CommonActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, HomeActivity::class.java).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }
}
