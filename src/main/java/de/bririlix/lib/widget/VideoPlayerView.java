/*
 * Video surface that stores the aspect ratio given by setVideoSize and applies it in onMeasure,
 * shrinking one side of the size the parent measured.
 */
package de.bririlix.lib.widget;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The player's video surface; it takes the video's aspect ratio within the room it is given.
 */
public class VideoPlayerView extends SurfaceView {

    private float aspectRatio;

    public VideoPlayerView(Context context) {
        super(context);
    }

    /**
     * The video's size in pixels and the shape of its pixels.
     */
    public void setVideoSize(int width, int height, float pixelWidthHeightRatio) {
        // Width times the pixel ratio, over height: 1920 by 1080 with square pixels gives about
        // 1.78. A zero height gives 0, which onMeasure treats as unknown.
        float ratio = height == 0 ? 0 : width * pixelWidthHeightRatio / height;
        // A new layout pass is requested only when the ratio actually changes.
        if (ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // A ratio that is not known yet, or an empty measured size, keeps the size the superclass
        // measured.
        if (aspectRatio == 0 || width == 0 || height == 0) {
            return;
        }
        // If the area is wider than the ratio allows, the width is cut: 1000 by 400 at ratio 2
        // becomes 800 by 400. Otherwise the height is cut: 600 by 800 becomes 600 by 300.
        if (width > height * aspectRatio) {
            width = (int) (height * aspectRatio);
        } else {
            height = (int) (width / aspectRatio);
        }
        setMeasuredDimension(width, height);
    }
}
