/*
 * A Robolectric shadow for SurfaceView that hands out one fake holder for the whole view. Until
 * the view is attached, the holder returns a plain Surface with nothing behind it. Attaching sets
 * the flag, after which the holder returns a surface backed by a SurfaceTexture, and every
 * registered callback is told through surfaceCreated.
 */
package de.bririlix;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's SurfaceView has no surface at all (its holder answers null); a device's has one
 * once the view is in a window, and tells its callbacks so. This one does the same, so the player
 * can be handed it.
 */
@Implements(SurfaceView.class)
public class ShadowVideoSurfaceView extends ShadowSurfaceView {

    private boolean attached;

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        private final Surface surface = new Surface(new SurfaceTexture(false));

        @Override
        public Surface getSurface() {
            return attached ? surface : new Surface();
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect();
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        attached = true;
        // Iterates over a copy, so a callback that adds or removes callbacks during surfaceCreated
        // doesn't break the loop.
        for (SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Returns the same holder as getHolder, so the parent shadow's helpers and the view work on
     * one object.
     */
    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}
