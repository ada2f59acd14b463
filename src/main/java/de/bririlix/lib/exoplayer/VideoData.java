/*
 * Immutable description of one video to play: a stream URI, a bit set of flags, an optional UUID,
 * ad name, asset and tracking ids, and a required VideoType. Builder collects the values, and
 * build() hands the builder to the private constructor, which rejects a null URI. As a Parcelable
 * the value can pass between Android components; writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package de.bririlix.lib.exoplayer;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.util.Util;

import de.bririlix.core.model.VideoType;

import java.util.Objects;
import java.util.UUID;

public final class VideoData implements Parcelable {

    public UUID getUuid() {
        return uuid;
    }

    public String getAssetId() {
        return assetId;
    }

    public int getFlags() {
        return flags;
    }

    public Uri getUri() {
        return uri;
    }

    public VideoType getWatchType() {
        return watchType;
    }

    /**
     * The stream type the URI names (C.TYPE_DASH, TYPE_SS, TYPE_HLS or TYPE_OTHER).
     */
    public int getType() {
        return Util.inferContentType(uri);
    }

    /**
     * flags is a bit set and each check masks one bit, so LIVE and IGNORE_POSITION can hold at the
     * same time.
     */
    public boolean isLive() {
        return (flags & VideoFlags.LIVE) != 0;
    }

    public boolean ignoresPlaybackPosition() {
        return (flags & VideoFlags.IGNORE_POSITION) != 0;
    }

    /**
     * None: a DRM-protected stream names its license server itself.
     */
    public String getDrmLicenseUrl() {
        return null;
    }

    /**
     * Calls equals on the literal, so a null adName yields false.
     */
    public boolean isDefaultAd() {
        return "de.bririlix.VideoData.DEFAULT_VIDEO_DATA_AD_NAME".equals(adName);
    }

    public static class Builder {

        private Uri uri;
        private int flags;
        private UUID uuid;
        private String adName;
        private VideoType watchType;
        private String assetId;
        private String trackingId;

        /**
         * Throws IllegalArgumentException for a null type, so every VideoData has a watch type and
         * writeToParcel can call ordinal() on it; flags start from VideoFlags.resolve(null), and
         * the builder has no flag setter.
         */
        public Builder(final VideoType videoType) {
            flags = VideoFlags.resolve(null);
            watchType = videoType;
            if (videoType == null) {
                throw new IllegalArgumentException("watch type can't be null");
            }
        }

        public Builder setUri(final Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setAdName(final String adName) {
            this.adName = adName;
            return this;
        }

        public VideoData build() {
            return new VideoData(this);
        }

    }

    private final Uri uri;
    private final int flags;
    private final UUID uuid;
    private final String adName;
    private final VideoType watchType;
    private final String assetId;
    private final String trackingId;

    /**
     * A null URI throws NullPointerException here, which equals relies on when it calls uri.equals
     * without a null check.
     */
    private VideoData(final Builder builder) {
        uri = builder.uri;
        if (uri == null) {
            throw new NullPointerException();
        }
        flags = builder.flags;
        uuid = builder.uuid;
        adName = builder.adName;
        watchType = builder.watchType;
        this.assetId = builder.assetId;
        this.trackingId = builder.trackingId;
    }

    /**
     * Compares all seven fields, nullable ones through Objects.equals and watchType by identity,
     * matching the fields hashed below.
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof VideoData)) {
            return false;
        }
        final VideoData other = (VideoData) o;
        return uri.equals(other.uri) && flags == other.flags && Objects.equals(uuid, other.uuid)
                && Objects.equals(adName, other.adName) && watchType == other.watchType
                && Objects.equals(assetId, other.assetId) && Objects.equals(trackingId, other.trackingId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, flags, uuid, adName, watchType, assetId, trackingId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parameter flags shadows the field, hence this.flags for the video flags; the UUID is
     * written as text, and null stays null.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeInt(this.flags);
        dest.writeString(uuid != null ? uuid.toString() : null);
        dest.writeString(adName);
        dest.writeInt(watchType.ordinal()); // Store as Integer
        dest.writeString(assetId);
        dest.writeString(trackingId);
    }

    public static final Parcelable.Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(final Parcel source) {
            return new VideoData(source);
        }

        @Override
        public VideoData[] newArray(final int size) {
            return new VideoData[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch would shift
     * every later value.
     */
    private VideoData(final Parcel in) {
        uri = in.readParcelable(null);
        flags = in.readInt();
        String uuid = in.readString();
        this.uuid = uuid != null ? UUID.fromString(uuid) : null;
        adName = in.readString();
        // The stored ordinal depends on the declaration order of the VideoType constants.
        watchType = VideoType.from(in.readInt()); // Restore from Integer
        assetId = in.readString();
        trackingId = in.readString();
    }

}
