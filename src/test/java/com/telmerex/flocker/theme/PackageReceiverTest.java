/*
 * Verifies that PackageReceiver reacts to the lock-screen package being added only while it is
 * enabled, hands the theme over, and then disables itself. deliver() mimics system dispatch: it
 * resolves receivers through the package manager, which honours the enabled state, and calls each
 * one's onReceive directly. Its result tells whether any receiver matched.
 */
package com.telmerex.flocker.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    private final ComponentName receiver = new ComponentName(app, PackageReceiver.class);

    /** Delivers as the system does: to each enabled receiver whose manifest filter matches. */
    private boolean deliver(Intent intent) throws Exception {
        List<ResolveInfo> found = pm.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : found) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
        // False means no enabled receiver's filter matched.
        return !found.isEmpty();
    }

    private static Intent added(String packageName) {
        // The data is a package-scheme URI with the name as its scheme-specific part, the form a
        // PACKAGE_ADDED broadcast carries.
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null));
    }

    @Test
    public void handsThemeOverOnceLockScreenAppIsInstalled() throws Exception {
        // Before it is enabled, no receiver resolves, which shows PackageReceiver starts out
        // switched off.
        assertFalse(deliver(added("com.telmerex.flocker.global")));

        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        assertTrue(deliver(added("com.telmerex.flocker.global")));

        Intent handOff = shadowOf(app).getNextStartedActivity();
        assertEquals("com.telmerex.flocker.action.VIEW_LOCKSCREEN_THEME", handOff.getAction());
        assertEquals(app.getPackageName(), handOff.getStringExtra("com.telmerex.flocker.extra.THEME_PACKAGE_NAME"));
        // After the hand-off the receiver has disabled itself, so later installs are not acted on.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
    }

    @Test
    public void ignoresOtherPackagesAndMissingData() throws Exception {
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        // Another package still matches the filter, so delivery happens, but nothing is started.
        assertTrue(deliver(added("com.example.other")));
        // Calling onReceive directly bypasses the filter, so an intent with no data reaches the
        // receiver.
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));

        assertNull(shadowOf(app).getNextStartedActivity());
        // Having ignored both broadcasts, the receiver stays enabled; it turned itself off only
        // after the hand-off above.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
    }
}
