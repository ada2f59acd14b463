/*
 * Small date helpers for the guide: a shared day-label format with German names, formatting of
 * epoch milliseconds with a given format, the current calendar, and a midnight copy of a calendar.
 * No method depends on another, and the shared format is the only state.
 */
package de.bririlix.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar helpers of the TV guide.
 */
public final class CalendarUtils {

    /**
     * A day as the date lists show it, e.g. "Mo, 21.12.".
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("EE, dd.MM.", Locale.GERMANY);

    private CalendarUtils() {
    }

    public static String formatDate(long millis, DateFormat format) {
        return format.format(new java.util.Date(millis));
    }

    public static Calendar now() {
        return Calendar.getInstance();
    }

    /**
     * A new calendar at 00:00:00.000 of the given one's day.
     */
    public static Calendar getDayStart(Calendar calendar) {
        // The clone leaves the caller's calendar unchanged; only the copy is moved to midnight.
        Calendar dayStart = (Calendar) calendar.clone();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        return dayStart;
    }
}
