/*
 * Holds one sponsored channel entry that Gson fills from the JSON keys named in each
 * @SerializedName, and exposes it as an EPGPlayerMediaItem so it can be handled like a
 * program-guide item. Start and end times arrive as nested objects whose "android" key holds a
 * ReadableDate. The getters unwrap them to Date and then to epoch millis, falling back to 0 when a
 * time is absent. Whether the entry is active is decided by passing those dates to TimeRangeUtils.
 * The nested Additional, Item and Tracking types mirror sub-objects of the same JSON, and Tracking
 * joins its three fields into one slash-separated action string.
 */
package de.bririlix.lib.data.sponsored;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import de.bririlix.lib.data.EPGPlayerMediaItem;
import de.bririlix.lib.gson.ReadableDate;
import de.bririlix.lib.util.TimeRangeUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SponsoredChannel implements EPGPlayerMediaItem {

    @SerializedName("broadcasterId")
    private String mBroadcasterId;
    @SerializedName("beforeChannelId")
    private String mBeforeChannelId;
    @SerializedName("broadcasterName")
    private String mBroadcasterName;
    @SerializedName("weblinkTextLeft")
    private String mWeblinkTextLeft;
    @SerializedName("weblinkTextRight")
    private String mWeblinkTextRight;
    @SerializedName("weblink")
    private String mWeblink;
    @SerializedName("startTime")
    private TimeContainer mStartTime;
    @SerializedName("endTime")
    private TimeContainer mEndTime;
    @SerializedName("videoUrl")
    private String mVideoUrl;
    @SerializedName("videoType")
    private String mVideoType;
    @SerializedName("image")
    private String mImage;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("subline")
    private String mSubline;
    @SerializedName("topline")
    private String mTopline;
    @SerializedName("time")
    private String mTime;
    @SerializedName("additions")
    private List<Additional> mAdditions;
    @SerializedName("conclusion")
    private String mConclusion;
    @SerializedName("preview")
    private String mPreview;
    @SerializedName("text")
    private String mText;
    @SerializedName("tracking")
    private Tracking mTracking;

    /**
     * No field here backs an asset id or a tracking id, so this getter and getTrackingId both
     * return null.
     */
    @Override
    public String getAssetId() {
        return null;
    }

    @Override
    public String getBroadcasterId() {
        return mBroadcasterId;
    }

    @Override
    public String getBroadcasterName() {
        return mBroadcasterName;
    }

    @Override
    public String getTrackingId() {
        return null;
    }

    @Override
    public String getBroadcastTitle() {
        return mTitle;
    }

    @Override
    public String getBroadcastImageFirstBest() {
        return mImage;
    }

    /**
     * A missing "startTime" object or a missing inner date gives 0L rather than throwing.
     */
    @Override
    public long getTimeStartInMillis() {
        final Date startTime = getStartTime();
        return startTime != null ? startTime.getTime() : 0L;
    }

    @Override
    public long getTimeEndInMillis() {
        final Date endTime = getEndTime();
        return endTime != null ? endTime.getTime() : 0L;
    }

    /**
     * Both ends fall back to 0 independently. With start 1000 and no end, the runtime is 0 - 1000
     * = -1000; with neither time, it is 0.
     */
    @Override
    public long getRuntimeInMillis() {
        return getTimeEndInMillis() - getTimeStartInMillis();
    }

    /**
     * The id is the String hash of the broadcaster id, so it can be negative and two different ids
     * can collide. A null or empty id yields 0.
     */
    public int getId() {
        return TextUtils.isEmpty(mBroadcasterId) ? 0 : mBroadcasterId.hashCode();
    }

    /**
     * The context argument is not used; the result depends only on the two possibly null dates
     * handed to TimeRangeUtils.
     */
    public boolean isActive(final Context context) {
        return TimeRangeUtils.isWithinTimeRange(getStartTime(), getEndTime());
    }

    /**
     * Returns null when the JSON had no "startTime" object or that object had no "android" value.
     * The ReadableDate is returned as a plain Date.
     */
    public Date getStartTime() {
        return mStartTime != null ? mStartTime.getTime() : null;
    }

    public Date getEndTime() {
        return mEndTime != null ? mEndTime.getTime() : null;
    }

    public String getWeblink() {
        return mWeblink;
    }

    public String getWeblinkTextLeft() {
        return mWeblinkTextLeft;
    }

    public String getWeblinkTextRight() {
        return mWeblinkTextRight;
    }

    public String getBeforeChannelId() {
        return mBeforeChannelId;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public String getVideoType() {
        return mVideoType;
    }

    public String getImage() {
        return mImage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubline() {
        return mSubline;
    }

    public String getTopline() {
        return mTopline;
    }

    public String getTime() {
        return mTime;
    }

    public String getConclusion() {
        return mConclusion;
    }

    public String getPreview() {
        return mPreview;
    }

    public String getText() {
        return mText;
    }

    public List<Additional> getAdditions() {
        return mAdditions;
    }

    /**
     * Null when the list is absent or empty, so callers must check before use.
     */
    public Additional getAdditionalFirst() {
        if (mAdditions != null && mAdditions.size() > 0) {
            return mAdditions.get(0);
        }
        return null;
    }

    /**
     * Needs at least two entries. With a one-element list this returns null even though
     * getAdditionalFirst returns a value.
     */
    public Additional getAdditionalSecond() {
        if (mAdditions != null && mAdditions.size() > 1) {
            return mAdditions.get(1);
        }
        return null;
    }

    public Tracking getTracking() {
        return mTracking;
    }

    /**
     * Only the "android" key of the time object is mapped, and Gson ignores any sibling keys.
     */
    public static class TimeContainer implements Serializable {
        @SerializedName("android")
        private ReadableDate mTime;

        public ReadableDate getTime() {
            return mTime;
        }
    }

    /**
     * A titled group of Item title/text pairs read from one element of the "additions" array.
     */
    public static class Additional implements Serializable {
        @SerializedName("title")
        private String mTitle;
        @SerializedName("items")
        private List<SponsoredChannel.Additional.Item> mItems;

        public String getTitle() {
            return mTitle;
        }

        public List<Item> getItems() {
            return mItems;
        }

        public static class Item implements Serializable {
            @SerializedName("title")
            private String mTitle;
            @SerializedName("text")
            private String mText;

            public String getTitle() {
                return mTitle;
            }

            public String getText() {
                return mText;
            }
        }
    }

    public static class Tracking implements Serializable {
        @SerializedName("position")
        private String mPosition;
        @SerializedName("client")
        private String mClient;
        @SerializedName("campaign")
        private String mCampaign;

        public String getPosition() {
            return mPosition;
        }

        public String getClient() {
            return mClient;
        }

        public String getCampaign() {
            return mCampaign;
        }

        /**
         * Locale.US keeps the formatting independent of the device locale. Position "p1", client
         * "c2" and campaign "k3" give "p1/c2/k3", and a null field is rendered as the text "null".
         */
        public String getAction() {
            return String.format(Locale.US, "%1$s/%2$s/%3$s", mPosition, mClient, mCampaign);
        }
    }
}
