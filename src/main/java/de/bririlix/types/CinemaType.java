package de.bririlix.types;

/**
 * Enum for cinema types.
 */
public enum CinemaType {

    /**
     * New starts
     */
    NEW("start", "Neustarts"),

    /**
     * Upcoming starts
     */
    PREVIEW("preview", "Vorschau"),

    /**
     * Top 10
     */
    TOP10("top-10", "Charts");

    private String mType;
    private String mTitle;

    /**
     * The first argument is the key returned by getType(), the second the display text returned by
     * getTitle().
     */
    CinemaType(String meta, String title) {
        this.mType = meta;
        this.mTitle = title;
    }

    /**
     * Title of the cinema type for display purposes.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Type key of the cinema type.
     */
    public String getType() {
        return mType;
    }
}
