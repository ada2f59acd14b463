/*
 * Drives a CastFragment through CastHostActivity subclasses instead of a real cast device. Host
 * answers every CastHost call from fields the test sets, and records each command it is asked to
 * send as text in sent, so tests compare the fragment's decisions against that list. DeviceHost
 * keeps the real host logic but swaps in a session manager and a remote media client that capture
 * the listeners added to them. Each test builds a fresh activity through Robolectric's setup,
 * which runs the host's onCreate and attaches the fragment before any assertion.
 */
package de.bririlix.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.internal.zzap;

import de.bririlix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cast jobs through the example host, with the device's state set by the test. */
@RunWith(RobolectricTestRunner.class)
public class CastFragmentTest {

    /** The example host, its cast framework replaced by the state the test sets. */
    public static class Host extends CastHostActivity {
        /**
         * Read by isConnected; a test sets it false to see togglePlayback refuse.
         */
        boolean connected = true;
        /**
         * Stays idle through the first load; tests later set it to paused or playing and then call
         * onStatusUpdated so the fragment rereads it.
         */
        int playerState = MediaStatus.PLAYER_STATE_IDLE;
        /**
         * Returned by getPlaybackState, so the fragment sees the idle reason the test sets rather
         * than asking a remote client.
         */
        int idleReason = MediaStatus.IDLE_REASON_NONE;
        /**
         * What the device reports as loaded; startCasting writes it, and a test copies it into a
         * second host to act as a device already holding the item.
         */
        MediaInfo deviceMedia;
        /**
         * Commands in the order they were sent, e.g. "load 90000" or "seek 60000".
         */
        final List<String> sent = new ArrayList<>();

        /**
         * Empty, so nothing is registered with a framework; tests call the fragment's callbacks
         * directly.
         */
        @Override public void registerListeners(SessionManagerListener<Session> s, RemoteMediaClient.Listener m) { }
        @Override public void unregisterListeners(SessionManagerListener<Session> s, RemoteMediaClient.Listener m) { }
        @Override public boolean isConnected() { return connected; }
        @Override public int getPlayerState() { return playerState; }
        @Override public int getPlaybackState() { return idleReason; }
        @Override public boolean isReady() { return true; }
        @Override public String getDeviceName() { return "Wohnzimmer"; }
        @Override public MediaInfo getCurrentMediaInfo() { return deviceMedia; }
        /**
         * Storing the info makes a later getCurrentMediaInfo return what was loaded, as a device
         * would.
         */
        @Override public void startCasting(MediaInfo info, long position) { deviceMedia = info; sent.add("load " + position); }
        @Override public void play() { sent.add("play"); }
        @Override public void pause() { sent.add("pause"); }
        @Override public void seekTo(long position) { sent.add("seek " + position); }
        /**
         * Fixed at 120000 ms; seekToProgress scales the bar's progress against it.
         */
        @Override public long getDuration() { return 120_000; }
    }

    /** The example host itself, over a device whose cast sessions the test starts. */
    public static class DeviceHost extends CastHostActivity {
        /**
         * Filled by the overridden addListener, so the test sees exactly which media listeners
         * were attached and how often.
         */
        final List<RemoteMediaClient.Listener> mediaListeners = new ArrayList<>();
        /**
         * Only addListener is overridden, so listeners are captured instead of reaching a device.
         */
        final RemoteMediaClient client = new RemoteMediaClient(new zzap(null)) {
            @Override public void addListener(RemoteMediaClient.Listener listener) { mediaListeners.add(listener); }
        };
        /**
         * Captured session listeners; the test calls onSessionStarted on each to act out a session
         * that starts after registration.
         */
        final List<SessionManagerListener<Session>> sessionListeners = new ArrayList<>();
        /**
         * Null until the test sets it, so at setup client() finds no session and registerListeners
         * attaches no media listener.
         */
        CastSession current;
        final SessionManager device = new SessionManager(null, this) {
            @Override public CastSession getCurrentCastSession() { return current; }
            @SuppressWarnings("unchecked")
            @Override public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
                // The unchecked cast lets the CastSession-typed and the Session-typed listeners
                // share one list, since the host registers both kinds.
                sessionListeners.add((SessionManagerListener<Session>) listener);
            }
        };

        /**
         * Replaces the shared CastContext lookup, which needs the device's cast module, with the
         * stub above.
         */
        @Override protected SessionManager sessionManager() { return device; }
    }

    @Test
    public void castOptionsComeFromTheManifestAndALaterSessionReachesTheFragment() {
        try {
            // Under Robolectric this may throw after the cast options are read; only the
            // missing-module failure is accepted.
            CastContext.getSharedInstance(RuntimeEnvironment.getApplication());
        } catch (RuntimeException e) {
            // the framework read the options; only the device's cast module is missing here
            assertTrue(e.getMessage(), e.getMessage().contains("No acceptable module com.google.android.gms.cast.framework.dynamite"));
        }

        // After setup the fragment has registered its listeners but no session exists yet, so no
        // media listener was attached.
        DeviceHost host = Robolectric.buildActivity(DeviceHost.class).setup().get();
        assertTrue(host.mediaListeners.isEmpty());
        // The session hands out the capturing client, so the registration's addListener call
        // becomes visible.
        host.current = new CastSession(host, "cast", "s1", new CastOptionsProvider().getCastOptions(host), null) {
            @Override public RemoteMediaClient getRemoteMediaClient() { return host.client; }
        };
        // Iterates over a copy so a listener that registers further listeners during the callback
        // cannot disturb the loop.
        for (SessionManagerListener<Session> listener : new ArrayList<>(host.sessionListeners)) {
            listener.onSessionStarted(host.current, "s1");
        }
        // Exactly one entry: the late session's client got the fragment as media listener once,
        // through MediaListenerRegistration.
        assertEquals(Arrays.asList(host.castFragment), host.mediaListeners);
        // The fragment's own session listener ran as well and told the item.
        assertTrue(host.item.heard.contains("session started"));
    }

    private Host host() {
        // setup runs create, start and resume, so the fragment is attached and has registered its
        // listeners.
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void startingACastLoadsTheItemOrAdoptsTheDevicesOwn() throws Exception {
        Host host = host();
        // Returning false leaves back handling to the activity; by then the item was loaded once
        // at its position of 90000 ms.
        assertFalse(host.castFragment.onBackPressed());

        assertEquals(Arrays.asList("load 90000"), host.sent);
        // The custom data sent with the load carries the item's key id, watch type, a restart flag
        // and licenseUrl as JSON null.
        JSONObject custom = host.deviceMedia.getCustomData();
        assertEquals("ard-2026-12-13-3", custom.getString("castfragment.EXTRAS_KEY_ID"));
        assertEquals("RESTART", custom.getString("watchType"));
        assertTrue(custom.getBoolean("isRestart"));
        assertTrue(custom.isNull("licenseUrl"));
        // The hint names the device that getDeviceName reports.
        assertEquals("Wird auf Wohnzimmer wiedergegeben",
                ((TextView) host.findViewById(R.id.fragment_cast_tv_hint)).getText().toString());
        assertTrue(host.item.heard.contains("cast started"));

        Host again = host();
        again.deviceMedia = host.deviceMedia;
        again.playerState = MediaStatus.PLAYER_STATE_PLAYING;
        again.castFragment.onBackPressed();
        // The device already plays the same media, so the fragment adopts it: nothing is sent, the
        // device's state reaches the item and the progress view stays hidden.
        assertTrue(again.sent.isEmpty());
        assertTrue(again.item.heard.contains("state " + MediaStatus.PLAYER_STATE_PLAYING));
        assertFalse(again.castFragment.isProgressVisible());
    }

    @Test
    public void togglingAndSeekingFollowTheDevicesState() {
        Host host = host();
        // Starts the cast with one load, then clears the record so only toggle and seek commands
        // remain.
        host.castFragment.onBackPressed();
        host.sent.clear();

        // playerState is still idle, yet this toggle sends pause: right after the load the
        // fragment counts playback as running.
        assertTrue(host.castFragment.togglePlayback());
        SeekBar bar = new SeekBar(host);
        bar.setMax(60);
        bar.setProgress(30);
        // Progress 30 of max 60 is half of 120000 ms, giving seek 60000; since the toggle paused,
        // play is sent before the seek.
        host.castFragment.seekToProgress(bar);
        assertEquals(Arrays.asList("pause", "play", "seek 60000"), host.sent);

        host.playerState = MediaStatus.PLAYER_STATE_PAUSED;
        host.castFragment.onStatusUpdated();
        host.sent.clear();
        // With the device reported paused, the toggle sends play and the following seek needs no
        // extra play.
        assertTrue(host.castFragment.togglePlayback());
        host.castFragment.seekToProgress(bar);
        assertEquals(Arrays.asList("play", "seek 60000"), host.sent);

        host.connected = false;
        // Without a connection the toggle sends nothing and returns false.
        assertFalse(host.castFragment.togglePlayback());

        host.playerState = MediaStatus.PLAYER_STATE_IDLE;
        host.idleReason = MediaStatus.IDLE_REASON_FINISHED;
        host.castFragment.onStatusUpdated();
        // Idle with the finished reason is passed on to the item as finished playback.
        assertTrue(host.item.heard.contains("playback finished"));
    }

    @Test
    public void failedStartsAndEndsResetTheViews() {
        Host host = host();
        host.castFragment.onSessionStarted(null, "s1");
        host.castFragment.onBackPressed();
        // After error 2005 the hint stays visible, whereas error 2100 below resets the views.
        host.castFragment.onSessionStartFailed(null, 2005);
        assertEquals(View.VISIBLE, host.findViewById(R.id.fragment_cast_tv_hint).getVisibility());

        host.item.heard.clear();
        host.castFragment.onSessionStartFailed(null, 2100);
        assertEquals(View.GONE, host.findViewById(R.id.fragment_cast_tv_hint).getVisibility());
        // A failed start stops the cast, then reports the disconnection and the code, in that
        // order.
        assertEquals(Arrays.asList("cast stopped", "connected false", "error 2100"), host.item.heard);
        host.item.heard.clear();
        host.castFragment.onSessionResumeFailed(null, 2100);
        // The cast is already stopped, so a failed resume only reports the disconnection and the
        // code.
        assertEquals(Arrays.asList("connected false", "error 2100"), host.item.heard);

        host.castFragment.onSessionStarted(null, "s2");
        host.item.heard.clear();
        host.castFragment.onSessionEnded(null, 0);
        host.castFragment.onSessionEnded(null, 0);
        // Two ends yield a single "cast stopped"; the second end finds nothing running.
        assertEquals(Arrays.asList("cast stopped"), host.item.heard);
        assertEquals(View.GONE, host.findViewById(R.id.fragment_cast_tv_program).getVisibility());
    }
}
