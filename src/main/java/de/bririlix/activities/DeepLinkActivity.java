/*
 * Routes an incoming link or relaunch intent to the right screen, then finishes at once without
 * showing any UI of its own. A fresh task or a browser launch restarts through the splash screen.
 * Any other launch goes straight to the phone or tablet home screen in a cleared task. The link
 * data and extras are carried over when allowed.
 */
package de.bririlix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.bririlix.R;
import de.bririlix.activities.phone.HomeActivity;
import de.bririlix.activities.tablet.HomeActivityTablet;

public class DeepLinkActivity extends Activity {

    /**
     * True only when both NEW_TASK and TASK_ON_HOME are set; either flag alone gives false.
     */
    private static boolean hasNewTaskFlags(Intent intent) {
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_TASK_ON_HOME) == Intent.FLAG_ACTIVITY_TASK_ON_HOME;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intent forwardIntent;

        // A launch from a browser or into a new task has no loaded app state, so it goes through
        // the splash screen. finishAffinity first closes this activity and every activity below it
        // that shares its affinity.
        if (hasNewTaskFlags(intent) || intent.hasCategory(Intent.CATEGORY_BROWSABLE)) {
            forwardIntent = new Intent(this, SplashActivity.class);
            finishAffinity();
        } else {
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);

            Class<?> homeActivity;
            if (isTablet) {
                homeActivity = HomeActivityTablet.class;
            } else {
                homeActivity = HomeActivity.class;
            }
            // NEW_TASK together with CLEAR_TASK discards every activity already in the task, so
            // the home screen becomes its only root.
            forwardIntent = new Intent(this, homeActivity);
            forwardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // The data URI is forwarded only when its scheme equals the app's own deeplink scheme;
        // other schemes reach the target without data.
        if (getString(R.string.deeplink_scheme).equals(intent.getScheme())) {
            forwardIntent.setData(intent.getData());
        }
        // A relaunch from the recents list would bring back the extras of the first launch, so
        // extras are copied only when that flag is absent and extras exist.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                && intent.getExtras() != null) {
            forwardIntent.putExtras(intent.getExtras());
        }
        startActivity(forwardIntent);
        finish();
    }

}
