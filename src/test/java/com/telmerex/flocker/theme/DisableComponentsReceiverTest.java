/*
 * Checks that the component-disabling broadcast turns off the launcher activity and
 * PackageReceiver only once a theme start has been counted. It also checks that a false "disable"
 * extra turns the activity back on, and that every delivery ends the process with exit status 0.
 * Each step goes through broadcast(), which traps System.exit so the test JVM keeps running and
 * the status is recorded in exits.
 */
package com.telmerex.flocker.theme;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisableComponentsReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    private final ComponentName mainActivity = new ComponentName(app, MainActivity.class);
    private final ComponentName packageReceiver = new ComponentName(app, PackageReceiver.class);
    /**
     * Exit statuses in call order, filled by the security manager that broadcast() installs.
     */
    private final List<Integer> exits = new ArrayList<>();

    /** Sends the lock-screen app's broadcast; System.exit is recorded and refused. */
    @SuppressWarnings("removal")
    private void broadcast(Intent intent) {
        // checkPermission does nothing, so every other check passes and only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                // Throwing is what refuses the exit, and recording first keeps the status even
                // though no exit happens.
                throw new SecurityException();
            }
        });
        try {
            app.sendBroadcast(intent.setAction("com.telmerex.flocker.action.DISABLE_COMPONENTS"));
            // Idling the main looper runs the queued delivery before the caller asserts anything.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Removing it in finally means a failing delivery cannot leave exit blocked for later
            // tests.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void switchesPartsOffOnlyAfterHandOffThenEndsProcess() {
        pm.setComponentEnabledSetting(packageReceiver, COMPONENT_ENABLED_STATE_ENABLED, 0);
        // With no start count stored, the broadcast leaves both components untouched: the activity
        // stays at default and the receiver stays enabled.
        broadcast(new Intent());
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(mainActivity));
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(packageReceiver));

        // A count of 1 is the value a hand-off writes, and it is what lets the next broadcast
        // switch both components off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_theme_start_times", 1).commit();
        broadcast(new Intent());
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(mainActivity));
        assertEquals(COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(packageReceiver));

        // disable=false sets the activity explicitly enabled, not back to default.
        broadcast(new Intent().putExtra("disable", false));
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(mainActivity));
        // All three broadcasts exited with 0, including the first, which changed nothing.
        assertEquals(List.of(0, 0, 0), exits);
    }
}
