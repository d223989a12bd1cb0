/*
 * Checks the wake-lock calls on CrashApplication and MyScreen.LockScreen. After two WakeLock calls
 * and one WakeUnLock, both the newest lock and the first lock must be released. LockScreen must
 * append exactly "keyevent 26", the power key, to the input log kept by AppHost.
 */
package com.melnetia.android.bt.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import com.melnetia.android.bt.AppHost;
import com.melnetia.android.bt.exception.CrashApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyScreenTest {
    @Test
    public void wakeLockIsHeldAndReleasedAndLockScreenPressesPower() throws Exception {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        app.WakeLock();
        // The first lock is kept so the test can prove that the second WakeLock call does not
        // leave it held.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        app.WakeLock();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        app.WakeUnLock();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(first.isHeld());

        // The current log size is recorded so that only the lines LockScreen adds are compared.
        int logged = AppHost.inputLog().size();
        new MyScreen(app).LockScreen();
        List<String> lines = AppHost.inputLog();
        assertEquals(List.of("keyevent 26"), lines.subList(logged, lines.size()));
    }
}
