/*
 * Gives calendar-day boundaries and whole-day differences using Calendar and millisecond
 * arithmetic.
 */
package com.zendanor.app.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar-day helpers in the device's default time zone.
 */
public class TimeUtil {

    /** Midnight at the start of the day that contains date. */
    public static Date getDayStartTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // HOUR_OF_DAY is used rather than HOUR, so afternoon times also go back to midnight and
        // not to noon.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Midnight at the start of today. */
    public static Date getDayBegin() {
        return getDayStartTime(new Date());
    }

    /**
     * Whole days from one date to another (negative when to is earlier); rounded, so a 23- or
     * 25-hour day still counts as one.
     */
    public static int getDiffDays(Date from, Date to) {
        // The millisecond difference is divided by one day as a double, then rounded. Math.round
        // rounds halves up, so 36 hours gives 2 and minus 12 hours gives 0.
        return (int) Math.round((to.getTime() - from.getTime()) / 86400000.0);
    }
}
