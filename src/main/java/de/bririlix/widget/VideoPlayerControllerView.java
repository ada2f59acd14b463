/*
 * Draws an overlay of playback controls over a video: a top bar holding a toolbar, a minimize
 * button and two labels, and a bottom bar holding play/pause, fullscreen, a seek bar and time
 * labels. Every user action is forwarded to a PlaybackControl supplied through
 * setMediaPlayerControl, and button states are refreshed afterwards. These actions can come from
 * key presses, clicks, toolbar menu items, taps or seek-bar drags. A Handler runs two message
 * loops: a delayed fade-out that calls hide, and a progress refresh that re-reads position and
 * duration about every half second. The controlsVisible and seeking flags are shared by these
 * paths and decide whether the progress loop reschedules itself.
 */
package de.bririlix.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;

import de.bririlix.R;
import de.bririlix.cast.CastManager;
import de.bririlix.helper.FeatureChecks;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoPlayerControllerView extends FrameLayout implements View.OnClickListener, Toolbar.OnMenuItemClickListener
{

    /**
     * Callbacks this view uses to drive and query the player. Positions and durations are treated
     * as milliseconds by the seek-bar maths and formatTime. getBufferPercentage is multiplied by
     * ten onto the seek bar's 0 to 1000 range.
     */
    public interface PlaybackControl
    {

        void start();

        void pause();

        void close();

        void toggleFullscreen();

        boolean canPlayPause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        void onSeekFinished(SeekBar seekBar);

        boolean isPlaying();

        int getBufferPercentage();

        boolean isSeekable();

        boolean isLive();

        boolean isFullscreen();

        /**
         * A true result makes hide do nothing, so the controls stay up.
         */
        boolean isBusy();

        /**
         * A true result makes showForTimeout return without showing anything or scheduling any
         * message.
         */
        boolean isAnimating();

        void minimize();
    }

    /**
     * Null until setMediaPlayerControl is called. Most methods return early while it is null, and
     * the handler drops every message.
     */
    private PlaybackControl mediaPlayer;

    private View topControls;
    private View bottomControls;
    private View playPauseButton;
    private Toolbar toolbar;
    private View fullscreenButton;
    private View minimizeButton;

    private TextView topLeftText;
    private TextView topRightText;
    private TextView endTimeText;
    private TextView currentTimeText;
    /**
     * Shared buffer behind formatter. formatTime empties it before each format, so only the newest
     * text is returned.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private SeekBar seekBar;
    /**
     * True from the moment showForTimeout slides the bars in until hide. It gates clicks and the
     * progress loop.
     */
    private boolean controlsVisible;
    /**
     * True while the user drags the seek bar. updateProgress then leaves every view alone, so the
     * thumb follows the finger.
     */
    private boolean seeking;

    private Animation slideInTop;
    private Animation slideOutTop;
    private Animation slideInBottom;
    private Animation slideOutBottom;

    /**
     * Set by inflateControls. The two update*State methods do nothing while it is null.
     */
    private View rootView = null;

    private GestureDetectorCompat gestureDetector;
    private Context context;

    /**
     * Created in a field initializer, so the no-argument Handler binds to the looper of the thread
     * that constructs the view, and both message types run there.
     */
    private Handler handler = new ControllerHandler(this);

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStartTrackingTouch(SeekBar bar)
        {
            // Keeps the controls up for an hour during the drag. showForTimeout queues a progress
            // message, and the removeMessages below runs after it so that message is cancelled
            // too.
            showForTimeout((int) TimeUnit.HOURS.toMillis(1));
            seeking = true;
            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
        {
            if (mediaPlayer == null) {
                return;
            }

            // Only user drags update the label here; updateProgress sets the time text itself when
            // it moves the bar.
            if (!fromuser) {
                return;
            }

            // The bar runs from 0 to 1000, so progress is per-mille of duration. For example, 250
            // on a 120000 ms video gives 30000 ms, shown as 00:30 while dragging, without seeking
            // yet.
            long newprogress = (mediaPlayer.getDuration() * progress) / TimeUnit.SECONDS.toMillis(1);
            if (currentTimeText != null) {
                currentTimeText.setText(formatTime((int) newprogress));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar)
        {
            if (mediaPlayer == null) {
                return;
            }

            long newposition = (mediaPlayer.getDuration() * bar.getProgress()) / TimeUnit.SECONDS.toMillis(1);
            // The real seek happens only when the drag ends, using the same per-mille conversion
            // as onProgressChanged.
            mediaPlayer.seekTo((int) newposition);
            mediaPlayer.onSeekFinished(bar);

            // Must be cleared before updateProgress, which returns early while seeking is true and
            // would leave the old position shown.
            seeking = false;
            updateProgress();
            updatePlayPauseState();
            showForTimeout(3000);

            // Send continuous update messages
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    };

    public VideoPlayerControllerView(Context context)
    {
        this(context, null);
    }

    public VideoPlayerControllerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The context field must be set before inflateControls, which reads it. show must come last
     * because setVisible uses the bound bars and the loaded animations. Messages that fire before
     * a player is set are dropped, so without a player the bars stay shown.
     */
    public VideoPlayerControllerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        this.context = context;

        gestureDetector = new GestureDetectorCompat(this.context, new GestureListener());

        inflateControls();
        loadAnimations();

        show();
    }

    /**
     * Shows the top bar when at least one of its four children is visible, and collapses it with
     * GONE when none is.
     */
    private void updateTopControlsVisibility()
    {
        boolean visible = false;

        if (topControls != null) {

            if (minimizeButton != null && minimizeButton.getVisibility() == VISIBLE) {
                visible = true;
            }

            if (toolbar != null && toolbar.getVisibility() == VISIBLE) {
                visible = true;
            }

            if (topLeftText != null && topLeftText.getVisibility() == VISIBLE) {
                visible = true;
            }

            if (topRightText != null && topRightText.getVisibility() == VISIBLE) {
                visible = true;
            }

            topControls.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Picks pause or start from the player's own isPlaying answer, then syncs the button's
     * selected state.
     */
    private void togglePlayPause()
    {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }

        updatePlayPauseState();
    }

    private void closePlayer()
    {
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.close();
    }

    private void toggleFullscreen()
    {
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.toggleFullscreen();
        // Re-reads isFullscreen after the toggle, so the button's selected state matches the
        // player.
        updateFullscreenState();
    }

    private void minimizePlayer()
    {
        if (mediaPlayer == null) {
            return;
        }

        mediaPlayer.minimize();
        updateFullscreenState();
    }


    private void loadAnimations()
    {
        slideInTop = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
        slideOutTop = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);

        slideInBottom = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
        slideOutBottom = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom);
    }

    /**
     * Pushes position, duration and buffer level into the seek bar, time labels and play/pause
     * visibility. It returns the position so the handler can time the next tick. With no player,
     * or during a drag, it returns 0 and touches no view.
     */
    private long updateProgress()
    {
        if (mediaPlayer == null || seeking) {
            return 0;
        }

        long position = mediaPlayer.getCurrentPosition();
        long duration = mediaPlayer.getDuration();
        boolean seekEnabled = duration > 0;

        //SeekBar
        if (seekBar != null) {
            // A duration of zero or less disables the bar. Live streams get INVISIBLE, which keeps
            // the bar's layout space, while the time labels below use GONE.
            seekBar.setVisibility((seekEnabled && !mediaPlayer.isLive()) ? View.VISIBLE : View.INVISIBLE);
            seekBar.setEnabled(seekEnabled);
            seekBar.getThumb().setAlpha(255);

            //progress
            if (seekEnabled) {
                // Position as per-mille of duration: 30000 of 120000 ms gives 250 out of the
                // maximum of 1000 set in bindViews.
                long pos = (TimeUnit.SECONDS.toMillis(1) * position) / duration;
                seekBar.setProgress((int) pos);
            }
            //secondary progress
            int percent = mediaPlayer.getBufferPercentage();
            // A buffer percentage of 50 becomes 500, half of the 1000 range.
            seekBar.setSecondaryProgress(percent * 10);
        }

        //end time
        if (endTimeText != null) {
            endTimeText.setVisibility((seekEnabled && mediaPlayer.isSeekable()) ? VISIBLE : GONE);
            endTimeText.setText(formatTime(duration));
        }
        //current time
        if (currentTimeText != null) {
            currentTimeText.setVisibility((seekEnabled && mediaPlayer.isSeekable()) ? VISIBLE : GONE);
            currentTimeText.setText(formatTime(position));
        }

        if (playPauseButton != null) {
            final boolean canPlayPause = mediaPlayer.canPlayPause();
            playPauseButton.setVisibility(canPlayPause ? View.VISIBLE : View.GONE);
        }

        return position;
    }

    /**
     * Show and hide the controller with the animations
     *
     * @param visible true if the controller is going to be shown
     */
    private void setVisible(boolean visible)
    {
        // Only starts the slide animations; both bars are used without null checks, so the layout
        // must provide them.
        topControls.startAnimation(visible ? slideInTop : slideOutTop);
        bottomControls.startAnimation(visible ? slideInBottom : slideOutBottom);
    }

    /**
     * Without a player every key is consumed, volume keys included. Media keys act only on the
     * first ACTION_DOWN without repeats. They still return true for repeats and ACTION_UP, so
     * those never reach super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (mediaPlayer == null) {
            return true;
        }

        int keyCode = event.getKeyCode();
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
            keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
            keyCode == KeyEvent.KEYCODE_SPACE) {

            if (uniqueDown) {
                togglePlayPause();
                showForTimeout(3000);
                if (playPauseButton != null) {
                    playPauseButton.requestFocus();
                }
            }

            return true;

        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {

            // Play and pause keys act only when they change the state, unlike the toggle keys
            // above.
            if (uniqueDown && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                updatePlayPauseState();
                showForTimeout(3000);
            }

            return true;

        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                   || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {

            if (uniqueDown && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlayPauseState();
                showForTimeout(3000);
            }

            return true;

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                   || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                   || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {

            // Volume keys are handled by the system
            return super.dispatchKeyEvent(event);

        } else if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) && mediaPlayer.isFullscreen()) {

            if (uniqueDown) {
                toggleFullscreen();
            }

            return true;

        } else {

            // Any other key shows the controls for 3 seconds before normal dispatch.
            showForTimeout(3000);
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onClick(View v)
    {
        // A click that arrives while the bars are hidden does nothing.
        if (!controlsVisible) {
            return;
        }

        switch (v.getId()) {

            case R.id.video_player_controls_iv_playpause: {

                togglePlayPause();
                showForTimeout(3000);
                break;
            }
            case R.id.video_player_controls_iv_minimize: {

                // Minimize does not restart the fade-out timer, unlike the other two buttons.
                minimizePlayer();
                break;
            }
            case R.id.video_player_controls_iv_fullscreen: {

                toggleFullscreen();
                showForTimeout(3000);
                break;
            }
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event)
    {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(VideoPlayerControllerView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VideoPlayerControllerView.class.getName());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Only the close item is handled here. Any other item returns false, marking it as
        // unhandled.
        switch (item.getItemId()) {

            case R.id.menu_player_navigation_close: {

                closePlayer();
                return true;
            }

            default: {
                return false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches go only to the gesture detector, whose result decides whether this view consumes
        // the event.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev)
    {
        // Trackball motion shows the controls but is not consumed.
        showForTimeout(3000);
        return false;
    }

    /**
     * Passes the state to the play/pause button and the seek bar. updateProgress later sets the
     * seek bar's enabled state again from the duration alone.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    /**
     * Only stores the player and syncs the two button states; visibility and the pending messages
     * stay as they are.
     */
    public void setMediaPlayerControl(PlaybackControl player)
    {
        mediaPlayer = player;

        updatePlayPauseState();
        updateFullscreenState();
    }

    /**
     * Show the fullscreen button.
     */
    public void setShowFullscreen(boolean showFullscreen)
    {
        if (fullscreenButton != null) {
            fullscreenButton.setVisibility(showFullscreen ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Recomputes the top bar after the change, so it collapses when nothing in it is left visible.
     */
    public void setShowMinimize(boolean showMinimize)
    {
        if (minimizeButton != null) {
            minimizeButton.setVisibility(showMinimize ? View.VISIBLE : View.GONE);
        }

        updateTopControlsVisibility();
    }

    public void hideToolbar()
    {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }

        updateTopControlsVisibility();
    }

    /**
     * With attachToRoot true, the inflater adds the layout as children and returns this view, so
     * rootView is the view itself.
     */
    protected View inflateControls()
    {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflate.inflate(R.layout.video_player_controls, this, true);
        bindViews(rootView);

        return rootView;
    }

    /**
     * Show the controller on screen. It will go away automatically after 3 seconds of inactivity.
     */
    public void show()
    {
        showForTimeout(3000);
    }

    public void updateFullscreenState()
    {
        // Selected mirrors isFullscreen; nothing happens before views are bound or a player is
        // set.
        if (rootView == null || fullscreenButton == null || mediaPlayer == null) {
            return;
        }

        boolean fullscreen = mediaPlayer.isFullscreen();
        fullscreenButton.setSelected(fullscreen);
    }

    public void updatePlayPauseState()
    {
        if (rootView == null || playPauseButton == null || mediaPlayer == null) {
            return;
        }

        playPauseButton.setSelected(mediaPlayer.isPlaying());
    }

    /**
     * Looks up every control, wires this view as the click and menu listener, and gives the seek
     * bar the fixed range of 1000 that updateProgress and seekListener rely on.
     */
    private void bindViews(View root)
    {
        topControls = root.findViewById(R.id.video_player_controls_vg_top);
        bottomControls = root.findViewById(R.id.video_player_controls_vg_bottom);

        topLeftText = root.findViewById(R.id.video_player_controls_tv_top_left);
        topRightText = root.findViewById(R.id.video_player_controls_tv_top_right);

        playPauseButton = root.findViewById(R.id.video_player_controls_iv_playpause);
        if (playPauseButton != null) {
            playPauseButton.requestFocus();
            playPauseButton.setOnClickListener(this);
        }

        toolbar = root.findViewById(R.id.video_player_controls_tb_toolbar);
        toolbar.inflateMenu(R.menu.menu_player_navigation);

        MenuItem castItem = toolbar.getMenu().findItem(R.id.menu_player_navigation_media_route);
        // The cast route button is set up only when the item exists and cast is both supported and
        // available; otherwise the item is hidden.
        if (castItem != null && FeatureChecks.isCastSupported() && CastManager.isCastAvailable(getContext())) {
            CastButtonFactory.setUpMediaRouteButton(getContext(), toolbar.getMenu(), R.id.menu_player_navigation_media_route);
            CastManager.setupMediaRouteButton((MediaRouteButton) castItem.getActionView());
        } else if (castItem != null) {
            castItem.setVisible(false);
        }

        toolbar.setOnMenuItemClickListener(this);

        fullscreenButton = root.findViewById(R.id.video_player_controls_iv_fullscreen);
        if (fullscreenButton != null) {
            fullscreenButton.requestFocus();
            fullscreenButton.setOnClickListener(this);
        }

        minimizeButton = root.findViewById(R.id.video_player_controls_iv_minimize);
        if (minimizeButton != null) {
            minimizeButton.requestFocus();
            minimizeButton.setOnClickListener(this);
        }

        seekBar = root.findViewById(R.id.video_player_controls_sb_seekbar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekListener);
            // 1000 steps give per-mille resolution whatever the video length.
            seekBar.setMax((int) TimeUnit.SECONDS.toMillis(1));
        }

        endTimeText = root.findViewById(R.id.video_player_controls_tv_time_end);
        currentTimeText = root.findViewById(R.id.video_player_controls_tv_time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Message codes for ControllerHandler: a delayed fade-out that calls hide, and a
     * self-rescheduling progress refresh.
     */
    private static final int MSG_FADE_OUT = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;

    /**
     * Show the controller on screen. It will go away automatically after 'timeout' milliseconds of inactivity.
     * This does not have any effect if the player is animating.
     *
     * @param timeout The timeout in milliseconds. Use 0 to show the controller until hide() is called.
     */
    public void showForTimeout(int timeout)
    {
        // While the player animates, nothing is shown, refreshed or rescheduled, not even the
        // fade-out.
        if (mediaPlayer != null && mediaPlayer.isAnimating()) {
            return;
        }

        // Only a hidden controller is refreshed and slid in. If it is already shown, only the
        // button states and timers are renewed.
        if (!controlsVisible) {
            updateProgress();
            if (playPauseButton != null) {
                playPauseButton.requestFocus();
            }

            setVisible(true);
            controlsVisible = true;
        }

        updatePlayPauseState();
        updateFullscreenState();

        // Starts a progress tick at once; the handler keeps it going while the controls stay
        // visible.
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

        Message msg = handler.obtainMessage(MSG_FADE_OUT);
        // With 0, no fade-out is queued, but one already pending is kept and still fires.
        if (timeout != 0) {
            handler.removeMessages(MSG_FADE_OUT);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Remove the controller immediately and stop updating it. This does not have any effect if the player is
     * busy.
     */
    public void hide()
    {
        // A busy player keeps the controls up. The fade-out is not requeued, so they stay until
        // the next show or hide.
        if (mediaPlayer != null && mediaPlayer.isBusy()) {
            return;
        }

        // Clears both the fade-out and the progress messages, ending the refresh loop. It runs
        // even when the bars are already hidden, which replays the slide-out.
        handler.removeCallbacksAndMessages(null);
        setVisible(false);
        controlsVisible = false;
    }

    private String formatTime(long timeMs)
    {
        // 3725000 ms gives 3725 s: seconds 3725 % 60 = 5, minutes 62 % 60 = 2, hours 1, so
        // "1:02:05". 65000 ms gives "01:05".
        long totalSeconds = (int) (timeMs / TimeUnit.SECONDS.toMillis(1));

        int seconds = (int) (totalSeconds % TimeUnit.HOURS.toMinutes(1));
        int minutes = (int) ((totalSeconds / TimeUnit.HOURS.toMinutes(1)) % TimeUnit.HOURS.toMinutes(1));
        int hours = (int) (totalSeconds / TimeUnit.HOURS.toSeconds(1));

        // Formatter appends to the shared buffer, so clearing it first keeps earlier results out
        // of the returned text.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Holds the view only weakly, so queued messages do not keep the view alive. Messages arriving
     * after it is collected, or while no player is set, are dropped.
     */
    private static class ControllerHandler extends Handler
    {
        private final WeakReference<VideoPlayerControllerView> controllerRef;

        ControllerHandler(VideoPlayerControllerView controller)
        {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg)
        {
            VideoPlayerControllerView controller = controllerRef.get();
            if (controller == null || controller.mediaPlayer == null) {
                return;
            }

            long pos;
            Message nextMessage;
            switch (msg.what) {

                case MSG_FADE_OUT:
                    controller.hide();
                    break;

                case MSG_UPDATE_PROGRESS:
                    controller.updatePlayPauseState();

                    pos = controller.updateProgress();
                    // Stops rescheduling during a drag or once hidden; onStopTrackingTouch and
                    // showForTimeout restart the loop.
                    if (!controller.seeking && controller.controlsVisible) {
                        nextMessage = obtainMessage(MSG_UPDATE_PROGRESS);
                        // Aims the next tick at the next half-second of playback. At 1200 ms the
                        // delay is 500 - 200 = 300; when updateProgress returns 0, the delay is
                        // the full 500.
                        sendMessageDelayed(nextMessage, 500 - (pos % 500));
                    }
                    break;
            }
        }
    }

    /**
     * Toggles the controls on a single tap.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onDown(MotionEvent event)
        {
            // Claiming the down event lets the detector receive the rest of the gesture and report
            // onSingleTapUp.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event)
        {
            if (!controlsVisible) {
                show();
            } else {
                hide();
            }
            return true;
        }
    }
}
