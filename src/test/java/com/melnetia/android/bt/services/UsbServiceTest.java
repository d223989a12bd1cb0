/*
 * Drives the USB service inside a Robolectric application. Each test first boots the service with
 * ACTION_BOOT_COMPLETED and waits until it holds a foreground notification. It then sends power,
 * screen-off and user-present broadcasts and checks the results: the connection type kept by
 * CrashApplication, the HDMI activity, the orientation overlay service, the wake lock, the screen
 * timeout and the service intents that AppHost records as started or stopped. The HdmiSwitch rule
 * decides whether HDMI reads as plugged before each broadcast.
 */
package com.melnetia.android.bt.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.melnetia.android.bt.AppHost;
import com.melnetia.android.bt.HdmiSwitch;
import com.melnetia.android.bt.exception.CrashApplication;
import com.melnetia.android.bt.mainbt.HDMI_Connection_Activity;
import com.melnetia.android.bt.utilities.ChangeOrientationService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class UsbServiceTest {
    @Rule
    public final HdmiSwitch hdmi = new HdmiSwitch();
    /**
     * One host per test instance, so its started and stopped intent lists hold only what this test
     * and its boot step produced.
     */
    final AppHost host = new AppHost();
    CrashApplication app;
    UsbService service;

    @Before
    public void boot() throws Exception {
        // The cast holds only while the manifest's application class is CrashApplication, since
        // Robolectric builds that class.
        app = (CrashApplication) RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is only queued, so run() has to process it before service() can find
        // the UsbService instance.
        host.run();
        service = host.service(UsbService.class);
        assertNotNull(service);
        // Going foreground is the last step of onCreate's thread.
        assertTrue(host.runUntil(() -> shadowOf(service).getLastForegroundNotification() != null, 3000));
    }

    @Test
    public void bootStartsTheServiceInTheForeground() {
        // The service must go foreground with notification id 1.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // FLAG_ONGOING_EVENT marks the notification as one the user cannot dismiss.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void powerWithHdmiSwitchesToHdmiAndPowerLossSwitchesBack() throws Exception {
        hdmi.plug(true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Switching to HDMI can take several seconds of background work, so the test polls for up
        // to 6000 ms rather than asserting at once.
        assertTrue(host.runUntil(() -> app.getLast_connection_type() == CrashApplication.CONNECTION_TYPE_HDMI, 6000));
        assertTrue(app.isHDMIConnecting());
        assertTrue(host.started.stream().anyMatch(intent ->
                "LAUNCH_BT_HID_IS_ROOT_TO_DA".equals(intent.getStringExtra("SERVICE_REQUEST"))));
        // An orientation of 0 is the value the overlay reports for LANDSCAPE in the orientation
        // helper test.
        assertEquals(0, host.overlayOrientation());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // getNextStartedActivity removes and returns the oldest recorded activity intent, which
        // here must be the HDMI screen.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(HDMI_Connection_Activity.class.getName(), screen.getComponent().getClassName());

        // The activity is built from the intent the service sent, so the later power loss has a
        // live activity to finish.
        HDMI_Connection_Activity activity = Robolectric.buildActivity(HDMI_Connection_Activity.class, screen).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Both conditions must hold in the same poll: the HDMI flag is cleared and the activity is
        // finishing.
        assertTrue(host.runUntil(() -> !app.isHDMIConnecting() && activity.isFinishing(), 3000));
        assertTrue(host.runUntil(() -> host.service(ChangeOrientationService.class) == null, 3000));
        // Power loss must put the screen-off timeout back to 30000 ms.
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(host.stopped.stream().anyMatch(intent ->
                VideoStopService.class.getName().equals(intent.getComponent().getClassName())));
    }

    @Test
    public void powerWithoutHdmiLeavesHdmiOff() throws Exception {
        hdmi.plug(false);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Seeing connection_lock go true within 1000 ms and then false within 6000 ms proves an
        // attempt actually ran and finished, rather than never starting.
        assertTrue(host.runUntil(() -> app.connection_lock, 1000));
        assertTrue(host.runUntil(() -> !app.connection_lock, 6000));
        assertTrue(app.isUsbConnecting());
        assertFalse(app.isHDMIConnecting());
        // Without HDMI the connection type ends as USB, and no overlay service is left running.
        assertEquals(CrashApplication.CONNECTION_TYPE_USB, app.getLast_connection_type());
        assertNull(host.service(ChangeOrientationService.class));
    }

    @Test
    public void screenLockDropsTheOverlayAndUnlockRestoresItOnlyWithHdmi() throws Exception {
        // The activity is created before SCREEN_OFF so that the lock has an activity to finish.
        HDMI_Connection_Activity activity = Robolectric.buildActivity(HDMI_Connection_Activity.class).setup().get();
        hdmi.plug(true);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Putting the keyguard into restricted input mode makes the device read as locked when
        // SCREEN_OFF is handled.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.run();
        assertTrue(app.isScreenLocked());
        assertTrue(activity.isFinishing());
        assertTrue(host.stopped.stream().anyMatch(intent ->
                ChangeOrientationService.class.getName().equals(intent.getComponent().getClassName())));

        // Restricted input mode is cleared first, so USER_PRESENT is handled as a real unlock.
        shadowOf(keyguard).setinRestrictedInputMode(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(host.runUntil(() -> host.service(ChangeOrientationService.class) != null, 4000));
        assertFalse(app.isScreenLocked());
        assertEquals(0, host.overlayOrientation());

        // A second unlock with HDMI unplugged must stop the overlay service instead of restoring
        // it.
        hdmi.plug(false);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(host.runUntil(() -> host.service(ChangeOrientationService.class) == null, 6000));
    }
}
