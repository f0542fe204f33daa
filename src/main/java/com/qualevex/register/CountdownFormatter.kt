/*
 * Turns a count of seconds into a zero-padded clock string for an Rx map. Under an hour it shows
 * minutes and seconds, so 125 gives "02:05". From 3600 on it shows hours and minutes, so 3725
 * gives "01:02", and hours wrap at 24.
 */
package com.qualevex.register

object CountdownFormatter : io.reactivex.functions.Function<Long, String> {

    override fun apply(totalSecs: Long): String {
        val minutes = totalSecs / 60

        return if (minutes < 60) {
            val minutes_str = if (minutes >= 10) minutes.toString() else "0$minutes"
            val seconds = totalSecs % 60
            val seconds_str = if (seconds >= 10) seconds.toString() else "0$seconds"
            "$minutes_str:$seconds_str"
        } else {
            // From an hour on only hours and minutes are shown
            val hours = totalSecs / 3600 % 24
            val hours_str = if (hours >= 10) hours.toString() else "0$hours"
            val minutes = totalSecs / 60 % 60
            val minutes_str = if (minutes >= 10) minutes.toString() else "0$minutes"
            "$hours_str:$minutes_str"
        }
    }
}
