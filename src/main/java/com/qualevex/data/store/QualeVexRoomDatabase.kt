/*
 * Declares the Room database at version 1, holding the notification table and providing its DAO;
 * Room generates the implementation.
 */
package com.qualevex.data.store

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

import com.qualevex.data.dao.NotificationRoomDAO
import com.qualevex.data.models.NotificationModel

@Database(entities = [NotificationModel::class], version = 1)
abstract class QualeVexRoomDatabase : RoomDatabase() {
    abstract fun notificationsDao(): NotificationRoomDAO
}
