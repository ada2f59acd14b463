package de.bririlix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.widget.HListView;

/**
 * A HListView implementation that allows blocking of scrolling interaction such that touches no longer cause the view to scroll.
 */
public class DisableTouchHListView extends HListView {

    /**
     * A boolean field defaults to false, so every constructor must set it to true.
     */
    private boolean scrollingEnabled;

    public DisableTouchHListView(Context context) {
        super(context);
        scrollingEnabled = true;
    }

    public DisableTouchHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollingEnabled = true;
    }

    public DisableTouchHListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollingEnabled = true;
    }

    /**
     * Traps any exception of the underlying implementation and returns INVALID_POSITION (-1) instead of crashing the app.
     */
    @Override
    public int getPositionForView(View child) {
        try {
            return super.getPositionForView(child);
        } catch (Exception e) {
        }
        return INVALID_POSITION;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super drops the whole gesture, so neither the list nor
        // its children receive it.
        if (isScrollingEnabled()) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setEnableScrolling(boolean value) {
        scrollingEnabled = value;
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }
}
