/*
 * Draws a circular progress ring over a filled disc behind the image content, sized to the smaller
 * side of the view. The three-argument constructor reads colors, widths and an enabled flag from
 * XML attributes. initPaints then converts the widths from dp to pixels and builds the paints that
 * onDraw uses. setProgress and setBackgroundColor change that state and request a redraw. When the
 * enabled attribute is false the view is hidden at construction, and setVisibility ignores every
 * later change.
 */
package de.bririlix.lib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import bririlix.tvslibrary.R;

public class CircleProgressImageView extends AppCompatImageView {

    /**
     * Used when the matching XML color attributes are absent.
     */
    private static final int defaultProgressColor = Color.rgb(255, 91, 82);
    private static final int defaultBackgroundColor = Color.argb(153, 0, 0, 0);

    /**
     * Read from the enabled attribute; this is separate from the View enabled state that onDraw
     * checks through isEnabled().
     */
    private boolean enabled;

    /**
     * setProgress keeps progress within 0..100; the two colors are read only when initPaints
     * builds the paints.
     */
    private int progress, backgroundColor = defaultBackgroundColor, progressColor = defaultProgressColor;
    /**
     * Values in dp until initPaints converts them to pixels in place.
     */
    private float progressWidth = 3f, progressPadding = 5f;

    private RectF progressRect;
    private Paint backgroundPaint, progressPaint, remainderPaint;

    public CircleProgressImageView(Context context) {
        this(context, null);
    }

    private float dpToPx(float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Runs once, from the constructor, after the attributes are read, because it turns the stored
     * dp widths into pixels in place.
     */
    private void initPaints()
    {
        progress = 0;

        progressWidth = dpToPx(progressWidth);
        progressPadding = dpToPx(progressPadding);

        progressRect = new RectF();

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);

        remainderPaint = new Paint();
        // The remainder arc, and the whole ring when disabled, is always white; no attribute sets
        // it.
        remainderPaint.setColor(Color.WHITE);
        remainderPaint.setStrokeWidth(progressWidth);
        remainderPaint.setStyle(Paint.Style.STROKE);
        remainderPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Uses the smaller side so the circle fits; drawing is anchored at the top-left, so on a
        // non-square view the spare space stays on the right or bottom.
        int fullCircleSize = getWidth() > getHeight() ? getHeight() : getWidth();

        // Insets the arc bounds by the padding plus half the stroke so the stroke lies inside the
        // padding; a 100 px square with 10 px padding and a 6 px stroke gives bounds from 13 to
        // 87.
        progressRect.set(
                progressPadding + progressWidth / 2f,
                progressPadding + progressWidth / 2f,
                fullCircleSize - progressPadding - progressWidth / 2f,
                fullCircleSize - progressPadding - progressWidth / 2f
        );

        // Radius is half the size minus the padding; in the example above, center 50 and radius
        // 40. The center uses integer division, so an odd size rounds down.
        canvas.drawCircle(fullCircleSize / 2, fullCircleSize / 2, fullCircleSize / 2 - progressPadding, backgroundPaint);

        if (isEnabled())
        {
            // Example: progress 25 gives a 90 degree arc and a start of 360; progress 50 gives 180
            // and 450, which the check below turns into 90.
            float progressAngle = progress / 100f * 360f, startAngle = 270f + progressAngle;

            // the remainder arc starts where the progress arc (drawn from the top) ends
            if (startAngle > 360f)
            {
                startAngle = progressAngle - 90f;
            }

            canvas.drawArc(progressRect, startAngle, 360f - progressAngle, false, remainderPaint);
            // Angle 270 is the top of the circle and the sweep runs clockwise, so progress grows
            // from twelve o'clock.
            canvas.drawArc(progressRect, 270f, progressAngle, false, progressPaint);
        }
        else
        {
            canvas.drawArc(progressRect, 90f, 360f, false, remainderPaint);
        }

        // Called last so the image is painted on top of the disc and ring.
        super.onDraw(canvas);
    }

    @Override
    public void setBackgroundColor(int backgroundColor)
    {
        // Only the paint changes; the backgroundColor field keeps its value and super is not
        // called, so the view's own background stays as it was.
        backgroundPaint.setColor(backgroundColor);

        invalidate();
    }

    public void setProgress(int progress)
    {
        // Clamps out-of-range values, e.g. 130 becomes 100 and -5 becomes 0.
        if (progress < 0)
        {
            progress = 0;
        }
        else if (progress > 100)
        {
            progress = 100;
        }

        this.progress = progress;

        invalidate();
    }

    @Override
    public void setVisibility(int visibility)
    {
        // When the view was created with the enabled attribute false, every visibility change is
        // dropped and it stays gone.
        if (enabled)
        {
            super.setVisibility(visibility);
        }
    }

    public CircleProgressImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CircleProgressImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressImageView, 0, 0);

        try {
            enabled = styledAttributes.getBoolean(R.styleable.CircleProgressImageView_circleProgressImageViewEnabled, true);

            ColorStateList colorProgress = styledAttributes.getColorStateList(R.styleable.CircleProgressImageView_circleProgressImageViewColorProgress);

            if (colorProgress != null)
            {
                progressColor = colorProgress.getDefaultColor();
            }

            ColorStateList colorBackground = styledAttributes.getColorStateList(R.styleable.CircleProgressImageView_circleProgressImageViewColorBackground);

            if (colorBackground != null)
            {
                backgroundColor = colorBackground.getDefaultColor();
            }

            // Read as plain floats and treated as dp; the defaults 3 and 5 apply when the
            // attributes are absent.
            progressWidth = styledAttributes.getFloat(R.styleable.CircleProgressImageView_circleProgressImageViewProgressWidth, progressWidth);

            progressPadding = styledAttributes.getFloat(R.styleable.CircleProgressImageView_circleProgressImageViewProgressPadding, progressPadding);
        } finally {
            if (styledAttributes != null) {styledAttributes.recycle(); }
        }

        initPaints();

        if (! enabled)
        {
            // Calls super directly because the overridden setVisibility would drop this change.
            super.setVisibility(GONE);
        }
    }
}
