package de.bririlix.lib.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Builds a CircleProgressImageView from a hand-made attribute set and checks that its attributes
 * take effect.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetAttributesTest {

    @Test
    public void widgetsReadTheirAttributes() {
        Application app = RuntimeEnvironment.getApplication();
        // A fractional progress width must be accepted, and enabled set to false hides the view as
        // GONE rather than INVISIBLE.
        AttributeSet circle = Robolectric.buildAttributeSet()
                .addAttribute(bririlix.tvslibrary.R.attr.circleProgressImageViewEnabled, "false")
                .addAttribute(bririlix.tvslibrary.R.attr.circleProgressImageViewProgressWidth, "4.5").build();
        assertEquals(View.GONE, new CircleProgressImageView(app, circle).getVisibility());
    }
}
