package de.bririlix.lib.exoplayer;

/**
 * Flags of a video.
 */
public final class VideoFlags {

    private VideoFlags() {
    }

    /**
     * The given flags, or none when none are given.
     */
    public static int resolve(Integer flags) {
        return flags != null ? flags : 0;
    }
}
