/*
 * Reacts to a broadcast by changing the enabled state of this app's own components and then ending
 * the process. On the disable path it turns off MainActivity and PackageReceiver, but only once
 * MainActivity has recorded a start count of 1. On the enable path it turns MainActivity back on.
 */
package com.telmerex.flocker.theme;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class DisableComponentsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("FLocker.Theme", "DisableComponentsReceiver: " + intent.getAction());
        // A missing extra counts as true, so a broadcast without it takes the disable path.
        boolean disable = intent.getBooleanExtra("disable", true);
        try {
            if (disable) {
                int startTimes = PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_theme_start_times", 0);
                // Only MainActivity.onResume writes 1, after a successful hand-off; a count of 0
                // leaves every component unchanged.
                if (1 == startTimes) {
                    PackageManager pm = context.getPackageManager();
                    // Flag 0 leaves out DONT_KILL_APP, so the platform may kill this app as the
                    // state changes.
                    pm.setComponentEnabledSetting(new ComponentName(context, MainActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                    pm.setComponentEnabledSetting(new ComponentName(context, PackageReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                }
            } else {
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(new ComponentName(context, MainActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            }

            // Process is to be killed.
            System.exit(0);
        } catch (Exception ex) {
        }
    }
}
