/*
 * Forces a 16:9 box that fits inside the measured width and height, then passes exact specs for
 * that box to RelativeLayout, unless the ratio has been turned off.
 */
package de.bririlix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AspectRatioRelativeLayout extends RelativeLayout {

    private boolean aspectRatioEnabled = true;

    public AspectRatioRelativeLayout(Context context) {
        super(context);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatioEnabled) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            float aspectRatio = 16f / 9;

            // If the full height would be too wide, the height is shrunk; otherwise the width is.
            // For example, 1600x1000 becomes 1600x900, and 1600x800 becomes 1422x800.
            if (height * aspectRatio > width) {
                height = Math.round(width / aspectRatio);
            } else {
                width = Math.round(height * aspectRatio);
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(width), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(height), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This does not request a layout, so the change only applies at the next measure pass.
     */
    public void setEnableAspectRatio(boolean enable) {
        this.aspectRatioEnabled = enable;
    }
}
