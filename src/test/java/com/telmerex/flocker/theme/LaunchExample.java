/*
 * Runs the app's launcher entry under Robolectric and prints what happened, rather than asserting
 * anything. The launch intent comes from the package manager, so whichever activity the manifest
 * marks as launcher is the one built. Registering the lock-screen package first changes the
 * outcome from an install dialog to a hand-off.
 */
package com.telmerex.flocker.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: does the launcher's part and prints what the app did; -Dinstalled=true installs the lock-screen app first. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("installed")) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.telmerex.flocker.global";
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The entry class is loaded by name from the launch intent, so a different launcher
        // activity in the manifest needs no change here.
        Class<? extends Activity> entry = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(entry, launch).setup().get();
        // Idling runs posted work, such as showing the dialog or starting the hand-off, before
        // anything is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // Either result, both or neither may exist, and each is printed only when present.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("Handed over: " + started + ", " + started.getExtras());
        }
    }
}
