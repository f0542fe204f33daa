/*
 * Application that relaxes the StrictMode VM policy at startup and builds the Room database
 * lazily, the first time database is read.
 */
package com.qualevex

import android.arch.persistence.room.Room
import android.os.StrictMode
import com.qualevex.data.store.QualeVexRoomDatabase
import com.quickblox.sample.core.CoreApp

class QualeVexApplication : CoreApp() {
    val database by lazy {
        Room
            .databaseBuilder(applicationContext, QualeVexRoomDatabase::class.java, "qualevex_db")
            .fallbackToDestructiveMigration()
            .build()
    }
    override fun onCreate() {
        super.onCreate()
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
    }
}
