/*
 * Immutable asset value, Serializable with a fixed serialVersionUID.
 */
package de.bririlix.mvp.model;

import java.io.Serializable;

/**
 * A broadcast or film as the players and the details see it: its id, title and trailer.
 */
public class Asset implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String assetId;
    private final String title;
    private final String trailerUrl;

    public Asset(String assetId, String title, String trailerUrl) {
        this.assetId = assetId;
        this.title = title;
        this.trailerUrl = trailerUrl;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Static and null-tolerant: a missing asset gives a null URL instead of an exception.
     */
    public static String getTrailerUrl(Asset asset) {
        return asset != null ? asset.trailerUrl : null;
    }
}
