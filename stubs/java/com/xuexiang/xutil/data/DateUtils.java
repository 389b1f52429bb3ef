package com.xuexiang.xutil.data;

/** Stand-in for XUtil's DateUtils (not served by any registry). */
public final class DateUtils {

    private DateUtils() {
    }

    /** Now, in milliseconds since the epoch. */
    public static long getNowMills() {
        return System.currentTimeMillis();
    }
}
