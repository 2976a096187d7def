/*
 * Entry screen that, on each resume where no store page was opened, tests whether the target
 * package is installed. If it is, the screen sends the view-theme action with this app's package
 * name, stores a start count of 1 and finishes. Otherwise it shows an install prompt. Its OK
 * button opens the store listing, choosing the store that installed this app, and on success
 * enables PackageReceiver so the hand-off can happen later. Dismissing the prompt finishes the
 * activity through one of the two finish listeners.
 */
package com.telmerex.flocker.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.qigame.lock.global.beer.R;

public class MainActivity extends Activity implements DialogInterface.OnClickListener {

    /**
     * Set only when a store activity actually starts; onResume then skips the check and the prompt
     * for this instance.
     */
    private boolean downloading;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button does anything; the prompt has no other button.
        if (Dialog.BUTTON_POSITIVE == which) {
            Uri uri;
            boolean amazon = false;
            try {
                PackageManager pm = getPackageManager();
                // A failure or a null installer leaves amazon false, which selects the Play Store
                // route.
                String installerPackageName = pm.getInstallerPackageName(getPackageName());
                amazon = "com.amazon.venezia".equals(installerPackageName);
            } catch (Exception ex) {
            }
            // The store's own URI scheme is tried first; if no activity handles it, the web URL of
            // the same store is tried next.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            if (amazon) {
                uri = StoreUris.amazonAppUri;
            } else {
                uri = StoreUris.playStoreMarketUri;
            }
            intent.setData(uri);
            try {
                startActivity(intent);
                downloading = true;
            } catch (ActivityNotFoundException ex) {
                if (amazon) {
                    uri = StoreUris.amazonWebUri;
                } else {
                    uri = StoreUris.playStoreWebUri;
                }
                intent.setData(uri);
                try {
                    startActivity(intent);
                    downloading = true;
                } catch (ActivityNotFoundException ex0) {
                    // See onDismiss(DialogInterface)
                }
            }
            // PackageReceiver is switched on only after a store page opened, and it switches
            // itself off again once it hands off.
            if (downloading) {
                PackageManager pm = getPackageManager();
                pm.setComponentEnabledSetting(new ComponentName(this, PackageReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
                Log.d("FLocker.Theme", "1 Receiver state: " + pm.getComponentEnabledSetting(new ComponentName(this, PackageReceiver.class)));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        final PackageManager pm = getPackageManager();
        Log.d("FLocker.Theme", "0 Receiver state: " + pm.getComponentEnabledSetting(new ComponentName(this, PackageReceiver.class)) + "; downloading: " + downloading);
        // After a store launch, resuming this instance does nothing further.
        if (!downloading) {
            try {
                // The call serves only as an installed test: NameNotFoundException means the
                // package is absent and leads to the prompt below.
                getPackageManager().getPackageInfo("com.telmerex.flocker.global", 0);
                final Intent handOff = new Intent("com.telmerex.flocker.action.VIEW_LOCKSCREEN_THEME");
                handOff.putExtra("com.telmerex.flocker.extra.THEME_PACKAGE_NAME", getPackageName());
                startActivity(handOff);
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                // commit writes synchronously, and DisableComponentsReceiver acts only on exactly
                // this value of 1.
                sp.edit().putInt("pref_theme_start_times", 1).commit();
                finish();
                return;
            } catch (PackageManager.NameNotFoundException e) {
                Log.i("FLocker.Theme", "FLocker is not installed");
            } catch (Exception ex) {
                Log.d("FLocker.Theme", "Exception: ", ex);
                finish();
                return;
            }
            // AlertDialog.Builder.setOnDismissListener exists only from API 17, so older versions
            // set the listener on the created dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.install_flocker_title)
                        .setMessage(R.string.install_flocker_message)
                        .setPositiveButton(android.R.string.ok, this)
                        .setOnDismissListener(new ActivityFinishListener(this))
                        .create()
                        .show();
            } else {
                final Dialog dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.install_flocker_title)
                        .setMessage(R.string.install_flocker_message)
                        .setPositiveButton(android.R.string.ok, this)
                        .create();
                dialog.setOnDismissListener(new DialogFinishListener(this));
                dialog.show();
            }
        }
    }
}
