/*
 * Plays one VideoData item at a time in an ExoPlayer drawn on the fragment's own VideoPlayerView,
 * and passes buffering, pause, readiness, completion, error and dropped-frame events to the host
 * activity's ExoPlayerListener. play stores the item and calls preparePlayer, which builds a
 * player or stops and reuses the current one, creates a media source from the item's type and DRM
 * data, and starts playback once attachSurface finds a valid surface. onStop releases the player
 * and saves the position, and onStart rebuilds it from that position unless the host set paused or
 * stopped. A player error triggers one silent rebuild from 0, and a rendered frame re-arms that
 * retry.
 */
package de.bririlix.lib.exoplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.util.Util;

import de.bririlix.lib.NetworkApplication;
import de.bririlix.lib.widget.VideoPlayerView;

import java.io.IOException;
import java.util.UUID;

import okhttp3.OkHttpClient;

import timber.log.Timber;

import bririlix.tvslibrary.R;

/**
 * Owns at most one SimpleExoPlayer and renders it on the fragment's own surface view. The player
 * is built in preparePlayer and released in onStop, and state changes are forwarded to the host's
 * ExoPlayerListener.
 */
public class ExoPlayerFragment extends Fragment implements SurfaceHolder.Callback, Player.EventListener, MediaSourceEventListener, AnalyticsListener {

    /**
     * Static, so every instance shares one bandwidth estimate and a new player does not start its
     * adaptive selection from scratch.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    /**
     * Set only in onAttach and never cleared in this class.
     */
    private ExoPlayerListener listener;

    /**
     * Null before the first preparePlayer and after every releasePlayer. duckVolume, restoreVolume
     * and attachSurface check for that, but setPlayWhenReady does not.
     */
    private SimpleExoPlayer player;
    /**
     * Created in onCreate on the calling thread's looper. Media source events are delivered
     * through it.
     */
    private Handler handler;

    /**
     * The item last requested. It outlives releasePlayer and is written to the instance state, and
     * only clear sets it back to null.
     */
    private VideoData media;
    /**
     * The item whose surface is attached. Listener calls and the dropped-frames report are
     * addressed to it.
     */
    private VideoData playingMedia;
    private VideoPlayerView surfaceView;
    /**
     * Optional. preparePlayer shows it, and onRenderedFirstFrame or onPlaybackFailed hide it.
     */
    private View placeholderView;
    private TextView debugView;
    private DebugTextViewHelper debugHelper;
    /**
     * May be null. createMediaSource hands it to whichever source factory it picks.
     */
    private DrmSessionManager drmSessionManager;

    /**
     * Milliseconds, as read from getCurrentPosition. onStart prepares the next player from this
     * value.
     */
    private long position;
    /**
     * This flag and stopped are read only in onStart. Setting them neither pauses nor stops a
     * running player.
     */
    private boolean paused;
    private boolean stopped;
    private int droppedFrames;
    /**
     * This is the previous state. onPlayerStateChanged compares it with the incoming state to
     * detect transitions, so it must be updated on every callback.
     */
    private int playbackState = ExoPlayer.STATE_IDLE;
    /**
     * This flag and the next allow one automatic retry and one error report per failure series.
     * onRenderedFirstFrame re-arms both.
     */
    private boolean retryAllowed = true;
    private boolean errorReportPending = true;
    /**
     * Set once playback actually runs. It gates the dropped-frames report, so an item that never
     * played reports nothing.
     */
    private boolean resumePending = false;
    /**
     * True means the next ready-and-playing state is reported as leaving a pause.
     */
    private boolean pausePending = false;

    /**
     * The volume belongs to the current player, so a player built after releasePlayer does not
     * keep the duck.
     */
    public void duckVolume() {
        if (player != null) {
            // Ducks to 30% of full volume; restoreVolume returns it to 1.
            player.setVolume(0.3f);
        }
    }

    public void restoreVolume() {
        if (player != null) {
            player.setVolume(1f);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Any other context leaves listener as it was.
        if (context instanceof ExoPlayerListener) {
            listener = (ExoPlayerListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the media survives recreation. The position field starts at 0 again.
            media = savedInstanceState.getParcelable("video");
        }
        // Must exist before preparePlayer, which registers the media source listener on it.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // onViewCreated casts this view to VideoPlayerView, so subclasses must return one or the
        // cast throws.
        return new VideoPlayerView(getActivity());
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        surfaceView = (VideoPlayerView) view;
        // Lets surfaceCreated attach the player when the surface becomes valid after preparePlayer
        // has already run.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // surfaceView was assigned in onViewCreated, which runs before this callback, so setSecure
        // can use it here.
        final Activity activity = getActivity();
        Application application = null;
        if (activity != null) {
            application = activity.getApplication();
        }
        // the surface is secured unless the application explicitly allows capturing it
        final boolean isSecure = !(application instanceof NetworkApplication) || !((NetworkApplication) application).isScreenCaptureAllowed();
        surfaceView.setSecure(isSecure);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop released the player, so it is rebuilt here from the saved position unless the
        // host has marked playback paused or stopped.
        if (!paused && !stopped) {
            preparePlayer(position);
        }
    }

    @Override
    public void onStop() {
        // Releasing here saves the position onStart resumes from and closes the dropped-frames
        // report of the current item.
        super.onStop();
        releasePlayer();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (media != null) {
            outState.putParcelable("video", media);
        }
    }

    /**
     * Replaces the requested item and prepares it from the given position. An existing player is
     * stopped and reused rather than rebuilt.
     */
    public void play(final VideoData media, final long position) {
        // The data source setup needs the activity, context and string resources, so requests from
        // a detached fragment are dropped.
        if (getActivity() == null) {
            return;
        }
        if (media == null) {
            return;
        }
        this.media = media;
        preparePlayer(position);
    }

    public void clear() {
        // Releasing first lets reportPlaybackEnd still address the playing item. Afterwards media
        // is null, so a later onStart prepares nothing.
        releasePlayer();
        media = null;
    }

    public void setPlayWhenReady(final boolean playWhenReady) {
        // Requires a prepared player; calls through only when the value actually changes.
        if(player.getPlayWhenReady() && !playWhenReady) {
            player.setPlayWhenReady(false);
        } else if(!player.getPlayWhenReady() && playWhenReady) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Null whenever no player is prepared, for example between onStop and onStart.
     */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Null until attachSurface succeeds and again after releasePlayer.
     */
    public VideoData getPlayingMedia() {
        return playingMedia;
    }

    /**
     * The item last asked for, whether or not it plays yet.
     */
    public VideoData getVideoData() {
        return media;
    }

    /**
     * Read by the next preparePlayer from onStart. A running player is not seeked.
     */
    public void setPosition(final long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    public void setPaused(final boolean paused) {
        this.paused = paused;
    }

    /**
     * Takes effect at the next preparePlayer, which makes the view visible.
     */
    public void setProgressView(final View placeholderView) {
        this.placeholderView = placeholderView;
    }

    public void setDebugView(final TextView debugView, final boolean active) {
        if(debugView != null) {
            debugView.setVisibility(active ? View.VISIBLE : View.GONE);
        }
        // Only kept while active. It takes effect at the next preparePlayer.
        this.debugView = active ? debugView : null;
    }

    public void setStopped(final boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Requires handler to exist. The order is create-or-stop, seek, debug overlay, prepare,
     * attach, so the seek is set before the new source is prepared and playback starts only after
     * that.
     */
    private void preparePlayer(final long position) {
        // For live media the stored position is left unchanged. The seek below still uses the
        // argument.
        if(media == null || !media.isLive()) {
            this.position = position;
        }

        if(media == null) {
            return;
        }
        // Stays visible until the first frame renders or playback fails.
        if (placeholderView != null) {
            placeholderView.setVisibility(View.VISIBLE);
        }
        if (this.player == null) {
            final AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            final DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            // The DRM configuration comes from the media current at creation. A reused player
            // keeps it until releasePlayer.
            drmSessionManager = buildDrmSessionManager(media);

            // Allows extension renderers when they are present, indexed after the built-in ones.
            final DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getContext()).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            player = new SimpleExoPlayer.Builder(getContext(), renderersFactory).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
            // Registers this fragment for player state and error callbacks, and for the analytics
            // callbacks that report dropped frames, video size and the first rendered frame.
            player.addListener(this);
            player.addAnalyticsListener(this);
            player.seekTo(position);
        } else {
            // Stops the running source before the same player is prepared with a new one.
            this.player.stop();
            player.seekTo(position);
        }

        if (debugView != null) {
            // The old helper is stopped first, so two helpers never update the same view.
            if (debugHelper != null) {
                debugHelper.stop();
            }
            debugHelper = new DebugTextViewHelper(player, debugView);
            debugHelper.start();
        }

        final MediaSource mediaSource = createMediaSource(media);
        // Load events from the source arrive on handler at this fragment, whose load callbacks are
        // all empty.
        mediaSource.addEventListener(handler, this);
        player.prepare(mediaSource);

        // Does nothing until the surface is valid. surfaceCreated repeats the call, so whichever
        // of the two comes last starts playback.
        attachSurface();
    }

    /**
     * With no player it only resets playbackState and playingMedia.
     */
    private void releasePlayer() {
        if (player != null) {
            if(debugHelper != null) {
                debugHelper.stop();
                debugHelper = null;
            }
            // Saves the position only for media that is neither live nor ignoring the playback
            // position. Otherwise the previous value stays.
            if(player != null && (media == null || !media.isLive() && !media.ignoresPlaybackPosition())) {
                position = player.getCurrentPosition();
            }
            // Must run before playingMedia is cleared below, because the report is addressed to
            // that item.
            reportPlaybackEnd();
            player.release();
            player = null;
        }
        // Resetting to idle means the next player's first idle callback is not taken as the end of
        // an item, because onPlayerStateChanged reports an end only when the recorded state was
        // not idle.
        playbackState = ExoPlayer.STATE_IDLE;
        playingMedia = null;
    }

    /**
     * Called from preparePlayer and surfaceCreated. For example, a surface created before any play
     * returns here because player is null, and the later preparePlayer attaches it.
     */
    private void attachSurface() {
        if (surfaceView == null || !surfaceView.getHolder().getSurface().isValid() || player == null) {
            return;
        }
        player.setVideoSurfaceHolder(surfaceView.getHolder());
        // playingMedia is set only here, so it stays null until a surface is actually attached.
        playingMedia = media;
        player.setPlayWhenReady(true);
    }

    /**
     * Only logs and hides the placeholder. onPlayerError decides between retrying and reporting.
     */
    private void onPlaybackFailed(final Exception e) {
        Timber.e(e, "playback failed");
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
    }

    private void notifyError(final Exception error) {
        // Reports only the first error of a series. Later ones are dropped until a frame renders
        // again.
        if (errorReportPending) {
            errorReportPending = false;
            Timber.e("notify after player error");
            if(listener != null) {
                listener.onPlaybackError(error);
            }
        }
    }

    @Override
    public void onLoadingChanged(final boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(final PlaybackParameters playbackParameters) {
    }

    @Override
    public void onRepeatModeChanged(final int repeatMode) {
    }

    @Nullable
    private DrmSessionManager buildDrmSessionManager(final VideoData mediaPosition) {
        // Without a scheme, or when the scheme is unsupported, null is returned and the renderers
        // get no DRM manager.
        final UUID drmSchemeUuid = mediaPosition.getUuid();
        if (drmSchemeUuid != null) {
            final String drmLicenseUrl = mediaPosition.getDrmLicenseUrl();
            try {
                // No extra key request headers are passed, so the pair loop in createDrmManager
                // does not run for media.
                return createDrmManager(drmSchemeUuid, drmLicenseUrl, null);
            } catch (final UnsupportedDrmException e) {
                Timber.e(e, "Error while building drm session manager.");
            }
        }
        return null;
    }

    private DrmSessionManager createDrmManager(final UUID uuid, final String uri, final String[] keyRequestProperties) throws UnsupportedDrmException {
        // License requests use a default HTTP data source with the app's user agent, not the
        // application's OkHttp client.
        final HttpMediaDrmCallback httpMediaDrmCallback = new HttpMediaDrmCallback(uri, new DefaultHttpDataSourceFactory(Util.getUserAgent(getContext(), getString(R.string.user_agent_name)), null));
        if (keyRequestProperties != null) {
            // Reads key/value pairs. With an odd length the trailing key is skipped, e.g. length 5
            // uses indices 0–1 and 2–3 and ignores 4.
            for (int i = 0; i < keyRequestProperties.length - 1; i += 2) {
                httpMediaDrmCallback.setKeyRequestProperty(keyRequestProperties[i], keyRequestProperties[i + 1]);
            }
        }
        // The manager uses the platform MediaDrm for the given scheme and fetches licenses through
        // the callback above.
        return new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER).build(httpMediaDrmCallback);
    }

    /**
     * Chooses the source from getType, which is matched against ExoPlayer's C.TYPE constants.
     * Every branch hands in the same drmSessionManager.
     */
    private MediaSource createMediaSource(final VideoData mediaItem) {
        final Uri uri = mediaItem.getUri();
        final DataSource.Factory dataSourceFactory = createDataSourceFactory(bandwidthMeter);
        switch (mediaItem.getType()) {
            case C.TYPE_DASH:
                // The manifest loads without the bandwidth listener, so only chunk downloads feed
                // the estimate. The same applies to SmoothStreaming below.
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), createDataSourceFactory(null)).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory), createDataSourceFactory(null)).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            // Any other container, such as a single MP4 file, is read progressively with the
            // default extractors.
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            default: {
                // Propagates out of preparePlayer after the player has already been created.
                throw new IllegalStateException("Unsupported type: " + mediaItem.getType());
            }
        }
    }

    /**
     * The listener argument reaches only the OkHttp layer, while bandwidthMeter is passed to the
     * outer factory in every case. getString needs an attached fragment, which play checks before
     * anything is prepared.
     */
    private DataSource.Factory createDataSourceFactory(final TransferListener listener) {
        OkHttpClient client = null;
        final Activity activity = getActivity();
        Application application = null;
        if (activity != null) {
            application = activity.getApplication();
        }
        // Uses the application's HTTP client when it provides one; otherwise null is passed to the
        // OkHttp factory.
        if (application instanceof NetworkApplication) {
            client = ((NetworkApplication) application).getHttpClient();
        }
        return new DefaultDataSourceFactory(getContext(), bandwidthMeter, new OkHttpDataSourceFactory(client, Util.getUserAgent(getContext(), getString(R.string.user_agent_name)), listener));
    }

    // reports the dropped frames of the played item once and resets the counter
    private void reportPlaybackEnd() {
        // The counter is reset even when nothing is reported, so frames never carry over to the
        // next item.
        if(listener != null && playingMedia != null && resumePending) {
            // resumePending is cleared along with the report, so the next playing READY state
            // calls onVideoReady again.
            listener.onDroppedFramesReported(playingMedia, droppedFrames);
            resumePending = false;
        }
        droppedFrames = 0;
    }

    @Override
    public void onTimelineChanged(final Timeline timeline, final int reason) {
    }

    @Override
    public void onTracksChanged(final TrackGroupArray trackGroups, final TrackSelectionArray trackSelections) {
    }

    /**
     * Example trace: a new item reaching READY while playing calls onVideoReady and
     * onPlaybackPausedChanged with false and sets resumePending. A pause keeps it READY but not
     * playing, which calls onBufferingChanged with true and sets pausePending. Resuming then
     * reports onPlaybackPausedChanged with true. READY to BUFFERING reports buffering false. READY
     * to ENDED also calls onVideoCompleted.
     */
    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        // State is still recorded so that transition checks stay consistent.
        if(listener == null) {
            this.playbackState = playbackState;
            return;
        }
        // The branches below test the incoming state first, then the recorded previous one.
        if (playbackState == ExoPlayer.STATE_READY) {
            // Playing: reports whether this is a resume from a pause, then marks the item as
            // having run.
            if (player.getPlayWhenReady()) {
                // the first time it plays, the video is ready: its duration is known
                if (!resumePending) {
                    listener.onVideoReady(playingMedia, playingMedia.isDefaultAd());
                }
                listener.onPlaybackPausedChanged(playingMedia, pausePending);
                pausePending = false;
                resumePending = true;
            } else {
                listener.onBufferingChanged(playingMedia, true);
                pausePending = true;
            }
        } else if (playbackState == ExoPlayer.STATE_IDLE && this.playbackState != ExoPlayer.STATE_IDLE) {
            reportPlaybackEnd();
        } else if (this.playbackState == ExoPlayer.STATE_READY) {
            listener.onBufferingChanged(playingMedia, false);
            pausePending = true;
            if (playbackState == ExoPlayer.STATE_ENDED) {
                listener.onVideoCompleted(playingMedia);
            }
        }
        this.playbackState = playbackState;
    }

    @Override
    public void onPositionDiscontinuity(final int reason) {
    }

    @Override
    public void onPlayerError(final ExoPlaybackException e) {
        onPlaybackFailed(e);
        // One silent retry from position 0. A further error before a frame renders goes to the
        // listener.
        if (retryAllowed) {
            retryAllowed = false;
            Timber.e("retrying after player error");
            // Releasing reports the dropped frames and drops the player, so preparePlayer builds a
            // fresh one, DRM manager included, for the same media.
            releasePlayer();
            // Restarts from 0. For non-live media this overwrites the position releasePlayer just
            // saved.
            preparePlayer(0);
        } else {
            notifyError(e);
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Covers a surface that becomes valid after preparePlayer has already run.
        attachSurface();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
    }

    @Override
    public void onLoadStarted(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadCompleted(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadCanceled(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadError(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData, final IOException error, final boolean wasCanceled) {
    }

    @Override
    public void onUpstreamDiscarded(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final MediaLoadData mediaLoadData) {
    }

    @Override
    public void onDownstreamFormatChanged(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final MediaLoadData mediaLoadData) {
    }

    @Override
    public void onVideoEnabled(final EventTime eventTime, final DecoderCounters counters) {
    }

    @Override
    public void onVideoDecoderInitialized(final EventTime eventTime, final String decoderName, final long initializedTimestampMs, final long initializationDurationMs) {
        Timber.d("%s decoder initialized", decoderName);
    }

    @Override
    public void onVideoInputFormatChanged(final EventTime eventTime, final Format format) {
    }

    @Override
    public void onDroppedVideoFrames(final EventTime eventTime, final int count, final long elapsedMs) {
        Timber.d("dropped video frames %s", count);
        // Accumulates across callbacks until reportPlaybackEnd reports and resets it.
        droppedFrames += count;
    }

    @Override
    public void onVideoSizeChanged(final EventTime eventTime, final int width, final int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
        if (surfaceView != null) {
            // Passes the pixel ratio along so the view can size itself to the video.
            surfaceView.setVideoSize(width, height, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onVideoDisabled(final EventTime eventTime, final DecoderCounters counters) {
    }

    @Override
    public void onRenderedFirstFrame(final EventTime eventTime, final Object surface, final long renderTimeMs) {
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        // A rendered frame marks the stream as working and re-arms the retry and the error report.
        retryAllowed = true;
        errorReportPending = true;
    }

    /**
     * Implemented by the host activity and picked up in onAttach. If the activity does not
     * implement it, every callback is skipped.
     */
    public interface ExoPlayerListener {
        /**
         * Called with true on READY while not playing, and with false when a playing READY state
         * is left.
         */
        default void onBufferingChanged(@NonNull final VideoData media, boolean isBuffering) { }
        /**
         * isPaused is true when a playing READY follows a non-playing READY or a departure from
         * READY.
         */
        default void onPlaybackPausedChanged(@NonNull final VideoData media, boolean isPaused) { }
        /**
         * Called on the first playing READY of an item, and again after each dropped-frames
         * report. playingAd comes from the item's isDefaultAd.
         */
        void onVideoReady(@NonNull final VideoData media, boolean playingAd);
        /**
         * Called only on a change from READY to ENDED.
         */
        void onVideoCompleted(@NonNull final VideoData media);
        /**
         * Receives only errors that occur after the single retry, at most one per failure series.
         */
        void onPlaybackError(final Exception e);
        /**
         * Called at most once per played item, when its player is released or goes idle, and only
         * if it actually played.
         */
        default void onDroppedFramesReported(@NonNull final VideoData media, int droppedFrames) { }
    }
}
