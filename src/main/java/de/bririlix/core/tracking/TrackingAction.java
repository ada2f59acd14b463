package de.bririlix.core.tracking;

/**
 * Analytics events with their category and action.
 */
public enum TrackingAction {
    VIDEO_TRAILER_PLAY_BLOCK("video", "trailer_play_block"),
    VIDEO_TRAILER_PLAY_NOBLOCK("video", "trailer_play_noblock"),
    VIDEO_TRAILER_PLAY_PREMIUM_BLOCK("video", "trailer_play_premium_block"),
    VIDEO_TRAILER_PLAY_PREMIUM_NOBLOCK("video", "trailer_play_premium_noblock");

    private final String category;
    private final String action;

    TrackingAction(String category, String action) {
        this.category = category;
        this.action = action;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }
}
