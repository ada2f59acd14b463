/*
 * Has two halves. The getters describe the media to build a cast request from: stream, titles,
 * image, DRM key and license URL, live flag and position. The callbacks let casting report session
 * start, cast start and stop, playback end, errors and player state.
 */
package de.bririlix.cast;

import android.net.Uri;

import de.bririlix.lib.rest.WatchType;

/**
 * What a CastFragment casts, and who hears how casting goes.
 */
public interface CastListener {

    Uri getStreamUri();

    CastUtil.MediaContentType getContentType();

    CharSequence getProgramTitle();

    String getImageUrl();

    String getSubtitle();

    /**
     * Never null while casting.
     */
    WatchType getWatchType();

    boolean isLive();

    long getPosition();

    String getKeyId();

    String getAssetId();

    String getLicenseUrl();

    boolean hasActiveMedia();

    void notifySessionStarted();

    void notifyCastStarted();

    void notifyCastStopped();

    void notifyPlaybackFinished();

    void setConnected(boolean connected);

    void onError(int errorCode);

    void onCastStateChanged(int playerState);

    void onMediaInfoUpdated(String keyId, String assetId, WatchType watchType);
}
