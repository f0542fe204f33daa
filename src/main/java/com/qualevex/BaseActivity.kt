/*
 * Base for activities that must also implement BaseView. onCreate is final: it sets up
 * Crashlytics, checks the view type and then hands off to onCreated. Subscriptions added to
 * disposables are disposed in onDestroy.
 */
package com.qualevex

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity(){
    val disposables = mutableListOf<Disposable>()

    abstract fun onCreated(savedInstanceState: Bundle?)

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        // Every activity must implement BaseView
        if (this !is BaseView<*>) throw MVPNoViewException("Couldn't find the view for this Activity")

        onCreated(savedInstanceState)
    }

    override fun onDestroy() {
        try {
            // If one dispose throws, the loop stops and the rest are left undisposed, but the
            // exception is printed and super.onDestroy still runs.
            disposables.forEach { it.dispose() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    class MVPNoViewException(message: String) : Exception(message)
}
