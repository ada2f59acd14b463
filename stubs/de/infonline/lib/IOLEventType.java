package de.infonline.lib;

/**
 * Stand-in for the INFOnline measurement library's event types (the library is not served): the
 * types the app logs.
 */
public enum IOLEventType {
    VideoPlay,
    VideoPause,
    VideoStop
}
