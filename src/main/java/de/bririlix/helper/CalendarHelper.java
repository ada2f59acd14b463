/*
 * Provides calendars set to the start of the current day, as CalendarUtils computes it, for the
 * forms.
 */
package de.bririlix.helper;

import de.bririlix.util.CalendarUtils;

import java.util.Calendar;

/**
 * Calendars of the forms.
 */
public final class CalendarHelper {

    private CalendarHelper() {
    }

    /**
     * A calendar at the start of today.
     */
    public static Calendar createCalendar() {
        return CalendarUtils.getDayStart(CalendarUtils.now());
    }
}
