/*
 * A ListView whose touch input can be switched off: while scrollingEnabled is false,
 * dispatchTouchEvent returns false without handing the event on, so neither scrolling nor item
 * touches reach the list or its children. Every constructor starts with scrolling enabled.
 */
package de.bririlix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView implementation that allows blocking of scrolling interaction such that touches no longer cause the view to scroll.
 */
public class DisableTouchListView extends ListView {

    private boolean scrollingEnabled;

    public DisableTouchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scrollingEnabled = true;
    }

    public DisableTouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scrollingEnabled = true;
    }

    public DisableTouchListView(Context context) {
        super(context);

        scrollingEnabled = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isScrollingEnabled()) {
            return super.dispatchTouchEvent(ev);
        } else {
            return false;
        }
    }

    public boolean isScrollingEnabled() {
        return scrollingEnabled;
    }

    /**
     * Takes effect from the next dispatched event, so turning it off in the middle of a gesture
     * drops that gesture's remaining events.
     */
    public void setEnableScrolling(boolean value) {
        scrollingEnabled = value;
    }
}
