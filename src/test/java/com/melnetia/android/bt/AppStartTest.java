/*
 * Checks, under Robolectric, that the app starts as the launcher starts it. The application fills
 * its phone and version fields and installs CrashHandler, and the launch intent opens
 * HDMI_Connection_Activity. AppHost then runs the services that the activity starts. After
 * BluetoothConnectionService exists, the test checks the USB service, the SPP state, the
 * LAUNCH_BT_CONNECTION_SERVER request and the no-link text on screen.
 */
package com.melnetia.android.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.melnetia.android.bt.exception.CrashApplication;
import com.melnetia.android.bt.exception.CrashHandler;
import com.melnetia.android.bt.mainbt.HDMI_Connection_Activity;
import com.melnetia.android.bt.services.BluetoothConnectionService;
import com.melnetia.android.bt.services.UsbService;
import com.melnetia.android.bt.utilities.SystemHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensTheConnectionScreenAndAsksForTheLink() throws Exception {
        CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
        assertEquals(SystemHelper.getDeviceName(), app.getPhoneModel());
        assertEquals("1.0", app.getDA_Version());
        assertEquals("0", app.getDA_Use());
        // Android 15: the whole major number, not its first digit.
        assertEquals(15, app.getVersionNo());
        // The app must record a width at least as large as its height.
        assertTrue(app.getPhoneWidth() >= app.getPhoneHeight());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HDMI_Connection_Activity.class.getName(), launch.getComponent().getClassName());
        HDMI_Connection_Activity activity = Robolectric.buildActivity(HDMI_Connection_Activity.class, launch).setup().get();
        AppHost host = new AppHost();
        // Robolectric only records started services, so AppHost runs them; it polls for up to 3000
        // ms of real time because the app's own threads work alongside the main looper.
        assertTrue(host.runUntil(() -> host.service(BluetoothConnectionService.class) != null, 3000));

        assertTrue(host.service(UsbService.class) != null);
        // No car connects during the test, so the state stays SPP_DISCONNECTED.
        assertEquals(CrashApplication.SPP_DISCONNECTED, app.getBluetoothConnectionState());
        assertTrue(host.started.stream().anyMatch(intent ->
                "LAUNCH_BT_CONNECTION_SERVER".equals(intent.getStringExtra("SERVICE_REQUEST"))));
        // The expected text matches Common.HDMI.Disconnected.layout_top_text (nolink_1), the
        // cable-disconnected state.
        assertEquals(app.getString(R.string.nolink_1),
                ((TextView) activity.findViewById(R.id.image_layout_up_text)).getText().toString());
    }
}
