/*
 * Hosts a player panel that ViewDragHelper drags vertically between slide offset 0 (top, full
 * size) and 1 (minimized at the bottom), and horizontally for a swipe-away once it rests at 1.
 * DragCallback turns each move into slideOffset and horizontalOffset. It pushes those values to
 * DragMetrics, PlayerController and the listener, and uses them to fade or shift the bottom,
 * detail, controls and ad-border views. onFinishInflate must find the children by id before
 * layout. onLayout sets the drag ranges only once the panel and metrics are measured, and
 * fullscreen mode bypasses the custom layout.
 */
package de.bririlix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import de.bririlix.R;
import de.bririlix.helper.DragMetrics;
import de.bririlix.helper.PlayerController;
import de.bririlix.interfaces.YoutubeLayoutListener;
import de.bririlix.lib.widget.AspectSurfaceView;

/*
 Draggable panel.

 DraggableView position and alpha can be tracked to move/fade childview(s).

 Additionally horizontal dragging can be enabled, to swipe away draggableView.
 */
public class YoutubeLayout extends RelativeLayout {

    private ViewDragHelper dragHelper;
    /**
     * The vertical travel in pixels: the layout height minus the minimized panel height.
     */
    private int slideRange;
    /**
     * The horizontal swipe limit in each direction, taken from the minimized width.
     */
    private int horizontalRange;
    private View draggableView, bottomView, detailView, controlsView;
    private AspectSurfaceView playerView;
    // last slideOffset value
    private float slideOffset, horizontalOffset;
    /**
     * The ACTION_DOWN position, used on ACTION_UP to tell a tap from a drag.
     */
    private float downX, downY;
    /**
     * Horizontal dragging is re-enabled only when the panel settles at offset 1, and vertical
     * dragging is re-enabled each time the drag goes idle.
     */
    private boolean horizontalDragEnabled = false, verticalDragEnabled = true, opened;
    // true to enable displaying of fullscreen layout
    private boolean fullscreen;
    private YoutubeLayoutListener listener;
    private DragMetrics metrics;
    private PlayerController controller;
    private View adBorderView;
    /**
     * On tablets the aspect-ratio child is left unchanged when fullscreen is toggled.
     */
    private boolean isTablet;
    private boolean metricsReady;

    public YoutubeLayout(Context context) {
        this(context, null);
    }

    public YoutubeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YoutubeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }

    @Override protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        if (this.isInEditMode()) {
            super.onLayout(changed, l, t, r, b);
            return;
        }

        if (fullscreen) {
            super.onLayout(changed, l, t, r, b);

            if (changed) {
                // The player is resized only when the layout bounds changed, but its slide offset
                // is pushed on every pass.
                controller.updateSize(getMeasuredWidth(), getMeasuredHeight());
            }

            controller.setSlideOffset(slideOffset);
            return;
        }

        if (!metricsReady) {
            // initial dimensions set?
            int w = draggableView.getMeasuredWidth();
            int h = draggableView.getMeasuredHeight();
            if ((w > 0 && h > 0) && metrics.isMeasured()) {
                // For example, a height of 1920 with a minimized height of 300 gives a slideRange
                // of 1620.
                slideRange = getHeight() - metrics.getMinimizedHeight();
                horizontalRange = metrics.getMinimizedWidth();
                metricsReady = true;
            }
        }

        // Children are laid out only while the panel sits at the top. At any other position,
        // re-laying out would snap the panel back and undo the helper's drag position.
        if (draggableView.getTop() == 0) {
            bottomView.layout(l, b - bottomView.getMeasuredHeight(), r, b);
            if (detailView != null) {

                // With a detail view, the detail view takes the right edge and the panel takes its
                // measured width from the left. The ad border copies the panel's bounds.
                detailView.layout(r - detailView.getMeasuredWidth(), t, r, b - bottomView.getMeasuredHeight());
                draggableView.layout(l, t, draggableView.getMeasuredWidth(), b - bottomView.getMeasuredHeight());
                adBorderView.layout(l, t, draggableView.getMeasuredWidth(), b - bottomView.getMeasuredHeight());
            } else {
                draggableView.layout(l, t, r, b - bottomView.getMeasuredHeight());
            }

            controller.setSlideOffset(slideOffset);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bottomView = findViewById(R.id.youtube_layout_bottom);
        detailView = findViewById(R.id.youtube_layout_detail);
        draggableView = findViewById(R.id.youtube_layout_draggable);
        adBorderView = findViewById(R.id.fragment_epgplayer_v_ad_border);
        playerView = (AspectSurfaceView) findViewById(R.id.fragment_epgplayer_frg_player);

        // The controller is built on the metrics, so the metrics must exist first. Both rely on
        // the views found above.
        metrics = new DragMetrics(draggableView);
        controller = new PlayerController(playerView, draggableView, metrics);

        controlsView = (draggableView != null) ? draggableView.findViewById(R.id.fragment_epgplayer_controls) : null;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev) & MotionEvent.ACTION_MASK;

        // On release or cancel, any tracked drag is cleared and the event is not intercepted.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragHelper.cancel();
            return false;
        }

        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Every event goes to the helper first so that it can track and move the captured panel.
        dragHelper.processTouchEvent(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        boolean isDraggingView = dragHelper.isViewUnder(draggableView, (int) x, (int) y);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                final float dx = x - downX;
                final float dy = y - downY;
                final int slop = dragHelper.getTouchSlop();
                // A tap is movement below the touch slop, compared in squared form. For example,
                // with a slop of 8, a move of dx 3 and dy 4 gives 25, which is below 64, so it
                // counts as a tap.
                if (dx * dx + dy * dy < slop * slop && isDraggingView) {
                    // Taps on the panel slide it up/down
                    if (slideOffset != 0 && verticalDragEnabled) {
                        collapse(false);
                    } else {
                        // A tap on the panel at offset 0, or while vertical dragging is off, is
                        // handed to the normal RelativeLayout touch handling.
                        return super.onTouchEvent(ev);
                    }
                }
            }
            default:
                break;
        }

        // Returning true only for touches on the panel keeps the rest of that gesture coming to
        // this view.
        return isDraggingView;
    }

    public void setYoutubeLayoutListener(final YoutubeLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * With reset, opened is forced true and the slide to 0 is started even at offset 0. It returns
     * true whenever it asks for the slide, whether or not the helper starts one.
     */
    public boolean collapse(boolean reset) {

        if (reset) {
            opened = true;
        }

        if (slideOffset != 0 || reset) {
            resetBackgroundAlpha();
            slideTo(0);
            return true;
        }
        return false;
    }

    public boolean expand() {
        if (slideOffset != 1) {
            slideTo(1);
            return true;
        }

        return false;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isCollapsed() {
        return slideOffset == 0;
    }

    public void setEnableFullscreen(boolean enable) {
        if (bottomView != null) {
            bottomView.setVisibility((enable) ? GONE : VISIBLE);
        }

        if (detailView != null) {
            detailView.setVisibility((enable) ? GONE : VISIBLE);
        }

        if (!isTablet && draggableView != null) {
            // On phones the aspect ratio is switched off in fullscreen so that the controls
            // container can fill the screen.
            final View ratioView = draggableView.findViewById(R.id.youtube_layout_arrl_controls);
            if (ratioView instanceof AspectRatioRelativeLayout) {
                ((AspectRatioRelativeLayout) ratioView).setEnableAspectRatio(!enable);
            }
        }

        // requestLayout makes onLayout take the fullscreen branch, or leave it.
        fullscreen = enable;
        controller.setFullscreen(enable);
        requestLayout();
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(final View view, final int i) {

            // swipe away and replace is active, don't allow everything
            if (listener != null && listener.isDragLocked()) {
                return false;
            }
            // just drag the 'draggableView'
            return dragHelper.checkTouchSlop(3, i)
                    && view == draggableView;
        }

        @Override
        public void onViewPositionChanged(
                final View view,
                final int left,
                final int top,
                final int dx,
                final int dy) {

            // detect dragging direction if both is possible at this point
            if (horizontalDragEnabled && verticalDragEnabled) {
                // When both axes are allowed, whichever slop check passes first turns the other
                // axis off, which locks the drag to one direction.
                if (dragHelper.checkTouchSlop(1, dragHelper.getActivePointerId())) {
                    verticalDragEnabled = false;
                } else if (dragHelper.checkTouchSlop(2, dragHelper.getActivePointerId())) {
                    horizontalDragEnabled = false;
                }
            }
            // calculate current drag positions
            slideOffset = top / (float) slideRange;
            horizontalOffset = left / (float) horizontalRange;

            if (listener != null) {
                listener.onSlide(slideOffset);
            }

            // update metrics, to get updated positions
            metrics.setSlideOffset(slideOffset);
            controller.setSlideOffset(slideOffset);

            // The overlay reaches at most 191 of 255 at a full swipe. For example, an offset of
            // -0.5 gives 96.
            playerView.setOverlayAlpha(Math.round(255f * 0.75f * Math.abs(horizontalOffset)));
            playerView.invalidate();

            // The controls are fully faded by offset 0.25. For example, an offset of 0.1 gives an
            // alpha of 0.6.
            float alpha = 1 - slideOffset * 4;
            alpha = (alpha < 0) ? 0 : alpha;
            controlsView.setAlpha(alpha);
            bottomView.setAlpha(1 - slideOffset);
            float y = (draggableView.getBottom()) - (float) (metrics.getMinimizedHeight() * slideOffset);
            bottomView.setY(y);
            if (detailView != null) {
                detailView.setAlpha(1 - slideOffset);
                // The detail view slides right by up to its own width and moves down by the bottom
                // view's height as the offset approaches 1.
                float x = metrics.getDetailX() + (float) (detailView.getMeasuredWidth() * (slideOffset));
                detailView.setX(x);
                detailView.setY(bottomView.getHeight() * slideOffset);
            }
            if (adBorderView != null) {
                // The ad border copies the panel's position, pivot and scale so that it tracks the
                // panel.
                adBorderView.setX(draggableView.getX());
                adBorderView.setY(draggableView.getY());
                adBorderView.setPivotX(draggableView.getPivotX());
                adBorderView.setPivotY(draggableView.getPivotY());
                adBorderView.setScaleX(draggableView.getScaleX());
                adBorderView.setScaleY(draggableView.getScaleY());
            }

            // The background fades from opaque at offset 0 to transparent at offset 1.
            getBackground().setAlpha(((int) (255 * (1 - slideOffset))));
        }

        @Override
        public void onViewReleased(final View releasedChild, final float xvel, final float yvel) {
            // The platform minimum fling velocity serves as the threshold for flings.
            final int slop = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
            float target;

            if (verticalDragEnabled) {
                // Fully open by flinging
                if (yvel > slop) {
                    target = 1;
                } else if (yvel < -slop) {
                    target = 0;
                } else if ((yvel == 0 && slideOffset > .5f) || slideOffset > .5f) {
                    target = 1;
                } else {
                    target = 0;
                }

                slideTo(target);

            } else if (horizontalDragEnabled) {

                // Fully open by flinging
                if (xvel > slop && horizontalOffset > .15f) {
                    target = 1;
                } else if (xvel < -slop && horizontalOffset < -.15f) {
                    target = -1;
                } else if (horizontalOffset > .5f) {
                    target = 1;
                } else if (horizontalOffset < -.5f) {
                    target = -1;
                } else {
                    target = 0;
                }

                slideHorizontal(target);
            }
        }

        @Override
        public int getViewVerticalRange(final View child) {
            return slideRange;
        }

        @Override
        public int getViewHorizontalRange(final View child) {
            return horizontalRange;
        }

        @Override
        public int clampViewPositionVertical(final View child, int top, final int dy) {
            // With vertical dragging off, the top is pinned at the minimized position, so
            // horizontal swipes stay at the bottom.
            if (verticalDragEnabled) {
                return Math.min(slideRange, Math.max(0, top));
            } else {
                return slideRange;
            }
        }

        @Override
        public int clampViewPositionHorizontal(final View child, int left, final int dx) {
            if (horizontalDragEnabled) {
                // The panel is kept within plus or minus horizontalRange, and held at 0 when
                // horizontal dragging is off.
                return Math.min(Math.max(-horizontalRange, left), horizontalRange);
            } else {
                return 0;
            }
        }

        @Override
        public void onViewDragStateChanged(final int state) {
            super.onViewDragStateChanged(state);
            // drag state changed to idle
            if (state == 0) {
                verticalDragEnabled = true;
                // Horizontal swiping is allowed only when the panel rests exactly at offset 1.
                horizontalDragEnabled = (slideOffset == 1f);
                // A settle that is at least 5% of the range off centre is reported as a
                // swipe-away. This uses the last horizontalOffset.
                if (horizontalDragEnabled && (horizontalOffset >= .05f || -.05f >= horizontalOffset)) {

                    if (listener != null) {
                        listener.onSwipedAway();
                    }

                }

                if (listener != null) {

                    // opened is updated only while a listener is set. onOpenedChanged fires only
                    // on a change, while onDragSettled fires on every idle state.
                    boolean isOpened = slideOffset == 0;
                    boolean wasOpenChanged = opened != isOpened;
                    opened = isOpened;

                    if (wasOpenChanged) {
                        listener.onOpenedChanged(isOpened);
                    }

                    listener.onDragSettled(isOpened);

                    if (isOpened) {
                        // The panel is enabled only when it rests at offset 0.
                        draggableView.setEnabled(true);
                    } else {
                        draggableView.setEnabled(false);
                    }

                    if (isOpened) {
                        // A new layout pass is requested because onLayout lays out children only
                        // when the panel's top is 0.
                        requestLayout();
                    }
                }
            }
        }
    }

    public void resetBackgroundAlpha() {
        // collapse calls this before sliding so that the background starts opaque.
        getBackground().setAlpha(255);
    }

    public boolean slideTo(float slideOffset) {
        // Returns true when the helper starts an animation, which computeScroll then drives frame
        // by frame.
        return settle(slideOffset, true);
    }

    private boolean slideHorizontal(float slideOffset) {
        return settle(slideOffset, false);
    }

    // smooth positioning implemented by ViewDragHelper
    private boolean settle(float slideOffset, boolean isVertical) {
        if (isVertical) {
            final int topBound = getPaddingTop();
            // For example, an offset of 1 with no padding and a slideRange of 1620 targets y 1620.
            int y = (int) (topBound + (slideOffset * slideRange));

            if (dragHelper.smoothSlideViewTo(draggableView, 0, y)) {
                ViewCompat.postInvalidateOnAnimation(this);
                return true;
            }
        } else {
            final int leftBound = getPaddingLeft();
            final int topBound = getPaddingTop();
            // The x value scales the offset by horizontalRange, while y stays at the minimized top
            // so that the swipe runs along the bottom.
            int x = (int) (leftBound + (slideOffset * horizontalRange));
            int y = topBound + slideRange;

            if (dragHelper.smoothSlideViewTo(draggableView, x, y)) {
                ViewCompat.postInvalidateOnAnimation(this);
                return true;
            }
        }
        // Reached when the helper reports that no slide was started.
        return false;
    }
}
