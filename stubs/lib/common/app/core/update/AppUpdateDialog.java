package lib.common.app.core.update;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import lib.common.app.core.callback.Callback;

/**
 * Stand-in for the maker's common app library (not served): the dialog that asks for a required
 * update; the callback hears true for OK, false for close.
 */
public class AppUpdateDialog {

    private final Activity activity;
    private final Callback<Boolean> callback;

    public AppUpdateDialog(Activity activity, Callback<Boolean> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show(AppUpdateInfo info) {
        new AlertDialog.Builder(activity)
                .setTitle("Update")
                .setMessage("Eine neue Version ist nötig: " + info.getUpdateUrl())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onResult(true))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onResult(false))
                .show();
    }
}
