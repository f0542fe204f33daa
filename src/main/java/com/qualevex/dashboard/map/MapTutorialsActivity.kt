/*
 * Shows the map tutorial screen and closes it when the container is tapped. It marks the tutorial
 * as shown as soon as the screen is created.
 */
package com.qualevex.dashboard.map

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity

import com.qualevex.R
import com.qualevex.data.store.AppData
import com.jakewharton.rxbinding2.view.clicks

class MapTutorialsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_tutorials)
        val tutsContainer: ConstraintLayout = findViewById(R.id.tutsContainer)
        tutsContainer.clicks().subscribe { finish() }
        // Stored during creation, so the flag is set even if the screen is left without a tap.
        AppData(this).mapTutorialShown = true
    }
}
