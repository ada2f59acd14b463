package de.bririlix.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.AttributeSet;
import android.view.View;

import de.bririlix.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetAttributesTest {

    @Test
    public void appBuildsItsComponent() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertTrue(App.getAppComponent() != null);
    }

    @Test
    public void widgetsReadTheirAttributes() {
        Application app = RuntimeEnvironment.getApplication();
        AttributeSet circle = Robolectric.buildAttributeSet()
                .addAttribute(bririlix.tvslibrary.R.attr.circleProgressImageViewEnabled, "false")
                .addAttribute(bririlix.tvslibrary.R.attr.circleProgressImageViewProgressWidth, "4.5").build();
        assertEquals(View.GONE, new CircleProgressImageView(app, circle).getVisibility());

        AttributeSet recording = Robolectric.buildAttributeSet()
                .addAttribute(bririlix.tvslibrary.R.attr.recordingProgressTextViewProgressWidth, "3dp")
                .addAttribute(bririlix.tvslibrary.R.attr.recordingProgressTextViewProgressValue, "2")
                .addAttribute(bririlix.tvslibrary.R.attr.recordingProgressTextViewProgressMax, "5").build();
        new RecordingProgressTextView(app, recording);

        AttributeSet color = Robolectric.buildAttributeSet()
                .addAttribute(bririlix.tvslibrary.R.attr.cpb_color, "#ff0000").build();
        new ColorProgressBar(app, color);
    }
}
