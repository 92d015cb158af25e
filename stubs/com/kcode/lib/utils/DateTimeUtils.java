// Replacement for the kcode library's DateTimeUtils (not served by any registry).
package com.kcode.lib.utils;

import java.util.Date;

public class DateTimeUtils {
    /** Time elapsed from start to now as {days, hours, minutes, seconds}. */
    public static long[] getTimeArr(long now, long start) {
        long seconds = Math.max(0, now - start) / 1000;
        return new long[]{seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
    }

    /** Whole days (24 h) from one date to the other. */
    public static int getDaysBetween(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / 86400000L);
    }
}
