/*
 * Small time helpers; isExpired is strict, so a time equal to the current millisecond counts as
 * not yet past.
 */
package de.bririlix.helper;

import java.util.Calendar;

/**
 * Date helpers.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static Calendar now() {
        return Calendar.getInstance();
    }

    /**
     * Whether the time, in milliseconds, is past.
     */
    public static boolean isExpired(long millis) {
        return millis < System.currentTimeMillis();
    }
}
