/*
 * Mutable payload: set any of its three parts, then post it. toString prints any part that is
 * still unset as null.
 */
package de.bririlix.core.tracking;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * What a tracked EPG choice was: the time, the date, the grid.
 */
public class TrackingPayload {

    public enum TimeSelection {
        NOW, PRIMETIME
    }

    public enum GridType {
        HORIZONTAL, VERTICAL, LIVE
    }

    public static class DateSelection {
        private final Calendar date;

        public DateSelection(Calendar date) {
            this.date = date;
        }

        @Override
        public String toString() {
            // A new formatter is built on every call. SimpleDateFormat uses the default time zone,
            // and Locale.US keeps the digits ASCII.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date.getTime());
        }
    }

    private TimeSelection timeSelection;
    private DateSelection dateSelection;
    private GridType gridType;

    public void setTimeSelection(TimeSelection timeSelection) {
        this.timeSelection = timeSelection;
    }

    public void setDateSelection(DateSelection dateSelection) {
        this.dateSelection = dateSelection;
    }

    public void setGridType(GridType gridType) {
        this.gridType = gridType;
    }

    @Override
    public String toString() {
        return "time=" + timeSelection + " date=" + dateSelection + " grid=" + gridType;
    }
}
