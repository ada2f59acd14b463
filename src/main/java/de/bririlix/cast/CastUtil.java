/*
 * Static helpers for Google Cast: availability checks, installing CastDialogFactory on a media
 * route action provider, and building a MediaInfo. Two enums wrap the Cast stream type constants
 * and the MIME types of the supported formats, and buildMediaInfo reads their private values to
 * fill MediaInfo.Builder.
 */
package de.bririlix.cast;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.mediarouter.app.MediaRouteActionProvider;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONObject;

public final class CastUtil {

    /**
     * Sets a {@link de.bririlix.cast.CastDialogFactory} as dialog factory on the given {@link MediaRouteActionProvider}.
     *
     * @param actionBarHost target of the dialog factory
     */
    public static void installDialogFactory(MediaRouteActionProvider actionBarHost) {
        actionBarHost.setDialogFactory(new CastDialogFactory());
    }

    public static boolean isCastAvailable(Context context) {
        // Play Services is checked first, so the CastContext lookup runs only when Play Services
        // is available.
        return isPlayServicesAvailable(context) && hasCastContext(context);
    }

    public static boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
        int availableResult = gaa.isGooglePlayServicesAvailable(context);
        return availableResult == ConnectionResult.SUCCESS;
    }

    /**
     * Any RuntimeException from CastContext.getSharedInstance counts as no Cast context, so
     * callers get false instead of an exception.
     */
    private static boolean hasCastContext(Context context) {
        boolean available;
        try {
            available = CastContext.getSharedInstance(context) != null;
        } catch (RuntimeException re) {
            available = false;
        }
        return available;
    }


    /**
     * Underlying type for the internal Cast framework.
     */
    public enum MediaStreamType {
        STREAM_TYPE_BUFFERED(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED),
        STREAM_TYPE_LIVE(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_LIVE);

        /**
         * Cast stream type constant passed to MediaInfo.Builder.setStreamType in buildMediaInfo.
         */
        private int mStreamType;

        MediaStreamType(int streamType) {
            mStreamType = streamType;
        }
    }

    /**
     * Types of content we support. This way we can flag the type in the MediaInfo object.
     */
    public enum MediaContentType {
        MP4("video/mp4"),
        DASH("application/dash+xml"),
        SMOOTHSTREAMING("application/vnd.ms-sstr+xml"),
        HLS("application/x-mpegurl");

        /**
         * MIME type passed as the content type in buildMediaInfo.
         */
        private String mType;

        MediaContentType(String type) {
            mType = type;
        }

    }

    /**
     * Builds movie-type metadata with title, subtitle and studio, then adds two web images, small
     * first and big second. A null or empty URL becomes an empty URI, so the metadata always holds
     * exactly two images. Custom data is set only when it is non-null.
     */
    public static MediaInfo buildMediaInfo(String title, String subtitle, String studio, String mediaUrl,
                                           String imageUrl, String bigImageUrl, MediaStreamType streamType,
                                           MediaContentType mediaContentType, JSONObject customData) {
        MediaMetadata metadata = new MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        metadata.putString(MediaMetadata.KEY_STUDIO, studio);
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "";
        }
        if (TextUtils.isEmpty(bigImageUrl)) {
            bigImageUrl = "";
        }
        metadata.addImage(new WebImage(Uri.parse(imageUrl)));
        metadata.addImage(new WebImage(Uri.parse(bigImageUrl)));

        MediaInfo.Builder mediaInfoBuilder;
        mediaInfoBuilder = new MediaInfo.Builder(mediaUrl)
                .setStreamType(streamType.mStreamType)
                .setContentType(mediaContentType.mType)
                .setMetadata(metadata);
        if (customData != null) {
            mediaInfoBuilder = mediaInfoBuilder.setCustomData(customData);
        }
        return mediaInfoBuilder.build();
    }

}
