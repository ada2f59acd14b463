/*
 * Declares what a cast screen needs from its hosting activity. Session and remote-media listeners
 * are registered and removed as a pair. The remaining methods read the connection, player and idle
 * state, and send media and transport commands to the receiver.
 */
package de.bririlix.cast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * The activity that hosts a CastFragment: its way to the cast session and the device's player.
 */
public interface CastHost {

    void registerListeners(SessionManagerListener<Session> sessionListener, RemoteMediaClient.Listener mediaListener);

    void unregisterListeners(SessionManagerListener<Session> sessionListener, RemoteMediaClient.Listener mediaListener);

    boolean isConnected();

    /**
     * A MediaStatus.PLAYER_STATE_* value.
     */
    int getPlayerState();

    /**
     * Why the player is idle: a MediaStatus.IDLE_REASON_* value.
     */
    int getPlaybackState();

    boolean isReady();

    String getDeviceName();

    MediaInfo getCurrentMediaInfo();

    /**
     * Starts the given media at the position, in milliseconds like seekTo.
     */
    void startCasting(MediaInfo mediaInfo, long positionMs);

    void play();

    void pause();

    void seekTo(long positionMs);

    /**
     * In milliseconds.
     */
    long getDuration();
}
