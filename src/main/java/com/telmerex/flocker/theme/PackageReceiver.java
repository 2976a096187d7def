/*
 * Handles a package broadcast whose data URI names the target package. It first disables itself,
 * so later broadcasts stop arriving. It then starts the same view-theme action MainActivity uses,
 * passing this app's package name. Broadcasts naming any other package are ignored.
 */
package com.telmerex.flocker.theme;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("FLocker.Theme", "PackageReceiver: " + intent.getAction());
        // Package broadcasts carry a package: URI, so the scheme-specific part is the bare name;
        // for example, package:com.example yields com.example.
        Uri data = intent.getData();
        try {
            if ("com.telmerex.flocker.global".equals(data.getSchemeSpecificPart())) {
                final PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(new ComponentName(context, PackageReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                Log.d("FLocker.Theme", "2 Receiver state: " + pm.getComponentEnabledSetting(new ComponentName(context, PackageReceiver.class)));
                final Intent handOff = new Intent("com.telmerex.flocker.action.VIEW_LOCKSCREEN_THEME");
                handOff.putExtra("com.telmerex.flocker.extra.THEME_PACKAGE_NAME", context.getPackageName());
                // NEW_TASK is required because a receiver's context is not an Activity.
                handOff.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(handOff);
            }
        } catch (Exception ex) {
        }
    }
}
