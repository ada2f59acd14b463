/*
 * Each constant pairs a category with an action, which AnalyticsTracker.track reads along with the
 * label.
 */
package de.bririlix.core.tracking;

/**
 * Analytics events with their category and action.
 */
public enum TrackingAction {
    VIDEO_TRAILER_PLAY_BLOCK("video", "trailer_play_block"),
    VIDEO_TRAILER_PLAY_NOBLOCK("video", "trailer_play_noblock"),
    VIDEO_TRAILER_PLAY_PREMIUM_BLOCK("video", "trailer_play_premium_block"),
    VIDEO_TRAILER_PLAY_PREMIUM_NOBLOCK("video", "trailer_play_premium_noblock"),
    CHANGE_DATE_NOW("epg", "change_date_now"),
    CHANGE_DATE_2015("epg", "change_date_2015"),
    CHANGE_GRID_US("epg", "change_grid_us"),
    CHANGE_GRID_DE("epg", "change_grid_de"),
    CHANGE_GRID_LIVE("epg", "change_grid_live"),
    CHANGE_CATEGORY_GRID_US("epg", "change_category_grid_us"),
    CHANGE_CATEGORY_GRID_DE("epg", "change_category_grid_de"),
    CHANGE_CATEGORY_GRID_LIVE("epg", "change_category_grid_live");

    private final String category;
    private final String action;
    /**
     * Each enum constant is a single shared instance. A label set here stays on that constant for
     * every later track call until it is set again. It starts empty.
     */
    private String label = "";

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

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
