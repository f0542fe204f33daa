package com.qualevex.utils

import android.content.Context
import com.qualevex.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Tells how long ago a moment was: under a minute (or in the future) "just now", then minutes,
 * hours, "yesterday" up to 48 hours, days up to 30 days, and the date itself beyond.
 */
class TimeAgo(private val context: Context) {

    fun timeAgo(millis: Long): String {
        val diff = System.currentTimeMillis() - millis
        val res = context.resources
        return when {
            diff < TimeUnit.MINUTES.toMillis(1) -> res.getString(R.string.time_ago_just_now)
            diff < TimeUnit.HOURS.toMillis(1) ->
                res.getQuantityString(R.plurals.time_ago_minutes, TimeUnit.MILLISECONDS.toMinutes(diff).toInt(), TimeUnit.MILLISECONDS.toMinutes(diff))
            diff < TimeUnit.DAYS.toMillis(1) ->
                res.getQuantityString(R.plurals.time_ago_hours, TimeUnit.MILLISECONDS.toHours(diff).toInt(), TimeUnit.MILLISECONDS.toHours(diff))
            diff < TimeUnit.DAYS.toMillis(2) -> res.getString(R.string.time_ago_yesterday)
            diff < TimeUnit.DAYS.toMillis(30) ->
                res.getQuantityString(R.plurals.time_ago_days, TimeUnit.MILLISECONDS.toDays(diff).toInt(), TimeUnit.MILLISECONDS.toDays(diff))
            else -> SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date(millis))
        }
    }
}
