package de.bririlix.helper;

/**
 * Date helpers.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Whether the time, in milliseconds, is past.
     */
    public static boolean isExpired(long millis) {
        return millis < System.currentTimeMillis();
    }
}
