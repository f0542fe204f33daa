/*
 * Room DAO over the notifications table. It reads all rows or a chosen set of ids, inserts one or
 * many rows, deletes one row or every row, and reads the highest stored id.
 */
package com.qualevex.data.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.qualevex.data.models.NotificationModel

@Dao
interface NotificationRoomDAO {
    @Query("SELECT * FROM notifications")
    fun getAll(): MutableList<NotificationModel>

    @Query("SELECT * FROM notifications WHERE notification_id IN (:notificationIDs)")
    fun loadAllByIds(notificationIDs: IntArray): MutableList<NotificationModel>

    /**
     * REPLACE drops any existing row with the same primary key before inserting; the returned list
     * holds one row id per argument, in order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg notifications: NotificationModel): MutableList<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(notifications: MutableList<NotificationModel>): MutableList<Long>

    @Delete
    fun delete(notification: NotificationModel)

    /**
     * SQL max() yields NULL when the table is empty.
     */
    @Query("SELECT max(notification_id) FROM notifications")
    fun getLastID(): Int

    /**
     * The condition 1 is always true, so every row is removed.
     */
    @Query("DELETE from notifications where 1")
    fun deleteAll()

}
