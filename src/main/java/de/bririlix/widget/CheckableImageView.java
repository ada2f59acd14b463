/*
 * An image view that keeps a checked flag and adds state_checked to its drawable state while
 * checked, so state-list drawables can react to it.
 */
package de.bririlix.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * An ImageView that implements {@link android.widget.Checkable} and shows the
 * checked state in its drawable state.
 */
public class CheckableImageView extends AppCompatImageView implements Checkable {

	public CheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the checked state that mergeDrawableStates may add.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    private boolean checked;
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public void toggle() {
        setChecked(!checked);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the same value again returns early, which avoids a redundant drawable-state
        // refresh.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
    }
}
