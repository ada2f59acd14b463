package de.bririlix.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Adds re-sizing functions for text in order to show all of it. Text gets smaller step by step until it fits into the view or
 * reaches the minimum text size. If the text still exceeds the view after all these steps of reducing, the last visible line is
 * cut and filled up with an "...".
 */
public class AutoResizeTextView extends AppCompatTextView {

    /**
     * Called at the end of every resizeText run with pixel sizes, even when the old and new sizes
     * are equal.
     */
    public interface OnResizeListener {

        public void onResize(TextView textView, float oldSize, float newSize);
    }

    private float minTextSize = 20;
    private boolean pendingResize = false;
    private float maxTextSize = 0;

    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingAdd = 0.0f;
    private boolean addEllipsis = true;
    private boolean ignoreLineSeparator = true;
    private float originalTextSize;
    private OnResizeListener resizeListener;

    public AutoResizeTextView(final Context context) {
        this(context, null);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // The minimum starts equal to the XML text size, so nothing shrinks until setMinTextSize
        // lowers it; only the ellipsis step can apply.
        minTextSize = getTextSize();
        originalTextSize = minTextSize;
    }

    /**
     * Resize the text size to fit into the given width and height
     */
    public void resizeText(final int maxWidth, final int maxHeight) {
        final CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no text or if the original text size has not been initialized
        if (text == null || text.length() == 0 || maxHeight <= 0 || maxWidth <= 0 || originalTextSize == 0) {
            return;
        }
        // Get the text view's paint object
        final TextPaint textPaint = getPaint();
        // Store the current text size
        final float oldTextSize = textPaint.getTextSize();

        // maxTextSize 0 means no cap. Otherwise the smaller of the original size and the cap is
        // used.
        float targetTextSize = originalTextSize;
        if (maxTextSize > 0) {
            targetTextSize = Math.min(originalTextSize, maxTextSize);
        }

        // Get the required text height
        int textHeight = measureHeight(text, textPaint, maxWidth, targetTextSize);

        while (textHeight > maxHeight) {
            if (targetTextSize > minTextSize) {
                // Shrinks in 2 px steps and clamps so the last step lands exactly on minTextSize
                // (e.g. 25, 23, 21, 20 with a minimum of 20). The ellipsis check depends on that
                // exact equality.
                targetTextSize = Math.max(targetTextSize - 2, minTextSize);
                textHeight = measureHeight(text, textPaint, maxWidth, targetTextSize);
            } else {
                break;
            }
        }

        // Add an ellipsis to the lower text.
        if (addEllipsis && targetTextSize == minTextSize && textHeight > maxHeight) {
            // Get the StaticLayout for the entire text.
            StaticLayout staticLayout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, false);

            // Get how many lines of text will be displayed.
            int linesDisplayed = staticLayout.getLineCount();

            // Only reached at the minimum size when the text is still too tall. textPaint already
            // holds targetTextSize from the last measureHeight call, so the widths below match the
            // final size.
            if (linesDisplayed > 0) {

                // Get the last line that fits into the height.
                int lineNum = staticLayout.getLineForVertical(maxHeight) - 1;

                // getLineForVertical returns the line cut by the bottom edge, so minus one is the
                // last full line. -1 means not even the first line fits, and the text is cleared.
                if (lineNum < 0) {
                    // setText re-enters onTextChanged, which restores the original size and flags
                    // another resize. The flag is cleared again at the end of this method.
                    setText("");
                } else {
                    // Get the end of line lineNum.
                    int lineEnd = staticLayout.getLineEnd(lineNum);
                    int lineStart = staticLayout.getLineStart(lineNum);

                    float lineWidth = staticLayout.getLineWidth(lineNum);
                    float ellipseWidth = textPaint.measureText("...");

                    // Drops one character at a time until the kept part of the line plus "..."
                    // fits within maxWidth.
                    while (maxWidth < lineWidth + ellipseWidth) { //check if all lines are really within the given boundaries
                        --lineEnd;
                        lineWidth = textPaint.measureText(text.subSequence(lineStart, lineEnd + 1).toString());
                    }

                    // When line separators are honoured and the kept text ends with one, no "..."
                    // is appended.
                    boolean lastAddedSeparator = !ignoreLineSeparator && text.subSequence(lineStart, lineEnd).toString().endsWith(System.getProperty("line.separator"));

                    // Replace the text with the part of the text from start to lineEnd, appended by "...".
                    setText(text.subSequence(0, lineEnd) + (lastAddedSeparator ? "" : "..."));
                }
            }
        }

        // Set the textSize to the new value
        textPaint.setTextSize(targetTextSize);
        // Reapply the line spacing
        setLineSpacing(lineSpacingAdd, lineSpacingMultiplier);

        // Notify the listener if registered
        if (resizeListener != null) {
            resizeListener.onResize(this, oldTextSize, targetTextSize);
        }
        // Reset force resize flag
        pendingResize = false;
    }

    /**
     * Restores the original size and also makes it the cap, so any value from setMaxTextSize is
     * replaced on the next text change.
     */
    public void resetTextSize() {
        if (originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            maxTextSize = originalTextSize;
        }
    }

    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    public boolean getIgnoreLineSeparator() {
        return ignoreLineSeparator;
    }

    /**
     * Returns the maximum size (in pixels) of the text.
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Returns the minimum size (in pixels) of the text.
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Resizes only on a bounds change or a flagged size or text change. This runs before
        // super.onLayout, so layout uses the adjusted size.
        if (changed || pendingResize) {
            // The limits exclude compound padding, which includes any compound drawables.
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Only flags the change. The resize itself happens in the next onLayout.
        if (w != oldw || h != oldh) {
            pendingResize = true;
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        // Returns to the original size first, so a shorter text can grow back instead of keeping
        // the previous shrunken size.
        pendingResize = true;
        resetTextSize();
    }

    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    public void setIgnoreLineSeparator(boolean ignoreLineSeparator) {
        this.ignoreLineSeparator = ignoreLineSeparator;
    }

    /**
     * Sets the line spacing and stores it for measuring.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored so that the measuring and ellipsis layouts use the same spacing as the rendered
        // text.
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingAdd = add;
    }

    /**
     * Sets the maximum size (in pixels) of the text.
     * 
     * @param maxTextSize
     *            the maximum text size in pixels
     */
    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    /**
     * Set the lower text size limit and invalidate the view
     * 
     * @param minTextSize
     *            the minimum text size in pixels
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    public void setOnResizeListener(OnResizeListener onResizeListener) {
        resizeListener = onResizeListener;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // getTextSize is in pixels, so unit conversion is already applied. This becomes the size
        // each resize starts from.
        originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }

    /**
     * Measures the height of the text laid out with the given width and text size.
     */
    private int measureHeight(final CharSequence text, final TextPaint textPaintCopy, int width, float textSize) {
        // Update the text paint object
        textPaintCopy.setTextSize(textSize);
        // Measure using a static layout
        StaticLayout staticLayout = new StaticLayout(text, textPaintCopy, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingAdd, true);
        return staticLayout.getHeight();
    }

}
