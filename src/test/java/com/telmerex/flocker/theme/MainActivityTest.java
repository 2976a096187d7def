/*
 * Drives MainActivity through its launcher path with and without the lock-screen package
 * installed. When the package is present, the activity starts the theme-view action with its own
 * package name, counts the start in pref_theme_start_times and finishes. Otherwise it shows an
 * install dialog whose OK button opens a store page and enables PackageReceiver. storeHandles and
 * checkActivities(true) control which intents can resolve, and that decides between the market
 * URIs, the web fallbacks and nothing at all.
 */
package com.telmerex.flocker.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.qigame.lock.global.beer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    private final ComponentName packageReceiver = new ComponentName(app, PackageReceiver.class);

    /** Starts the activity as the launcher does, through the manifest's launcher entry. */
    private MainActivity launch() {
        // Using the manifest's launcher intent means the activity receives the same action and
        // categories a home screen would send.
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void installLockScreenApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.telmerex.flocker.global";
        // Registering just the package name is enough for the activity to see the lock-screen app
        // as installed.
        shadowOf(pm).installPackage(info);
    }

    /** Lets only VIEW intents of this scheme start an activity. */
    private void storeHandles(String scheme) {
        // With checking on, startActivity throws ActivityNotFoundException for any intent that no
        // registered activity resolves, so only VIEW intents with this scheme get through.
        shadowOf(app).checkActivities(true);
        ComponentName store = new ComponentName("store", "store.Details");
        shadowOf(pm).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(pm).addIntentFilterForActivity(store, filter);
    }

    private Uri clickOk(MainActivity activity) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Null means nothing was started, which the tests read as no store page reachable.
        return started == null ? null : started.getData();
    }

    @Test
    public void handsThemeToInstalledLockScreenApp() {
        installLockScreenApp();
        MainActivity activity = launch();

        Intent handOff = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.telmerex.flocker.action.VIEW_LOCKSCREEN_THEME", handOff.getAction());
        // The extra carries this app's package name, so the receiving app knows which theme to
        // show.
        assertEquals(app.getPackageName(), handOff.getStringExtra("com.telmerex.flocker.extra.THEME_PACKAGE_NAME"));
        // The count goes from 0 to 1, the value the disable broadcast later requires.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_theme_start_times", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesWithoutDialogWhenNothingTakesTheHandOff() {
        installLockScreenApp();
        // Nothing is registered for the hand-off action, so its start fails, yet the activity
        // still finishes and shows no dialog.
        shadowOf(app).checkActivities(true);
        MainActivity activity = launch();

        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offersInstallAndFinishesWhenDialogDismissed() {
        MainActivity activity = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.install_flocker_title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.install_flocker_message), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The activity stays open while the dialog is up, and dismissing the dialog is what
        // finishes it.
        assertFalse(activity.isFinishing());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okOpensStorePageAndEnablesPackageReceiver() {
        assertEquals(StoreUris.playStoreMarketUri, clickOk(launch()));
        // A successful store start enables PackageReceiver, so it can react when the lock-screen
        // app is added later.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(packageReceiver));

        // Recording a different installer for this app switches the target to
        // StoreUris.amazonAppUri.
        pm.setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        assertEquals(StoreUris.amazonAppUri, clickOk(launch()));
    }

    @Test
    public void okFallsBackToWebPage() {
        // Only https VIEW intents resolve, so the market URI cannot start and playStoreWebUri is
        // used instead.
        storeHandles("https");
        assertEquals(StoreUris.playStoreWebUri, clickOk(launch()));

        pm.setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        // The https filter from the first call is still registered, and adding http lets the web
        // URI chosen for the other installer resolve.
        storeHandles("http");
        assertEquals(StoreUris.amazonWebUri, clickOk(launch()));
    }

    @Test
    public void opensNothingWithoutStoreOrForOtherButtons() {
        MainActivity activity = launch();
        // A button other than BUTTON_POSITIVE starts nothing.
        activity.onClick(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With checking on and no store registered, OK starts nothing and PackageReceiver stays at
        // its default state, so enabling depends on a successful store start.
        shadowOf(app).checkActivities(true);
        assertNull(clickOk(activity));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(packageReceiver));
    }
}
