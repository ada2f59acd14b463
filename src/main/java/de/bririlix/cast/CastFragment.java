/*
 * Shows the casting screen and starts the listener's media item on a Cast receiver through the
 * hosting activity, which must implement CastHost. onAttach registers the fragment for session and
 * remote-media callbacks and onDetach removes them. Session callbacks drive onCastStarted and
 * onCastStopped, and status updates run updateCastState, which copies the receiver's player state
 * into castState and passes changes to the CastListener. startCast pulls the stream, titles, image
 * and ids from the listener, packs the ids into JSON custom data and sends a new MediaInfo unless
 * isSameMediaLoaded finds that item already on the receiver.
 */
package de.bririlix.cast;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import de.bririlix.R;
import de.bririlix.lib.images.ImageLoader;
import de.bririlix.lib.rest.WatchType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import timber.log.Timber;

/**
 * Fragment that is responsible for starting a media item on the connected Google Cast device.
 *
 * Therefore this Fragment displays the following views:
 * - as little status indicator when a cast session is starting or sending initial request to the cast device.
 * - a View indicating that the application is casting and the name of the connected cast device
 * - the title of the media item that is currently being cast
 * - the image (if any) associated to the currently loaded media item
 *
 * For it's operation it requires a {@link CastHost} to talk to the Google Cast framework.
 * To communicate with the client a {@link CastListener} has
 * to be supplied via setListener(). It needs to implement the necessary callbacks. On connection
 * errors {@link CastListener#onError(int)} is triggered. The {@link CastListener} is also expected to
 * aggregate all necessary data to build the {@link MediaInfo} object for the {@link CastHost} to
 * send off to any Cast enabled device.
 */
public class CastFragment extends Fragment implements
        SessionManagerListener<Session>, RemoteMediaClient.Listener {

    /**
     * Set in onAttach from the hosting context and cleared in onDetach; every use outside those
     * two callbacks checks it for null first.
     */
    private CastHost castHost;

    /**
     * Media info last built by startCast, or the receiver's own media info once isSameMediaLoaded
     * finds a match; whether it is null decides which comparison isSameMediaLoaded makes.
     */
    @Nullable
    private MediaInfo castMediaInfo;

    @Nullable
    private CastListener listener;

    /**
     * Last player state the fragment knows of, as a MediaStatus PLAYER_STATE value. It is 0 until
     * startCast or updateCastState sets it. togglePlayback and seekToProgress act only when it is
     * playing or paused, and updateCastState compares against it to detect transitions.
     */
    private int castState;
    /**
     * Set when a cast or session start is seen; onCastStopped notifies the listener only while it
     * is true and then clears it, so repeated stop events report one stop.
     */
    private boolean sessionStarted;
    /**
     * These view references are filled in onViewCreated, so resetViews, updateTitle,
     * isProgressVisible and the state updates need the view to exist before they run.
     */
    private View rootView;
    private ImageView channelImage;
    private ProgressBar progressBar;
    private TextView hintText;
    private TextView programText;
    /**
     * Fills the casting screen and sends the listener's media to the receiver. It returns without
     * changes when the host or activity is missing, when the fragment or its parent is not
     * visible, when there is no listener, or when the listener gives no stream URI or content
     * type.
     */
    private void startCast() {
        final Activity activity = getActivity();
        if (castHost == null || activity == null || !isFragmentVisible()) {
            return;
        }

        if (listener == null) {
            return;
        }
        final Uri contentUrl = listener.getStreamUri();
        final CastUtil.MediaContentType type = listener.getContentType();

        if (contentUrl == null || type == null) {
            return;
        }

        setProgressVisible(castHost.getPlayerState() != 2);
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));

        hintText.setVisibility(View.VISIBLE);
        hintText.setText(getString(R.string.ccl_casting_to_device, castHost.getDeviceName()));

        programText.setVisibility(View.VISIBLE);
        programText.setText(listener.getProgramTitle());

        final String imageUrl = listener.getImageUrl();
        channelImage.setVisibility(View.VISIBLE);
        // Clearing the image first keeps the previous item's picture from showing when the new
        // item has no image URL, or while the new image loads.
        channelImage.setImageResource(0);

        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.with(activity).load(imageUrl).into(channelImage);
        }

        // The listener's subtitle becomes the Cast title and the fixed cast_subtitle string
        // becomes the Cast subtitle; a null or empty value is sent as an empty string.
        String title = listener.getSubtitle();
        if (TextUtils.isEmpty(title)) {
            title = "";
        }

        String subtitle = getString(R.string.cast_subtitle);
        if (TextUtils.isEmpty(subtitle)) {
            subtitle = "";
        }

        final WatchType watchType = listener.getWatchType();
        final boolean isRestart = watchType == WatchType.RESTART;
        final boolean isLive = listener.isLive();
        final CastUtil.MediaStreamType mediaStreamType = isLive ? CastUtil.MediaStreamType.STREAM_TYPE_LIVE : CastUtil.MediaStreamType.STREAM_TYPE_BUFFERED;
        // Live streams start at 0 unless the watch type is RESTART; buffered items and restarted
        // live items start at the listener's position. For example, with listener position 120000
        // a live RESTART item starts at 120000, and the same live item with another watch type
        // starts at 0.
        final long position = isLive && !isRestart ? 0 : listener.getPosition();

        try {
            final String keyId = listener.getKeyId();
            final String assetId = listener.getAssetId();
            final String licenseUrl = listener.getLicenseUrl();
            // The custom data carries the ids this fragment later reads back from the receiver's
            // current media: the key id under EXTRAS_KEY_ID, the license URL (an empty one is
            // written as JSON null), the restart flag, the watch type's enum name and the asset
            // id. isSameMediaLoaded and onMetadataUpdated parse the same key names, so renaming
            // one means changing the others.
            final JSONObject customData = new JSONObject(new JSONStringer()
                    .object()
                    .key(EXTRAS_KEY_ID).value(keyId)
                    .key("licenseUrl").value(TextUtils.isEmpty(licenseUrl) ? null : licenseUrl)
                    .key("isRestart").value(isRestart)
                    .key("watchType").value(watchType.name())
                    .key("assetId").value(assetId)
                    .endObject()
                    .toString());
            final String cChannelTitle = "";
            castMediaInfo = CastUtil.buildMediaInfo(title, subtitle, cChannelTitle, contentUrl.toString(), imageUrl, imageUrl, mediaStreamType, type, customData);

            // castMediaInfo is already non-null here, so isSameMediaLoaded compares this new
            // custom data with the receiver's. On a match castMediaInfo becomes the receiver's
            // media info, and only the state is refreshed instead of loading the item again.
            final boolean isLoaded = isSameMediaLoaded();
            if (!isLoaded) {
                castHost.startCasting(castMediaInfo, position);
                // castState is set to playing right after the load request, before any status
                // update arrives, so togglePlayback can pause at once.
                castState = MediaStatus.PLAYER_STATE_PLAYING;
            } else {
                updateCastState();
            }
        } catch (JSONException e) {
            Timber.e(e, "startCast() throws the following Exception");
        }
    }

    /**
     * Custom-data key holding the listener's key id; isSameMediaLoaded compares it, and
     * onMetadataUpdated reports it back to the listener.
     */
    private static final String EXTRAS_KEY_ID = "castfragment.EXTRAS_KEY_ID";

    /**
     * Reports whether the receiver already holds the item this fragment would cast, by comparing
     * the key id and watch type in the receiver's custom data. Only a non-idle player whose media
     * has custom data can match. With no castMediaInfo yet, the listener's key id and watch type
     * are compared; otherwise the values stored in castMediaInfo's custom data are. An empty key
     * id never matches. On a match castMediaInfo is replaced by the receiver's media info.
     */
    private boolean isSameMediaLoaded() {
        boolean sameMedia = false;
        if (castHost != null && !(MediaStatus.PLAYER_STATE_IDLE == castHost.getPlayerState())) {
            final MediaInfo currentMedia = castHost.getCurrentMediaInfo();
            if (currentMedia != null) {
                final JSONObject currentMediaCustomData = currentMedia.getCustomData();
                if (currentMediaCustomData != null && listener != null && castMediaInfo == null) {

                    final String currentClientKeyId = listener.getKeyId();
                    final boolean isWatchTypeEqual = WatchType.fromValue(currentMediaCustomData.optString("watchType")) == listener.getWatchType();

                    if (!TextUtils.isEmpty(currentClientKeyId) && isWatchTypeEqual) {
                        sameMedia = currentClientKeyId.equals(currentMediaCustomData.optString(EXTRAS_KEY_ID));
                    }
                } else if (currentMediaCustomData != null && castMediaInfo != null && castMediaInfo.getCustomData() != null) {
                    final String castFragmentKeyId = castMediaInfo.getCustomData().optString(EXTRAS_KEY_ID);
                    final boolean equalWatchType = WatchType.fromValue(castMediaInfo.getCustomData().optString("watchType")) == WatchType.fromValue(currentMediaCustomData.optString("watchType"));

                    boolean isEqual = false;
                    if (!TextUtils.isEmpty(castFragmentKeyId) && equalWatchType) {
                        isEqual = castFragmentKeyId.equals(currentMediaCustomData.optString(EXTRAS_KEY_ID));
                    }
                    sameMedia = isEqual;
                }

                if (sameMedia) {
                    castMediaInfo = currentMedia;
                }
            }
        }
        return sameMedia;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        castHost = (CastHost) context;
        castHost.registerListeners(this, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRetainInstance(true);
        } catch (IllegalStateException e) {
            // nested fragments cannot be retained
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle args) {
        return inflater.inflate(R.layout.fragment_cast, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.rootView = rootView;
        channelImage = (ImageView) rootView.findViewById(R.id.fragment_cast_iv_channel);
        progressBar = (ProgressBar) rootView.findViewById(R.id.fragment_cast_pb);
        hintText = (TextView) rootView.findViewById(R.id.fragment_cast_tv_hint);
        programText = (TextView) rootView.findViewById(R.id.fragment_cast_tv_program);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        castHost.unregisterListeners(this, this);
        castHost = null;
    }

    /**
     * While the host is connected, this shows progress, tells the listener a cast started and
     * rebuilds the casting screen through startCast, then returns false; without a connected host
     * it returns true.
     */
    public boolean onBackPressed() {
        if (castHost != null && castHost
                .isConnected()) {
            onCastStarted();
            startCast();
            return false;
        }
        return true;
    }

    public boolean isCasting() {
        return castHost != null && castHost.isConnected();
    }

    /**
     * Pauses or resumes playback on the cast device. Next state is determined by state of cast device.
     *
     * @return {@code true} when a pause or play command was sent to the {@link CastHost},
     * {@code false} otherwise.
     */
    public boolean togglePlayback() {
        if (castHost != null && castHost.isConnected()) {
            // The choice uses the locally tracked castState, not a fresh query of the receiver; in
            // any other state, such as buffering or idle, no command is sent.
            if (castState == MediaStatus.PLAYER_STATE_PLAYING) {
                castHost.pause();
                return true;
            } else if (castState == MediaStatus.PLAYER_STATE_PAUSED) {
                castHost.play();
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the pogress of the given {@link SeekBar} to the duration of the currently loaded
     * {@link MediaInfo}. Only if the current media is playing or paused.
     *
     * @param seekBar Bar to caluclate the progress from
     */
    public void seekToProgress(SeekBar seekBar) {
        if (castHost != null && castHost.isConnected()) {

            // Progress becomes a whole percentage, truncated, and the position is that share of
            // the host's duration. For example, progress 259 of max 1000 gives 25.9, which is
            // truncated to 25, and a duration of 3600 then gives position 900.
            final int progress = (int) (seekBar.getProgress() / (float) seekBar.getMax() * 100);
            final double duration = castHost.getDuration();
            final int position = (int) (duration / 100D * progress);

            // While playing, play is sent before the seek; while paused, only the seek is sent, so
            // playback stays paused. In any other state the seek is dropped.
            if (castState == MediaStatus.PLAYER_STATE_PLAYING) {
                castHost.play();
                castHost.seekTo(position);
            } else if (castState == MediaStatus.PLAYER_STATE_PAUSED) {
                castHost.seekTo(position);
            }
        }
    }

    @Override
    public void onSessionStarted(@NonNull Session session, @NonNull String sessionId) {
        // Progress is shown and the listener hears of the cast start before it hears of the
        // session start.
        onCastStarted();
        sessionStarted = true;
        if (listener != null) {
            listener.notifySessionStarted();
        }
    }

    @Override
    public void onSessionStarting(@NonNull Session session) {

    }

    @Override
    public void onSessionStartFailed(@NonNull Session session, int errorCode) {
        // Only the error code FAILED resets the views and reaches the listener. Other codes are ignored.
        if (errorCode == CastStatusCodes.FAILED) {
            onCastStopped();
            if (listener != null) {
                listener.setConnected(false);
                listener.onError(errorCode);
            }
        }
    }

    @Override
    public void onSessionEnded(@NonNull Session session, int error) {
        onCastStopped();
    }

    @Override
    public void onSessionResumed(@NonNull Session session, boolean wasSuspended) {
        if (listener != null) {
            listener.setConnected(true);
        }
    }

    @Override
    public void onSessionResuming(@NonNull Session session, @NonNull String sessionId) {

    }

    @Override
    public void onSessionResumeFailed(@NonNull Session session, int errorCode) {
        // Same handling as a failed start: only FAILED is acted on.
        if (errorCode == CastStatusCodes.FAILED) {
            onCastStopped();
            if (listener != null) {
                listener.setConnected(false);
                listener.onError(errorCode);
            }
        }
    }
    @Override
    public void onSessionSuspended(@NonNull Session session, int reason) {
        if (listener != null) {
            listener.setConnected(false);
        }
    }

    @Override
    public void onSessionEnding(@NonNull Session session) {

    }

    @Override
    public void onMetadataUpdated() {
        if (castHost != null) {
            final MediaInfo currentMediaInfo = castHost.getCurrentMediaInfo();
            if (currentMediaInfo != null) {
                final JSONObject customData = currentMediaInfo.getCustomData();
                if (customData != null) {
                    final String epgId = customData.optString(EXTRAS_KEY_ID);
                    String assetId = customData.optString("assetId");

                    if (!TextUtils.isEmpty(epgId) && listener != null) {
                        final WatchType watchType = WatchType.fromValue(customData.optString("watchType"));
                        listener.onMediaInfoUpdated(epgId, assetId, watchType);
                    }
                }
                final MediaMetadata currentMediaMetadata = currentMediaInfo.getMetadata();
                if (currentMediaMetadata != null) {
                    final List<WebImage> images = currentMediaMetadata.getImages();
                    if (images != null && images.size() > 0) {
                        final Uri url = images.get(0).getUrl();
                        if (url != null) {
                            ImageLoader.with(getActivity()).load(url.toString()).into(channelImage);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStatusUpdated() {
        if (listener == null || !listener.hasActiveMedia()) {
            updateCastState();
        }
    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }

    @Override
    public void onAdBreakStatusUpdated() {

    }

    @Override
    public void onPreloadStatusUpdated() {

    }

    @Override
    public void onQueueStatusUpdated() {

    }

    /**
     * Replaces the listener. Null is allowed, and then each listener callback is skipped, because
     * every use checks for null.
     */
    public void setListener(CastListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the progress bar while keeping its space, hides the image and both texts, and clears
     * the background; onViewCreated must have run first.
     */
    public void resetViews() {
        progressBar.setVisibility(View.INVISIBLE);
        channelImage.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        programText.setVisibility(View.GONE);
        rootView.setBackgroundResource(0);
    }

    /**
     * Only sets the text and does not make it visible; without a listener the title is hidden
     * instead.
     */
    public void updateTitle() {
        if (listener != null) {
            programText.setText(listener.getProgramTitle());
        } else {
            programText.setVisibility(View.GONE);
        }
    }
    public boolean isProgressVisible() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    private void setProgressVisible(final boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the progress bar and marks the session started, so a later onCastStopped reports the
     * stop.
     */
    private void onCastStarted() {
        setProgressVisible(true);
        sessionStarted = true;
        if (listener != null) {
            listener.notifyCastStarted();
        }
    }

    private void onCastStopped() {
        resetViews();
        if (sessionStarted) {
            sessionStarted = false;
            if (listener != null) {
                listener.notifyCastStopped();
            }
        }
    }

    /**
     * A nested fragment counts as visible only when its parent is visible too.
     */
    private boolean isFragmentVisible() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            return isVisible();
        } else {
            return parentFragment.isVisible() && isVisible();
        }
    }

    /**
     * Copies the host's player state into castState and the views. Each case tells the listener
     * only when castState changes. After the switch the listener always gets the current
     * castState, plus a connected flag that is true only when the player is neither idle nor
     * buffering.
     */
    private void updateCastState() {

        if (castHost == null) {
            return;
        }

        final int playerState = castHost.getPlayerState();

        // While buffering, the background and hint stay as they are; every other state shows the
        // black casting screen with the device name.
        if (playerState != MediaStatus.PLAYER_STATE_BUFFERING) {
            rootView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.black));
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(getString(R.string.ccl_casting_to_device, castHost.getDeviceName()));
        }

        switch (playerState) {
            case MediaStatus.PLAYER_STATE_BUFFERING: {
                if (castState != MediaStatus.PLAYER_STATE_BUFFERING) {
                    castState = MediaStatus.PLAYER_STATE_BUFFERING;
                    setProgressVisible(true);
                    if (listener != null) {
                        listener.onCastStateChanged(castState);
                    }
                }
                break;
            }
            case MediaStatus.PLAYER_STATE_PLAYING: {
                if (castState != MediaStatus.PLAYER_STATE_PLAYING) {
                    castState = MediaStatus.PLAYER_STATE_PLAYING;
                    setProgressVisible(false);
                    if (listener != null) {
                        listener.onCastStateChanged(castState);
                    }
                }
                break;
            }
            // The progress bar is left as it is when paused.
            case MediaStatus.PLAYER_STATE_PAUSED: {
                if (castState != MediaStatus.PLAYER_STATE_PAUSED) {
                    castState = MediaStatus.PLAYER_STATE_PAUSED;
                    if (listener != null) {
                        listener.onCastStateChanged(castState);
                    }
                }
                break;
            }
            // For an idle player the host's idle reason decides what happens. Interrupted shows
            // progress. Canceled moves castState to idle only when the host is ready. Finished
            // tells the listener that playback ended. Any other reason changes nothing here.
            case MediaStatus.PLAYER_STATE_IDLE: {
                final int playbackState = castHost.getPlaybackState();
                switch (playbackState) {
                    case MediaStatus.IDLE_REASON_INTERRUPTED : {
                        setProgressVisible(true);
                        break;
                    }
                    case MediaStatus.IDLE_REASON_CANCELED : {
                        if (castHost.isReady() && castState != MediaStatus.PLAYER_STATE_IDLE) {
                            castState = MediaStatus.PLAYER_STATE_IDLE;
                            if (listener != null) {
                                listener.onCastStateChanged(castState);
                            }
                        }
                        break;
                    }
                    case MediaStatus.IDLE_REASON_FINISHED: {
                        if (listener != null) {
                            listener.notifyPlaybackFinished();
                        }
                        break;
                    }
                }
                break;
            }
        }

        if (listener != null) {
            listener.onCastStateChanged(castState);
            final boolean idle = playerState == MediaStatus.PLAYER_STATE_IDLE;
            final boolean buffering = playerState == MediaStatus.PLAYER_STATE_BUFFERING;
            listener.setConnected(!idle && !buffering);
        }
    }

}
