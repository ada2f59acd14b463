/*
 * Robolectric tests of GalleryActivity against the back-end replacement. Each test starts the
 * activity with a title and three image URLs on the server. It then checks the title view, the
 * pager's pages and their loaded images, the tracking log lines and the close button. The Backend
 * rule serves the images, and the log is cleared before each test so that logged sees only this
 * test's output.
 */
package de.bririlix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.bririlix.Backend;
import de.bririlix.R;
import de.bririlix.mvp.model.AssetImageParcelable;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Rule
    public Backend backend = new Backend();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
    }

    private Intent gallery(String title) {
        // The URLs point at the running server's images path, so they change with its port. The
        // extra keys must match what GalleryActivity reads.
        String images = backend.server.getBaseUrl() + "images/";
        return new Intent(app, GalleryActivity.class).putExtra("de.bririlix.EXTRA_TITLE", title)
                .putExtra("de.bririlix.EXTRA_IMAGES", new AssetImageParcelable(
                        Arrays.asList(images + "one.png", images + "two.png", images + "three.png")));
    }

    private static ImageView shownImage(ViewPager pager) {
        // The page on screen is the child whose left edge equals the pager's scroll offset. Every
        // child is assumed to be an ImageView, and the cast fails otherwise.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The width of the image's bitmap: the placeholder's until the image is there. */
    private static int width(ImageView image) {
        // Assumes a BitmapDrawable is set on the view.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void showsTheImagesPageByPage() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, gallery("Tatort")).setup().get();
        assertEquals("Tatort", ((TextView) activity.findViewById(R.id.activity_gallery_tv_title)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.activity_gallery_pager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            // Jumps without smooth scrolling. Idling the looper lets the pager lay the page out at
            // its new offset before the page is looked up.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            ImageView image = shownImage(pager);
            // The width is the placeholder's until the image arrives, and the loaded image is
            // expected to be 320 wide. waitFor doesn't fail on timeout, so the assertion comes
            // after it.
            Backend.waitFor(() -> width(image) == 320);
            assertEquals(320, width(image));
        }
        // Page view and gallery tracking are checked through the log lines the app writes.
        assertTrue(Backend.logged("page page_bildergalerie"));
        assertTrue(Backend.logged("track GALLERY"));
    }

    @Test
    public void untitledGalleryClosesWithItsCloser() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, gallery(null)).setup().get();
        // With a null title, the heading falls back to the detail_text_images string.
        assertEquals(app.getString(R.string.detail_text_images),
                ((TextView) activity.findViewById(R.id.activity_gallery_tv_title)).getText().toString());
        activity.findViewById(R.id.activity_gallery_iv_closer).performClick();
        // The click finishes the activity at once, so no waiting is needed.
        assertTrue(activity.isFinishing());
    }
}
