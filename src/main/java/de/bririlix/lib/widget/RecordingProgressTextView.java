/*
 * Draws a circular progress ring behind text that reads "progress/max". The progress number is
 * coloured with the ring colour and the max uses the view's default text colour. The constructor
 * reads the styled attributes, then initPaints builds a faint full-circle track paint and a solid
 * arc paint and calls setProgress, which clamps the values and rebuilds the text. onDraw draws
 * both rings inside the smaller side of the view before TextView draws the text on top.
 * setProgressColor updates both paints and rebuilds the text so that ring and digits stay the same
 * colour.
 */
package de.bririlix.lib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import bririlix.tvslibrary.R;

public class RecordingProgressTextView extends TextView {

    private static final int DEFAULT_PROGRESS_COLOR = Color.rgb(255, 91, 82);

    private int progress = 0;
    private int max = 100;
    private int progressColor = DEFAULT_PROGRESS_COLOR;
    private int progressWidth = 6;

    private Paint progressPaint;
    private Paint trackPaint;
    private RectF progressRect;
    private RectF trackRect;

    public RecordingProgressTextView(Context context) {
        this(context, null);
    }

    public RecordingProgressTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordingProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes are read through the theme with no default style, and the array is
        // recycled in the finally block even if a read throws.
        final TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RecordingProgressTextView, 0, 0);
        try {
            final ColorStateList colorCSL = arr.getColorStateList(R.styleable.RecordingProgressTextView_recordingProgressTextViewProgressColor);
            if (colorCSL != null) {
                // Only the default colour of the state list is kept, so state-specific colours
                // such as pressed or disabled have no effect on the ring.
                progressColor = colorCSL.getDefaultColor();
            }
            progressWidth = arr.getDimensionPixelOffset(R.styleable.RecordingProgressTextView_recordingProgressTextViewProgressWidth, progressWidth);
            progress = arr.getInteger(R.styleable.RecordingProgressTextView_recordingProgressTextViewProgressValue, progress);
            max = arr.getInteger(R.styleable.RecordingProgressTextView_recordingProgressTextViewProgressMax, max);
        } finally {
            if (arr != null) {
                arr.recycle();
            }
        }
        // This must run after the attributes are read, because the paints copy progressColor and
        // progressWidth and setProgress clamps the parsed progress and max.
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        // Both specs now carry the same EXACTLY mode bits, so comparing the encoded ints compares
        // their sizes. The larger size is passed for both axes, which makes the view square: for
        // example, 200x120 is measured as 200x200.
        int height = widthMeasureSpec;
        if (height <= heightMeasureSpec) {
            height = heightMeasureSpec;
        }
        super.onMeasure(height, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The rings fit in a square whose side is the smaller dimension, anchored at the top-left
        // corner.
        int widthAndHeight = getWidth() > getHeight() ? getHeight() : getWidth();

        // max is never zero here because setProgress replaces values of 0 or below with 100. For
        // example, 25 of 100 gives a 90 degree sweep.
        float sweepAngle = ((float) progress / max) * 360;
        // Insetting by half the stroke keeps the stroke inside the bounds. With a width of 6, the
        // track rectangle starts at 3 and the progress rectangle starts at 9, so the arc sits just
        // inside the track.
        float leftOffset = progressWidth / 2f;

        trackRect.set(leftOffset, leftOffset, widthAndHeight - leftOffset, widthAndHeight - leftOffset);
        leftOffset += progressWidth;
        // An angle of 270 starts the arc at 12 o'clock, and positive sweeps run clockwise.
        canvas.drawArc(trackRect, 270, 360, false, trackPaint);
        progressRect.set(leftOffset, leftOffset, widthAndHeight - leftOffset, widthAndHeight - leftOffset);
        canvas.drawArc(progressRect, 270, sweepAngle, false, progressPaint);

        // The text is drawn last so that it appears above the rings.
        super.onDraw(canvas);
    }

    private void initPaints() {
        progressRect = new RectF();
        trackRect = new RectF();
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        trackPaint = new Paint();
        trackPaint.setColor(progressColor);
        // An alpha of 51 out of 255 draws the track at about 20% opacity of the progress colour.
        trackPaint.setAlpha(51);
        trackPaint.setStrokeWidth(progressWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);
        setProgress(progress, max);
    }

    /**
     * A max of 0 or below becomes 100, and progress is clamped into 0..max. For example, (150,
     * 120) shows "120/120" and a full ring.
     */
    public void setProgress(int progress, int max) {
        if (max <= 0) {
            max = 100;
        }
        if (progress < 0) {
            progress = 0;
        } else if (progress > max) {
            progress = max;
        }
        this.max = max;
        this.progress = progress;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString sps = new SpannableString(String.valueOf(progress));
        sps.setSpan(new ForegroundColorSpan(progressColor), 0, sps.length(), 0);
        sb.append(sps);
        sps = new SpannableString("/" + String.valueOf(max));
        // The text colour is read at call time, so a later setTextColor does not recolour the
        // "/max" part until setProgress runs again.
        sps.setSpan(new ForegroundColorSpan(getTextColors().getDefaultColor()), 0, sps.length(), 0);
        sb.append(sps);
        setText(sb, BufferType.SPANNABLE);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        progressPaint.setColor(color);
        trackPaint.setColor(color);
        trackPaint.setAlpha(51);
        invalidate();
        // The text is rebuilt so that the progress digits pick up the new colour.
        setProgress(progress, max);
    }
}
