/*
 * A coordinator layout that holds an ad with a close control. A click on the view with the
 * sticky_ad_close id hides the container, and hides the ad view and the secondary view when those
 * are set.
 */
package de.bririlix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.bririlix.App;
import de.bririlix.R;
import de.bririlix.helper.Localizer;

public class StickyAdView extends CoordinatorLayout implements View.OnClickListener {

    Localizer localizer;

    private View secondaryView;
    private PublisherAdView adView;

    public StickyAdView(Context context) {
        this(context, null);
    }

    public StickyAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        App.getComponent().inject(this);
    }

    /**
     * Clicks from any other view are ignored.
     */
    @Override public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.sticky_ad_close) {
            setAdVisible(false);
        }
    }

    private void setAdVisible(final boolean visible) {
        // The container itself is always toggled; the ad view and the secondary view are toggled
        // only when they are non-null.
        this.setVisibility((visible) ? View.VISIBLE : View.GONE);

        if (adView != null) {
            adView.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }

        if (secondaryView != null) {
            secondaryView.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }
    }
}
