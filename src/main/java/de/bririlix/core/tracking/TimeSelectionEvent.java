/*
 * Value object handed to the trackers, which log it through toString. The asset and title are
 * fixed at construction; the ads flag and the position are optional and set afterwards.
 */
package de.bririlix.core.tracking;

/**
 * What a tracked event is about: the asset, whether its ads were allowed, and the position reached.
 */
public class TimeSelectionEvent {

    public static class AdsBlockFlag {
        private final boolean adsAllowed;

        public AdsBlockFlag(boolean adsAllowed) {
            this.adsAllowed = adsAllowed;
        }

        @Override
        public String toString() {
            return "ads=" + adsAllowed;
        }
    }

    public static class PositionData {
        private final long positionMs;

        public PositionData(long positionMs) {
            this.positionMs = positionMs;
        }

        @Override
        public String toString() {
            return "position=" + positionMs;
        }
    }

    private final String assetId;
    private final String title;
    private AdsBlockFlag adsBlockFlag;
    private PositionData position;

    public TimeSelectionEvent(String assetId, String title) {
        this.assetId = assetId;
        this.title = title;
    }

    public void setAdsBlockFlag(AdsBlockFlag adsBlockFlag) {
        this.adsBlockFlag = adsBlockFlag;
    }

    public void setPosition(PositionData position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Optional parts appear only once set. Asset a1, title Film, ads allowed and position 1200
        // give a1 "Film" ads=true position=1200; with no setters called it is just a1 "Film".
        return assetId + " \"" + title + "\"" + (adsBlockFlag != null ? " " + adsBlockFlag : "")
                + (position != null ? " " + position : "");
    }
}
