/*
 * Shows an image scaled to the view width and anchored at the top, so any part taller than the
 * view is cut off at the bottom. The view's height is fixed at 16:9 of its width. The scale
 * depends on both the view and the image, so it is recomputed whenever the size, frame or image
 * changes.
 */
package de.bririlix.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context) {
        super(context);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing until there is an image and a laid-out width; a later size or image change runs
     * it again.
     */
    private void applyTopCropMatrix() {

        Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        int viewWidth = getWidth();
        if (viewWidth <= 0) {

            return;
        }

        Matrix matrix = getImageMatrix();
        // Example: a 540 px wide image in a 1080 px view gives a factor of 2; height uses the same
        // factor, so the aspect ratio is kept.
        float scaleFactor = (float) viewWidth / (float) drawable.getIntrinsicWidth();
        // The pivot at the origin keeps the top-left corner fixed, which puts the top of the image
        // at the top of the view.
        matrix.setScale(scaleFactor, scaleFactor, 0, 0);
        setImageMatrix(matrix);
        // Without MATRIX the image matrix would not be used for drawing.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The width is taken as given, whatever mode the parent passed.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        // height follows a 16:9 aspect ratio
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) Math.floor(width / 1.777777777777778), MeasureSpec.EXACTLY);

        // Example: width 1080 gives 1080 / 1.7778 = 607.5, floored to 607.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        applyTopCropMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);

        applyTopCropMatrix();

        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        applyTopCropMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        applyTopCropMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        applyTopCropMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);

        applyTopCropMatrix();
    }
}
