package com.qualevex.quickblox.widget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of chat messages (milliseconds): the time of day of a message and the day that groups messages under one
 * header.
 */
public class TimeUtils {
    public static String getTime(long milliseconds) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(milliseconds));
    }

    /** The same id for all times of one day, e.g. 20240131. */
    public static long getDateAsHeaderId(long milliseconds) {
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(milliseconds)));
    }

    /** "Today", "Yesterday", else the day, e.g. "31 January 2024". */
    public static String getDateAsHeader(long milliseconds) {
        Calendar day = Calendar.getInstance();
        long today = getDateAsHeaderId(day.getTimeInMillis());
        day.add(Calendar.DAY_OF_YEAR, -1);
        long id = getDateAsHeaderId(milliseconds);
        if (id == today) return "Today";
        if (id == getDateAsHeaderId(day.getTimeInMillis())) return "Yesterday";
        return new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date(milliseconds));
    }
}
