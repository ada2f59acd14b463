/*
 * Calendar helpers for the TV day.
 */
package de.bririlix.core.time;

import java.util.Calendar;

/**
 * The TV day starts at 05:00: until then the broadcasts belong to the previous calendar day.
 */
public final class DateComparator {

    private static final int DAY_CHANGE_HOUR = 5;

    private DateComparator() {
    }

    public static boolean isSameDay(Calendar one, Calendar other) {
        // Compares each calendar's own local fields, so two calendars in different time zones are
        // compared by their local dates.
        return one.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isBeforeDayChange(Calendar calendar) {
        // For example, 04:59 gives true and 05:00 gives false.
        return calendar.get(Calendar.HOUR_OF_DAY) < DAY_CHANGE_HOUR;
    }
}
