/*
 * Same dismiss-to-finish behavior as ActivityFinishListener; MainActivity attaches this one below
 * API 17, on the already built dialog.
 */
package com.telmerex.flocker.theme;

import android.content.DialogInterface;

final class DialogFinishListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    DialogFinishListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface d) {
        activity.finish();
    }
}
