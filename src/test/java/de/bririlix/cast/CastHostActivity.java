/*
 * Hosts a CastFragment in a plain frame and answers its CastHost calls from the cast framework.
 * Every query and command goes through sessionManager() to the current CastSession and its
 * RemoteMediaClient, which client() looks up afresh on each call, so they follow whichever session
 * is current at that moment. Queries fall back to fixed values when no session exists, while
 * commands assume one. registerListeners and unregisterListeners share the registration field and
 * are meant as a pair, register first. OneItem plays the media the fragment casts and records what
 * it is told.
 */
package de.bririlix.cast;

import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import de.bririlix.lib.rest.WatchType;

import java.util.ArrayList;
import java.util.List;

/**
 * Example host of a CastFragment: an activity over the cast framework's session manager and the
 * current session's remote media client, casting one media item.
 */
public class CastHostActivity extends FragmentActivity implements CastHost {

    /** The one media item, and what the fragment tells about it. */
    public static class OneItem implements CastListener {
        /**
         * Every notification as text in arrival order, e.g. "connected false" followed by "error
         * 2100".
         */
        public final List<String> heard = new ArrayList<>();

        @Override public Uri getStreamUri() { return Uri.parse("http://localhost:8089/media/tatort.wav"); }
        @Override public CastUtil.MediaContentType getContentType() { return CastUtil.MediaContentType.MP4; }
        @Override public CharSequence getProgramTitle() { return "Tatort"; }
        @Override public String getImageUrl() { return ""; }
        @Override public String getSubtitle() { return "Krimi"; }
        @Override public WatchType getWatchType() { return WatchType.RESTART; }
        @Override public boolean isLive() { return true; }
        /**
         * Start position in ms that the fragment passes on when it loads the item.
         */
        @Override public long getPosition() { return 90_000; }
        @Override public String getKeyId() { return "ard-2026-12-13-3"; }
        @Override public String getAssetId() { return "ard-2026-12-13-3"; }
        @Override public String getLicenseUrl() { return ""; }
        @Override public boolean hasActiveMedia() { return false; }
        @Override public void notifySessionStarted() { heard.add("session started"); }
        @Override public void notifyCastStarted() { heard.add("cast started"); }
        @Override public void notifyCastStopped() { heard.add("cast stopped"); }
        @Override public void notifyPlaybackFinished() { heard.add("playback finished"); }
        @Override public void setConnected(boolean connected) { heard.add("connected " + connected); }
        @Override public void onError(int errorCode) { heard.add("error " + errorCode); }
        @Override public void onCastStateChanged(int playerState) { heard.add("state " + playerState); }
        @Override public void onMediaInfoUpdated(String keyId, String assetId, WatchType watchType) {
            heard.add("media " + keyId + " " + watchType);
        }
    }

    public CastFragment castFragment;
    public final OneItem item = new OneItem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The fragment transaction needs a container id; android.R.id.content + 1 differs from the
        // window's own content frame id.
        content.setId(android.R.id.content + 1);
        setContentView(content);
        castFragment = new CastFragment();
        castFragment.setListener(item);
        // commitNow adds the fragment synchronously, so it is in the fragment manager before
        // onCreate returns rather than after a pending transaction runs.
        getSupportFragmentManager().beginTransaction().add(content.getId(), castFragment).commitNow();
    }

    /** The cast framework's session manager; the device's Play Services run it. */
    protected SessionManager sessionManager() {
        // Subclasses override this to run without a device; every other method here reaches the
        // framework only through it.
        return CastContext.getSharedInstance(this).getSessionManager();
    }

    /**
     * Null when there is no current cast session; the queries check for that, the commands do not.
     */
    private RemoteMediaClient client() {
        CastSession session = sessionManager().getCurrentCastSession();
        return session != null ? session.getRemoteMediaClient() : null;
    }

    /** Gives a session that starts or resumes after the fragment came its media listener. */
    private static class MediaListenerRegistration implements SessionManagerListener<CastSession> {
        /**
         * The fragment's media listener, added to the client of each session that starts or
         * resumes.
         */
        final RemoteMediaClient.Listener mediaListener;

        MediaListenerRegistration(RemoteMediaClient.Listener mediaListener) { this.mediaListener = mediaListener; }

        /**
         * A session started after registerListeners brings its own client, so the listener is
         * added to it here; otherwise that session would report no media status to the fragment.
         */
        @Override public void onSessionStarted(CastSession session, String id) { session.getRemoteMediaClient().addListener(mediaListener); }
        /**
         * A resumed session gets the listener in the same way.
         */
        @Override public void onSessionResumed(CastSession session, boolean suspended) { session.getRemoteMediaClient().addListener(mediaListener); }
        @Override public void onSessionStarting(CastSession session) { }
        @Override public void onSessionStartFailed(CastSession session, int error) { }
        @Override public void onSessionEnding(CastSession session) { }
        @Override public void onSessionEnded(CastSession session, int error) { }
        @Override public void onSessionResuming(CastSession session, String id) { }
        @Override public void onSessionResumeFailed(CastSession session, int error) { }
        @Override public void onSessionSuspended(CastSession session, int reason) { }
    }

    /**
     * Set by registerListeners and read by unregisterListeners, so the same instance is removed
     * that was added.
     */
    private MediaListenerRegistration registration;

    @Override
    public void registerListeners(SessionManagerListener<Session> sessionListener, RemoteMediaClient.Listener mediaListener) {
        // The fragment hears every session kind through Session.class, while the registration only
        // needs cast sessions.
        sessionManager().addSessionManagerListener(sessionListener, Session.class);
        registration = new MediaListenerRegistration(mediaListener);
        sessionManager().addSessionManagerListener(registration, CastSession.class);
        // A session already running at registration fires no later start event, so its client gets
        // the media listener now.
        if (client() != null) {
            client().addListener(mediaListener);
        }
    }

    @Override
    public void unregisterListeners(SessionManagerListener<Session> sessionListener, RemoteMediaClient.Listener mediaListener) {
        sessionManager().removeSessionManagerListener(sessionListener, Session.class);
        sessionManager().removeSessionManagerListener(registration, CastSession.class);
        // Only the current session's client is reached.
        if (client() != null) {
            client().removeListener(mediaListener);
        }
    }

    @Override
    public boolean isConnected() {
        CastSession session = sessionManager().getCurrentCastSession();
        return session != null && session.isConnected();
    }

    @Override
    public int getPlayerState() {
        // Without a client the state is PLAYER_STATE_UNKNOWN rather than idle.
        return client() != null ? client().getPlayerState() : MediaStatus.PLAYER_STATE_UNKNOWN;
    }

    @Override
    public int getPlaybackState() {
        // Hands the client's idle reason to the fragment as the playback state; IDLE_REASON_NONE
        // without a client.
        return client() != null ? client().getIdleReason() : MediaStatus.IDLE_REASON_NONE;
    }

    @Override
    public boolean isReady() {
        // Ready only once the client has received a media status, not merely when a session
        // exists.
        return client() != null && client().getMediaStatus() != null;
    }

    @Override
    public String getDeviceName() {
        // Unlike the queries above, this dereferences the current session without a null check, so
        // it needs a running session.
        return sessionManager().getCurrentCastSession().getCastDevice().getFriendlyName();
    }

    @Override
    public MediaInfo getCurrentMediaInfo() {
        return client() != null ? client().getMediaInfo() : null;
    }

    @Override
    public void startCasting(MediaInfo mediaInfo, long positionMs) {
        // Loads at positionMs and starts playing at once through autoplay.
        client().load(new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setCurrentTime(positionMs)
                .setAutoplay(true).build());
    }

    @Override
    public void play() {
        // play, pause, seekTo and getDuration call client() unchecked and so need a current
        // session.
        client().play();
    }

    @Override
    public void pause() {
        client().pause();
    }

    @Override
    public void seekTo(long positionMs) {
        // Seeks to an absolute position in ms.
        client().seek(new MediaSeekOptions.Builder().setPosition(positionMs).build());
    }

    @Override
    public long getDuration() {
        // The stream duration reported by the client, in ms.
        return client().getStreamDuration();
    }
}
