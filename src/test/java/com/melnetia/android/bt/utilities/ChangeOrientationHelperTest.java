/*
 * Tests the orientation overlay and the home-app reset. The first test moves
 * ChangeOrientationHelper through landscape, portrait and stop, counting views in the shadow
 * window manager after each step. The second test registers two home components and makes the
 * launcher preferred. It then checks that changeTheme clears that preference and starts a home
 * intent, but starts nothing once the other component is the preferred one.
 */
package com.melnetia.android.bt.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.melnetia.android.bt.AppHost;
import com.melnetia.android.bt.exception.CrashApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChangeOrientationHelperTest {
    @Test
    public void overlayIsAddedUpdatedAndRemoved() throws Exception {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        // The shadow window manager lists every view added to the window manager, which lets the
        // test count overlay views.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        ChangeOrientationHelper.setOrientation(ChangeOrientationHelper.Orientation.LANDSCAPE, app);
        host.run();
        // After LANDSCAPE there is exactly one overlay view, and its orientation is 0.
        assertEquals(1, windows.getViews().size());
        assertEquals(0, host.overlayOrientation());

        ChangeOrientationHelper.setOrientation(ChangeOrientationHelper.Orientation.PORTRAIT, app);
        host.run();
        // Switching to PORTRAIT must update the existing overlay in place rather than add a second
        // view, and the reported orientation becomes 1.
        assertEquals(1, windows.getViews().size());
        assertEquals(1, host.overlayOrientation());

        ChangeOrientationHelper.stopOrientation(app);
        host.run();
        // Stopping must end the service and remove its view.
        assertNull(host.service(ChangeOrientationService.class));
        assertTrue(windows.getViews().isEmpty());
    }

    @Test
    public void changeThemeResetsTheHomeAppWhenThatLauncherIsInstalledButNotDefault() throws Exception {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName launcher = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        ComponentName sonyHome = new ComponentName("com.sonyericsson.home", "com.sonyericsson.home.HomeActivity");
        // Both components get the same MAIN/HOME/DEFAULT filter, so each one resolves as a home
        // app.
        for (ComponentName component : new ComponentName[]{launcher, sonyHome}) {
            packages.addActivityIfNotPresent(component);
            packages.addIntentFilterForActivity(component, home);
        }
        // The launcher starts out as the preferred home app.
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, launcher);

        app.changeTheme();
        // getPreferredActivities returns how many preferred entries the package has, so 0 means
        // changeTheme removed the launcher's preference.
        assertEquals(0, app.getPackageManager().getPreferredActivities(new ArrayList<>(), new ArrayList<>(), "com.android.launcher3"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The launcher's preference is already gone at this point, so only the second home
        // component is preferred, and changeTheme must start no activity.
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, sonyHome);
        app.changeTheme();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
