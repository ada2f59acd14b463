/*
 * Integer bit flags of a video. resolve turns a missing Integer into 0, meaning no flags.
 */
package de.bririlix.lib.exoplayer;

/**
 * Flags of a video.
 */
public final class VideoFlags {

    /** A live stream: it has no position to keep. */
    public static final int LIVE = 1;

    /** Played from the start each time. */
    public static final int IGNORE_POSITION = 2;

    private VideoFlags() {
    }

    /**
     * The given flags, or none when none are given.
     */
    public static int resolve(Integer flags) {
        // The flags are separate bits, so LIVE and IGNORE_POSITION together give 3.
        return flags != null ? flags : 0;
    }
}
