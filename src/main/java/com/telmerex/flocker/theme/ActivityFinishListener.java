/*
 * Finishes the given MainActivity when the dialog it listens to is dismissed, so closing the
 * install prompt also closes the activity.
 */
package com.telmerex.flocker.theme;

import android.content.DialogInterface;

final class ActivityFinishListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;


    ActivityFinishListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface d) {
        activity.finish();
    }
}
