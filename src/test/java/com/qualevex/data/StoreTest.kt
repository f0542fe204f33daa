/*
 * Exercises two local stores under Robolectric. AppData's session and location settings are read
 * back through a fresh instance, and its double-points purchase list is merged by product id. The
 * Room notifications DAO replaces rows by id and reports the last id.
 */
package com.qualevex.data

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.qualevex.QualeVexApplication
import com.qualevex.data.models.NotificationModel
import com.qualevex.data.models.ProductBuyModel
import com.qualevex.data.store.AppData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun appDataKeepsSessionLocationAndMergesPurchases() {
        val appData = AppData(context)
        // A fresh AppData already has a non-null session that is not signed in.
        assertFalse(appData.session!!.isLoggedIn)
        appData.session = Session(isRegistered = true, isLoggedIn = true, user = User(userID = "7", name = "Ann Lee"))
        // A second instance reads the stored session, and firstName is expected to be the first
        // word of "Ann Lee".
        assertEquals("Ann", AppData(context).session?.user?.firstName)
        appData.latitude = " "
        // A blank latitude is expected to read back as "0.0" rather than as the blank text.
        assertEquals("0.0", appData.latitude)

        fun product(id: String, applied: Boolean) = ProductBuyModel(id, "inapp", "1", "USD", "", "", "", "", "", 0, applied)
        appData.productBoughtDoublePointList = arrayListOf(product("a", false))
        // Assignments merge rather than replace. The second "a" takes the first one's place with
        // isApplied true, and "b" is appended after it, giving a→true, b→false.
        appData.productBoughtDoublePointList = listOf(product("a", true))
        appData.productBoughtDoublePointList = listOf(product("b", false))
        assertEquals(listOf("a" to true, "b" to false), appData.productBoughtDoublePointList!!.map { it.productId to it.isApplied })
    }

    @Test
    fun notificationsStoreReplacesByIdAndTellsTheLastId() {
        val dao = (context as QualeVexApplication).database.notificationsDao()
        fun note(id: Int, type: String) = NotificationModel(id, type, "9", "", "Bo", "male", "", "", null)
        // Room refuses queries on the main thread.
        val (lastId, types) = Executors.newSingleThreadExecutor().submit<Pair<Int, List<String>>> {
            dao.insert(note(3, "friend_request_received"), note(5, "rank_up"))
            dao.insertList(mutableListOf(note(3, "friend_request_approved")))
            dao.getLastID() to dao.getAll().sortedBy { it.notificationID }.map { it.notificationType }
        }.get()
        // Id 3 was written last, yet 5 is expected, so getLastID must report the highest
        // notificationID rather than the most recent write.
        assertEquals(5, lastId)
        assertEquals(listOf("friend_request_approved", "rank_up"), types)
    }
}
