/*
 * Plays an asset's trailer full screen, possibly preceded by a pre-roll ad, and serves as the
 * callback for the ad controller, the ExoPlayer fragment, audio focus changes and the on-screen
 * playback controls. onCreate reads the asset and ad item from the intent, builds the trailer
 * VideoData and an AdPlayerController, then resumeOrLoad either resumes the fragment's existing
 * trailer or starts a new playback by requesting ads. Player events (onVideoReady,
 * onVideoCompleted) update the current video, duration, audio focus and tracking before being
 * passed on to the ad controller. User controls (start, pause, seekTo) are ignored while an ad is
 * playing, and most player queries fall back to 0 or false when no player exists yet.
 */
package de.bririlix.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import dagger.android.AndroidInjection;
import de.infonline.lib.IOLEventType;
import de.bririlix.R;
import de.bririlix.ads.AdUrlBuilder;
import de.bririlix.common.list.AdItem;
import de.bririlix.core.model.VideoType;
import de.bririlix.core.player.AdPlayerController;
import de.bririlix.core.tracking.AnalyticsTracker;
import de.bririlix.core.tracking.EventLogger;
import de.bririlix.core.tracking.MixpanelTracker;
import de.bririlix.core.tracking.TimeSelectionEvent;
import de.bririlix.core.tracking.TrackingAction;
import de.bririlix.data.DataManager;
import de.bririlix.enums.AdUnitType;
import de.bririlix.lib.exoplayer.ExoPlayerFragment;
import de.bririlix.lib.exoplayer.VideoData;
import de.bririlix.mvp.model.Asset;
import de.bririlix.util.PrefsManager;
import de.bririlix.util.TrackingDataFactory;
import de.bririlix.widget.VideoPlayerControllerView;

import javax.inject.Inject;

public class VideoPlayerActivity extends FragmentActivity implements AdPlayerController.AdPlayerCallback,
                                                                           ExoPlayerFragment.ExoPlayerListener,
                                                                           AudioManager.OnAudioFocusChangeListener,
                                                                           VideoPlayerControllerView.PlaybackControl {

    /**
     * Screen and playback events are reported through this injected tracker; it is filled by
     * AndroidInjection in onCreate, so it is null before that call.
     */
    @Inject
    MixpanelTracker trackingManager;
    /**
     * Besides building the pre-roll URL, this marks the player as active between onStart and
     * onStop.
     */
    @Inject
    PrefsManager sessionController;

    private AudioManager audioManager;

    private Asset asset;

    private boolean isTablet;
    private boolean isCinema;

    /**
     * Written as a side effect of getCurrentPosition and read by resumeOrLoad to seek back to
     * where playback was.
     */
    private long lastPosition;
    /**
     * Duration captured in onVideoReady; trackPlaybackEnd reports this as the end position.
     */
    private long durationMs;

    /**
     * The video most recently reported ready, either the ad or the trailer; null until the first
     * onVideoReady.
     */
    private VideoData activeData;
    private VideoData trailerData;

    private AdPlayerController adPlayer;
    private VideoPlayerControllerView controllerView;
    private ExoPlayerFragment playerFragment;
    private DataManager dataManager;
    private AdItem adItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dagger's AndroidInjection must run before super.onCreate so the injected fields exist
        // once fragments are restored.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        dataManager = DataManager.getInstance(this);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        controllerView = (VideoPlayerControllerView) findViewById(R.id.activity_video_player_controls);

        final Intent intent = getIntent();

        adItem = (AdItem) intent.getSerializableExtra("de.bririlix.EXTRA_TRACK_N_AD_ITEM");
        isCinema = intent.getBooleanExtra("de.bririlix.EXTRA_IS_CINEMA", false);

        // Without an asset there is nothing to play, so the user sees an error and the activity
        // closes; adPlayer and trailerData then stay null.
        if (!intent.hasExtra("de.bririlix.EXTRA_ASSET")) {
            Toast.makeText(this, getString(R.string.error_nodata_unknown), Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            asset = (Asset) intent.getSerializableExtra("de.bririlix.EXTRA_ASSET");
            String trailerFullUri = Asset.getTrailerUrl(asset);

            playerFragment = (ExoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.activity_video_player_frg_player);
            playerFragment.setProgressView(findViewById(R.id.activity_video_player_pb_progress));

            controllerView.show();
            // Minimize and fullscreen are hidden because this screen is always fullscreen; see
            // isFullscreen and toggleFullscreen below.
            controllerView.setShowMinimize(false);
            controllerView.setShowFullscreen(false);
            controllerView.setMediaPlayerControl(this);

            final VideoData.Builder builder = new VideoData.Builder(VideoType.TRAILER);
            builder.setUri(Uri.parse(trailerFullUri));
            trailerData = builder.build();

            final ViewGroup adContainer = (ViewGroup) findViewById(R.id.activity_video_player_fl_adUiContainer);
            // The controller receives the trailer so it can start it after the pre-roll ends or is
            // skipped, and it reports back through this activity as its callback.
            adPlayer = new AdPlayerController(this, playerFragment, adContainer, null, null, trailerData, false, this);

            resumeOrLoad();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Focus taken for a trailer that is still playing is given up with the player.
        audioManager.abandonAudioFocus(this);

        // adPlayer is null when onCreate finished early because the asset extra was missing.
        if (adPlayer != null) {
            adPlayer.release();
            adPlayer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation re-shows the controls, except while the current video is the default ad, which
        // runs without controls.
        if (null != activeData && !activeData.isDefaultAd()) {
            if (null != controllerView) {
                controllerView.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Despite the name, this flag is true only when an ad is playing at the moment back is
        // pressed.
        final boolean closing = adPlayer != null && adPlayer.isAdPlaying();

        // A stop is logged only for a trailer that was actually set to play and had moved past the
        // initial buffering at position 0.
        if (!closing && isPlaying() && !isBufferingAtStart() && isTrailer()) {
            EventLogger.logEvent(IOLEventType.VideoStop, isTablet ? "tvs_androidtab/trailerstopp" : "tvs_android/trailerstopp");
        }
    }

    @Override
    protected void onPause() {
        // The screen may sleep while the activity is in the background; onResume turns keep-awake
        // back on.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackingManager.trackScreen(MixpanelTracker.TrackingSource.VIDEO_PLAYER, TrackingDataFactory.createEvent(asset));
        sessionController.setVideoPlayerActive(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sessionController.setVideoPlayerActive(false);
    }

    @Override
    public void onVideoCompleted(VideoData video) {
        // Focus is released when each video ends; the next onVideoReady asks for it again.
        audioManager.abandonAudioFocus(this);
        // isDefaultAd tells the pre-roll apart from the trailer, so the matching end event is
        // sent.
        trackPlaybackEnd(video.isDefaultAd());

        if (adPlayer != null) {
            adPlayer.onVideoCompleted(video);
        }
    }

    @Override
    public void onVideoReady(VideoData video, boolean playingAd) {
        activeData = video;
        // The duration is read from the player here, while the ready video is loaded, because
        // trackPlaybackEnd needs it later.
        durationMs = getDuration();
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Ad start tracking is skipped when the controller says an ad is playing.
        if (!playingAd) {
            trackPlaybackStart(video.isDefaultAd());
        }
        if (null != adPlayer) {
            adPlayer.onVideoReady(video, playingAd);
        }
    }

    @Override
    public void onPlaybackError(Exception e) {
        finish();
    }

    @Override
    public void updateControllerVisibility(VideoData data) {
        if (null != controllerView) {
            if (data.isDefaultAd()) {
                controllerView.hide();
            } else {
                controllerView.show();
            }
        }
    }

    @Override
    public void seekAndPlay(VideoData data, long position) {
        // Every playback started by the ad controller at a position is logged as a trailer play
        // event.
        EventLogger.logEvent(IOLEventType.VideoPlay, isTablet ? "tvs_androidtab/trailerplay" : "tvs_android/trailerplay");
        playerFragment.play(data, position);
    }

    @Override
    public void onCloseRequested() {
        finish();
    }

    @Override
    public void handleAdVideoAt(VideoData data, int position) {
        // Focus is given up before the ad controller takes over, so the ad does not compete with a
        // focus request still held for the trailer.
        audioManager.abandonAudioFocus(this);
        if (adPlayer != null) {
            adPlayer.handleAdVideoAt(data, position);
        }
    }

    @Override
    public void handleAdVideo(VideoData data, boolean adPlayback) {
        audioManager.abandonAudioFocus(this);
        if (adPlayer != null) {
            adPlayer.handleAdVideo(data, adPlayback);
        }
    }

    //region AudioFocus
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes map to actions: regaining focus restores volume, a permanent loss closes
        // the player, a short loss pauses (and logs a pause), and a duckable loss lowers the
        // volume.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                playerFragment.restoreVolume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                finish();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                playerFragment.duckVolume();
                break;
        }
    }
    //endregion

    private void resumeOrLoad() {
        // When the fragment already holds the same trailer (for example after the activity is
        // recreated), playback resumes at lastPosition; otherwise a new playback starts with the
        // ad request.
        if (playerFragment != null && trailerData != null) {
            final VideoData fragmentData = playerFragment.getVideoData();
            if (fragmentData != null && fragmentData.equals(trailerData)) {
                final SimpleExoPlayer player = playerFragment.getPlayer();
                if (player != null) {
                    player.setPlayWhenReady(true);
                    player.seekTo(lastPosition);
                }
            } else {
                startTrailerPlayback(adItem);
            }
        }
    }

    private void startTrailerPlayback(final AdItem adItem) {
        // The ad unit depends on whether the intent marked this as cinema content.
        final AdUnitType adSection = isCinema ? AdUnitType.CINEMA_DETAIL : AdUnitType.BROADCAST_DETAIL;
        final String preRollUrl = AdUrlBuilder.buildPreRollUrl(sessionController, adSection, isTablet, adItem);

        final boolean user = dataManager.isPremium();
        final boolean block = adItem != null && adItem.blockAds();

        // The action is picked from two flags; for example, a premium user opening an item that
        // blocks ads gives VIDEO_TRAILER_PLAY_PREMIUM_BLOCK.
        TrackingAction action;
        if (!user) {
            if (block) {
                action = TrackingAction.VIDEO_TRAILER_PLAY_BLOCK;
            } else {
                action = TrackingAction.VIDEO_TRAILER_PLAY_NOBLOCK;
            }
        } else {
            if (block) {
                action = TrackingAction.VIDEO_TRAILER_PLAY_PREMIUM_BLOCK;
            } else {
                action = TrackingAction.VIDEO_TRAILER_PLAY_PREMIUM_NOBLOCK;
            }
        }

        // The label reads "channel | title | id", or is empty when no ad item was passed.
        String channel = adItem == null ? "" : String.format("%s | %s | %s", adItem.getChannelName(), adItem.getTitle(), adItem.getID());
        AnalyticsTracker.getInstance().trackEvent(action.getCategory(), action.getAction(), channel);
        // Ads are skipped for premium users and for items that block ads.
        adPlayer.requestAds(preRollUrl, block || user);
    }

    /**
     * isPreRoll is the isDefaultAd flag of the video that became ready.
     */
    private void trackPlaybackStart(boolean isPreRoll) {
        final MixpanelTracker.TrackingEvent event;
        final TimeSelectionEvent tsEvent = TrackingDataFactory.createEvent(asset);

        if (isPreRoll) {
            trackingManager.onPrerollStarted();
            event = MixpanelTracker.TrackingEvent.PREROLL_STARTED;
        } else {
            trackingManager.onTrailerStarted();
            event = MixpanelTracker.TrackingEvent.TRAILER_STARTED;

            // The flag is true unless the ad item blocks ads; with no ad item it stays true.
            TimeSelectionEvent.AdsBlockFlag adsBlockFlag = new TimeSelectionEvent.AdsBlockFlag(true);
            if (adItem != null && adItem.blockAds()) {
                adsBlockFlag = new TimeSelectionEvent.AdsBlockFlag(false);
            }

            tsEvent.setAdsBlockFlag(adsBlockFlag);
        }

        trackingManager.trackEvent(event, MixpanelTracker.TrackingSource.VIDEO_PLAYER, tsEvent);
    }

    private void trackPlaybackEnd(boolean isPreroll) {
        final MixpanelTracker.TrackingEvent event;
        final TimeSelectionEvent timeSelectionEvent = TrackingDataFactory.createEvent(asset);

        if (isPreroll) {
            event = MixpanelTracker.TrackingEvent.PREROLL_ENDED;
        } else {
            event = MixpanelTracker.TrackingEvent.TRAILER_ENDED;

            TimeSelectionEvent.AdsBlockFlag adsBlockFlag = new TimeSelectionEvent.AdsBlockFlag(true);
            if (adItem != null && adItem.blockAds()) {
                adsBlockFlag = new TimeSelectionEvent.AdsBlockFlag(false);
            }

            timeSelectionEvent.setAdsBlockFlag(adsBlockFlag);
        }

        // The end event reports the stored duration, not the player's current position.
        timeSelectionEvent.setPosition(new TimeSelectionEvent.PositionData(durationMs));
        trackingManager.trackEvent(event, MixpanelTracker.TrackingSource.VIDEO_PLAYER, timeSelectionEvent);
    }

    private boolean isTrailer() {
        // Reads the trailer data's watch type, so this is false when no trailer data was built.
        return getVideoType() == VideoType.TRAILER;
    }

    /**
     * True only while the player is buffering at position 0, meaning the first frames have not
     * loaded yet.
     */
    private boolean isBufferingAtStart() {
        if (playerFragment != null) {
            final SimpleExoPlayer player = playerFragment.getPlayer();
            if (player != null && player.getPlaybackState() == Player.STATE_BUFFERING) {
                return player.getCurrentPosition() == 0;
            }
        }
        return false;
    }

    @Override
    public int getBufferPercentage() {
        if (playerFragment != null) {
            final SimpleExoPlayer player = playerFragment.getPlayer();
            if (player != null) {
                return player.getBufferedPercentage();
            }
        }
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        // Reset first so a missing player gives 0 both as the result and as the saved resume
        // position.
        lastPosition = 0;
        if (playerFragment != null) {
            final SimpleExoPlayer player = playerFragment.getPlayer();
            if (player != null) {
                lastPosition = player.getCurrentPosition();
            }
        }
        return lastPosition;
    }

    @Override
    public long getDuration() {
        if (playerFragment != null) {
            final SimpleExoPlayer player = playerFragment.getPlayer();
            if (player != null) {
                return player.getDuration();
            }
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (playerFragment != null) {
            final SimpleExoPlayer player = playerFragment.getPlayer();
            if (player != null) {
                return player.getPlayWhenReady();
            }
        }
        return false;
    }

    @Override
    public boolean isBusy() {
        // True when a player exists but is not set to play, that is, when playback is paused.
        return playerFragment != null && playerFragment.getPlayer() != null && !playerFragment.getPlayer().getPlayWhenReady();
    }

    @Override
    public boolean isAnimating() {
        // Reports whether an ad is playing, so the controls can tell that an ad is on screen.
        return adPlayer != null && adPlayer.isAdPlaying();
    }

    //region Player Control
    @Override
    public void start() {
        // While an ad is on screen, the controls cannot start, pause or seek the player.
        if (adPlayer != null && adPlayer.isAdPlaying()) {
            return;
        }
        // Track only valid trailers.
        if (isTrailer()) {
            EventLogger.logEvent(IOLEventType.VideoPlay, isTablet ? "tvs_androidtab/trailerplay" : "tvs_android/trailerplay");
        }
        if (playerFragment != null) {
            final SimpleExoPlayer player = playerFragment.getPlayer();
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public void pause() {
        // When called from a short audio focus loss during an ad, this returns early and the ad
        // keeps playing.
        if (adPlayer != null && adPlayer.isAdPlaying()) {
            return;
        }
        // Track only valid trailers.
        if (isTrailer()) {
            EventLogger.logEvent(IOLEventType.VideoPause, isTablet ? "tvs_androidtab/trailerpause" : "tvs_android/trailerpause");
        }
        if (playerFragment != null) {
            final SimpleExoPlayer player = playerFragment.getPlayer();
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    public VideoType getVideoType() {
        // Null when onCreate finished early without an asset, which makes isTrailer false.
        return trailerData != null ? trailerData.getWatchType() : null;
    }

    @Override
    public void seekTo(long position) {
        if (adPlayer != null && adPlayer.isAdPlaying()) {
            return;
        }
        if (playerFragment != null) {
            final SimpleExoPlayer player = playerFragment.getPlayer();
            if (player != null) {
                player.seekTo(position);
            }
        }
    }

    @Override
    public void onSeekFinished(SeekBar seekBar) {
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void toggleFullscreen() {

    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public boolean canPlayPause() {
        return true;
    }

    @Override
    public void minimize() {

    }

    @Override
    public void close() {
        finish();
    }
    //endregion
}
