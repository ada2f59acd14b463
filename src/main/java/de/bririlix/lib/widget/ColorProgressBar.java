/*
 * Tints the indeterminate drawable of a ProgressBar with the color from the cpb_color XML
 * attribute, falling back to black. Every constructor runs this step right after the superclass
 * has set up the drawable.
 */
package de.bririlix.lib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import bririlix.tvslibrary.R;

public class ColorProgressBar extends ProgressBar {

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Black stays in effect when the attribute is absent or no attrs are given.
        int color = context.getResources().getColor(android.R.color.black);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorProgressBar, 0, 0);
        try {
            ColorStateList colorProgress = typedArray.getColorStateList(R.styleable.ColorProgressBar_cpb_color);

            if (colorProgress != null) {
                // For a color state list only its default color is used.
                color = colorProgress.getDefaultColor();
            }

        } finally {
            typedArray.recycle();
        }

        Drawable indeterminateDrawable = getIndeterminateDrawable();

        if (indeterminateDrawable != null) {
            // SRC_ATOP keeps the drawable's shape and alpha while replacing its colors with the
            // chosen one.
            indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }


    public ColorProgressBar(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public ColorProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }
}
