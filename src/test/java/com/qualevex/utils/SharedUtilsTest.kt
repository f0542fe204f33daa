/*
 * Tests MyCrypter's round trip and its refusal of foreign codes, TimeAgo's time ranges, and one
 * note call to the test server.
 */
package com.qualevex.utils

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.qualevex.AppDriver
import com.qualevex.api.APIClient
import com.qualevex.utils.encrypt.MyCrypter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SharedUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Returns true when block throws any Exception and false when it returns normally.
     */
    private fun fails(block: () -> Unit) = try { block(); false } catch (e: Exception) { true }

    @Test
    fun qrPayloadRoundTripsAndForeignCodesAreRefused() {
        val code = MyCrypter.encrypt(context, "42:1700000000")
        assertEquals("42:1700000000", MyCrypter.decrypt(context, code))
        // Decrypting the plain payload, which was never encrypted, must throw.
        assertTrue(fails { MyCrypter.decrypt(context, "42:1700000000") })
        // Replaces the last four characters with different ones: AAAA, or BBBB if the code already
        // ends in AAAA. Decrypting the result must throw.
        val altered = code.substring(0, code.length - 4) + (if (code.endsWith("AAAA")) "BBBB" else "AAAA")
        assertTrue(fails { MyCrypter.decrypt(context, altered) })
    }

    @Test
    fun timeAgoRanges() {
        val now = System.currentTimeMillis()
        val timeAgo = TimeAgo(context)
        assertEquals("just now", timeAgo.timeAgo(now - TimeUnit.SECONDS.toMillis(30)))
        // A time five minutes in the future also reads as just now.
        assertEquals("just now", timeAgo.timeAgo(now + TimeUnit.MINUTES.toMillis(5)))
        assertEquals("5 mins ago", timeAgo.timeAgo(now - TimeUnit.MINUTES.toMillis(5)))
        // 61 minutes rounds down to one hour.
        assertEquals("1 hour ago", timeAgo.timeAgo(now - TimeUnit.MINUTES.toMillis(61)))
        assertEquals("yesterday", timeAgo.timeAgo(now - TimeUnit.HOURS.toMillis(30)))
        assertEquals("5 days ago", timeAgo.timeAgo(now - TimeUnit.DAYS.toMillis(5)))
        // At 40 days back the text becomes a date: two digits, a word, then four digits.
        assertTrue(timeAgo.timeAgo(now - TimeUnit.DAYS.toMillis(40)).matches(Regex("\\d\\d \\w+ \\d{4}")))
    }

    @Test
    fun noteReachesTheServer() {
        // Called for its effect on the test server before the API call.
        AppDriver.server()
        assertEquals("Note added", APIClient.apiService.addNote("call Ann back").blockingGet().status)
    }
}
