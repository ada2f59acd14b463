/*
 * Drives the trailer player activity under Robolectric against the Backend rule's local server,
 * and checks playback, the controls, audio focus, the pre-roll choice, recreation and error
 * handling. Each test builds the activity from an intent made by trailer(), which points the asset
 * at a media file on that server. player() then reaches the real player through the fragment that
 * holds it, so assertions read its actual state. Most outcomes are read back as log lines through
 * Backend.logged, which is why setUp clears ShadowLog before each test. Tests that never drive the
 * activity to stop release the player themselves, so its playback cannot run on into the next
 * test.
 */
package de.bririlix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;

import de.bririlix.Backend;
import de.bririlix.R;
import de.bririlix.data.DataManager;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.exoplayer.ExoPlayerFragment;
import de.bririlix.mvp.model.Asset;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * Supplies the local server that every trailer and ad URL below is built from; the log checks
     * and waits are static helpers on the same class.
     */
    @Rule
    public Backend backend = new Backend();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so that the log checks, and the counts of matching lines in some tests, see only
        // what this test produced.
        ShadowLog.clear();
    }

    /**
     * Builds the launch intent with an asset whose trailer URL is the server's media path plus the
     * given file name; the test using missing.mp4 expects playback of that URL to fail.
     */
    private Intent trailer(String media) {
        return new Intent(app, VideoPlayerActivity.class).putExtra("de.bririlix.EXTRA_ASSET",
                new Asset("zdf-1", "Der Alte", backend.server.getBaseUrl() + "media/" + media));
    }

    /**
     * Finds the fragment placed in the player container and returns its player, so the test can
     * compare the player's own state with what the activity reports.
     */
    private static SimpleExoPlayer player(VideoPlayerActivity activity) {
        return ((ExoPlayerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_video_player_frg_player)).getPlayer();
    }

    @Test
    public void playsTheTrailerToItsEndAndCloses() {
        // setup() runs create through resume, so playback starts as it would on screen and the
        // start events are logged.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, trailer("trailer.wav"))
                .setup().get();
        SimpleExoPlayer player = player(activity);
        assertEquals(backend.server.getBaseUrl() + "media/trailer.wav",
                player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
        assertTrue(Backend.logged("event video/trailer_play_noblock: "));
        assertTrue(Backend.logged("IOL VideoPlay tvs_android/trailerplay"));
        assertTrue(Backend.logged("track screen VIDEO_PLAYER"));

        // Blocks until the trailer has played out and the activity has finished itself; the end
        // event below must then report position 10000 ms.
        Backend.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The matching lines are counted rather than only looked for, because the start event must
        // be tracked exactly once for a single play-through.
        int starts = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            starts += item.msg.equals("track TRAILER_STARTED in VIDEO_PLAYER: zdf-1 \"Der Alte\" ads=true") ? 1 : 0;
        }
        assertEquals(1, starts);
        assertTrue(Backend.logged("track TRAILER_ENDED in VIDEO_PLAYER: zdf-1 \"Der Alte\" ads=true position=10000"));
    }

    @Test
    public void closeMenuItemClosesThePlayer() {
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, trailer("trailer.wav"))
                .setup().get();
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.video_player_controls_tb_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_player_navigation_close, 0);
        assertTrue(activity.isFinishing());
        // No stop follows the finish here, so the player is released by hand: its start must not reach the next test.
        player(activity).release();
    }

    @Test
    public void controlsActOnThePlayer() {
        // Only create() runs, so the activity is never started or stopped, and the test must
        // release the player at the end.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                trailer("trailer.wav")).create();
        VideoPlayerActivity activity = controller.get();
        SimpleExoPlayer player = player(activity);

        activity.pause();
        assertFalse(player.getPlayWhenReady());
        assertTrue(Backend.logged("IOL VideoPause tvs_android/trailerpause"));
        // A seek made while paused must still move the reported position to 4000 ms.
        activity.seekTo(4_000);
        assertEquals(4_000, activity.getCurrentPosition());
        activity.start();
        assertTrue(player.getPlayWhenReady());
        assertTrue(activity.isPlaying());
        player.release();
    }

    @Test
    public void audioFocusDucksPausesAndCloses() {
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, trailer("trailer.wav"))
                .create().get();
        SimpleExoPlayer player = player(activity);

        // A transient loss that allows ducking lowers the volume to 0.3 and a gain restores 1.0. A
        // plain transient loss pauses without closing, and only a permanent loss finishes the
        // activity.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.3f, player.getVolume(), 0.001);
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, player.getVolume(), 0.001);
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.getPlayWhenReady());
        assertFalse(activity.isFinishing());
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumAndBlockingItemsSkipThePreRoll() {
        // The first video of this item sets blockAds to 1. Together with the cinema flag, this
        // must skip the pre-roll request and log the blocking event with broadcaster, title and
        // asset id.
        DOBroadcastEntity blocking = new Gson().fromJson("{\"id\":7,\"assetId\":\"zdf-1\",\"title\":\"Der Alte\","
                + "\"broadcasterName\":\"ZDF\",\"videos\":[{\"blockAds\":1}]}", DOBroadcastEntity.class);
        Robolectric.buildActivity(VideoPlayerActivity.class, trailer("trailer.wav")
                .putExtra("de.bririlix.EXTRA_TRACK_N_AD_ITEM", blocking).putExtra("de.bririlix.EXTRA_IS_CINEMA", true))
                .create();
        assertTrue(Backend.logged("event video/trailer_play_block: ZDF | Der Alte | zdf-1"));
        assertFalse(Backend.logged("no pre-roll"));

        // Premium also skips the pre-roll. The flag is turned off again afterwards because
        // getInstance hands out the instance that the next step and later tests read.
        DataManager.getInstance(app).setPremium(true);
        ShadowLog.clear();
        Robolectric.buildActivity(VideoPlayerActivity.class, trailer("trailer.wav")).create();
        assertTrue(Backend.logged("event video/trailer_play_premium_noblock: "));
        assertFalse(Backend.logged("no pre-roll"));

        DataManager.getInstance(app).setPremium(false);
        ShadowLog.clear();
        // With neither premium nor blocking, the cinema flag picks the CinemaDetail section for
        // the pre-roll request. When the server has no pre-roll, the full request URL is logged.
        Robolectric.buildActivity(VideoPlayerActivity.class, trailer("trailer.wav")
                .putExtra("de.bririlix.EXTRA_IS_CINEMA", true)).create();
        assertTrue(Backend.logged("no pre-roll from " + backend.server.getBaseUrl()
                + "ads/preroll?section=CinemaDetail&device=phone"));
    }

    @Test
    public void recreatedPlayerResumesItsTrailer() {
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                trailer("trailer.wav")).create().start();
        // recreate() destroys and rebuilds the activity; exactly one trailer_play event across
        // both instances shows that the new instance carries on instead of requesting the trailer
        // again.
        controller.recreate();
        int requests = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            requests += item.msg.startsWith("event video/trailer_play") ? 1 : 0;
        }
        assertEquals(1, requests);
    }

    @Test
    public void missingAssetOrBrokenTrailerCloses() {
        // An intent without the asset extra must close at once and show the unknown-data error
        // toast.
        VideoPlayerActivity empty = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(app.getString(R.string.error_nodata_unknown), ShadowToast.getTextOfLatestToast());

        VideoPlayerActivity broken = Robolectric.buildActivity(VideoPlayerActivity.class, trailer("missing.mp4"))
                .setup().get();
        // After the player error the trailer is retried before the activity gives up and finishes,
        // so the test waits for the finish instead of checking at once.
        Backend.waitFor(broken::isFinishing);
        assertTrue(broken.isFinishing());
        assertTrue(Backend.logged("retrying after player error"));
    }
}
