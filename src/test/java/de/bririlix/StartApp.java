/*
 * A runnable launcher built on the test setup. main starts a back end on a fixed port, runs this
 * class's single test through JUnit so that Robolectric builds the app, prints any failures and
 * exits with the result. The test reads the screen qualifiers and the entry intent from system
 * properties and follows the chain of started activities with follow. It then prints the visible
 * texts and writes a screenshot of the final activity. SplashActivityTest also uses follow.
 */
package de.bririlix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.bririlix.activities.DeepLinkActivity;
import de.bririlix.activities.SplashActivity;
import de.bririlix.backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test: surefire skips the name). It starts the back end on this machine's
 * port 8089, the app's default, and launches the app as a phone or, with -Dtvguide.tablet=true, as a
 * tablet, through its deep-link entry when -Dtvguide.link names a link; it follows the splash into the
 * home, prints the texts on screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) throws Exception {
        // Started here rather than through the Backend rule, so the port is fixed. Since no rule
        // sets the preference, the app uses its default base URL.
        BackendServer server = BackendServer.start(8089, new File("stubs/data"));
        // Runs the annotated test under its Robolectric runner; failures are collected rather than
        // thrown.
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        // Exits with 0 on success and 1 otherwise; System.exit also ends any threads the server or
        // the app left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the intent's activity and each one it starts in turn; the last, which starts none within
     * ten seconds, is returned once they have passed.
     */
    public static Activity follow(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // A one-element array so the lambda can store the intent it finds.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept here. The wait also
        // ends when an activity other than the splash finishes without starting another; a
        // finishing splash alone doesn't end it. If neither happens within ten seconds, the
        // current activity counts as the last.
        Backend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null || activity.isFinishing()
                && !(activity instanceof SplashActivity));
        // Recurses into each started activity; the chain ends at the first one that starts none.
        return next[0] != null ? follow(next[0]) : activity;
    }

    @Test
    public void start() throws Exception {
        boolean tablet = Boolean.getBoolean("tvguide.tablet");
        // Tablet: a landscape screen of 1280 by 800 dp; phone: 400 by 720 dp.
        RuntimeEnvironment.setQualifiers(tablet ? "w1280dp-h800dp-land-mdpi" : "w400dp-h720dp-mdpi");
        // An empty link means a normal launch through the splash.
        String link = System.getProperty("tvguide.link", "");
        // A link goes through DeepLinkActivity as a VIEW intent with the browsable category, the
        // way a browser sends it.
        Intent launch = link.isEmpty() ? new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(), DeepLinkActivity.class)
                .addCategory(Intent.CATEGORY_BROWSABLE);
        Activity home = follow(launch);
        System.out.println("== " + home.getClass().getSimpleName() + " (title: " + home.getTitle() + ")");
        print(home.getWindow().getDecorView());
        View root = home.getWindow().getDecorView();
        // setup has laid out the decor view, so its size is the screen's. Drawing produces real
        // pixels because of the native graphics mode declared on the class.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File(System.getProperty("tvguide.screenshot", "target/app-screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Walks depth-first, with children in index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
