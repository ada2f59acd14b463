/*
 * Drives a video's playback through the callback. requestAds hands the content over without an ad,
 * handleAdVideo and handleAdVideoAt tell the host to update its controls and seek, and
 * onVideoCompleted decides what comes next. The only state is adPlaying: handleAdVideo and
 * onVideoReady set it, release clears it, and onVideoCompleted reads it to choose between playing
 * the content and closing.
 */
package de.bririlix.core.player;

import android.app.Activity;
import android.view.ViewGroup;

import de.bririlix.lib.exoplayer.ExoPlayerFragment;
import de.bririlix.lib.exoplayer.VideoData;

import timber.log.Timber;

/**
 * Runs a video's pre-roll, then the video. No ad service is part of the app: a pre-roll request
 * yields no ad, so the content plays straight away, as it does when ads are skipped.
 */
public class AdPlayerController {

    /**
     * The host that plays what the controller hands it.
     */
    public interface AdPlayerCallback {

        void updateControllerVisibility(VideoData data);

        void seekAndPlay(VideoData data, long position);

        void onCloseRequested();

        /** The player is handed to the video at the position. */
        void handleAdVideoAt(VideoData data, int position);

        /** The player is handed to the video, an ad or not. */
        void handleAdVideo(VideoData data, boolean adPlayback);
    }

    private final VideoData content;
    private final AdPlayerCallback callback;
    private boolean adPlaying;

    /**
     * The ad views would go into the container; the companion slot and the language have no use
     * without an ad service.
     */
    public AdPlayerController(Activity activity, ExoPlayerFragment player, ViewGroup adContainer,
                              ViewGroup companionSlot, String language, VideoData content, boolean autoPlay,
                              AdPlayerCallback callback) {
        this.content = content;
        this.callback = callback;
    }

    public void requestAds(String preRollUrl, boolean skipAds) {
        if (!skipAds) {
            Timber.i("no pre-roll from %s", preRollUrl);
        }
        // Calls the host directly with adPlayback false rather than this class's handleAdVideo, so
        // adPlaying changes only once the player reports onVideoReady.
        callback.handleAdVideo(content, false);
    }

    public void handleAdVideo(VideoData data, boolean adPlayback) {
        adPlaying = adPlayback;
        handleAdVideoAt(data, 0);
    }

    public void handleAdVideoAt(VideoData data, int position) {
        callback.updateControllerVisibility(data);
        callback.seekAndPlay(data, position);
    }

    public void onVideoReady(VideoData video, boolean playingAd) {
        // The player's report overrides what handleAdVideo set, so the flag follows what is
        // actually playing.
        adPlaying = playingAd;
    }

    /**
     * After an ad the content plays; after the content the player closes.
     */
    public void onVideoCompleted(VideoData video) {
        // When adPlaying is true the content is handed on with adPlayback false. The host must
        // then report onVideoReady with false, or the next completion hands the content over again
        // instead of closing.
        if (adPlaying) {
            callback.handleAdVideo(content, false);
        } else {
            callback.onCloseRequested();
        }
    }

    public boolean isAdPlaying() {
        return adPlaying;
    }

    public void release() {
        // Clears the flag, so isAdPlaying returns false once the player is torn down.
        adPlaying = false;
    }
}
